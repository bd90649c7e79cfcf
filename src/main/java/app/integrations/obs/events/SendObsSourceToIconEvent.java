package app.integrations.obs.events;

/**
 * Bus event: all OBS source-to-icon buttons of a page sent to a device have been announced.
 */
public final class SendObsSourceToIconEvent {
}
