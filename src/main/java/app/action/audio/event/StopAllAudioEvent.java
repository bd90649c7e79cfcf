package app.action.audio.event;

/**
 * Bus event: stop every audio clip that is playing.
 */
public final class StopAllAudioEvent {
}
