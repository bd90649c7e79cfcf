package app.gui.events.messages;

/**
 * Bus event: the event profiles should be read again (posted by the main window shortly after
 * start).
 */
public final class ProfilesRefreshEvent {
}
