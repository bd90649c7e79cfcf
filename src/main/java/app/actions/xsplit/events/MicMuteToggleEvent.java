package app.actions.xsplit.events;

/**
 * Bus event: toggle the XSplit microphone mute (TP100).
 */
public final class MicMuteToggleEvent {
}
