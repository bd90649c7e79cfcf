package app.actions.xsplit.events;

/**
 * Bus event: toggle the XSplit speaker mute (TP101).
 */
public final class SpeakerMuteToggleEvent {
}
