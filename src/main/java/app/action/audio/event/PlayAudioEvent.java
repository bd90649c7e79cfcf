package app.action.audio.event;

/**
 * Bus event: play an audio file at a volume in percent.
 */
public final class PlayAudioEvent {
    private final String path;
    private final int volume;

    public PlayAudioEvent(String path, int volume) {
        this.path = path;
        this.volume = volume;
    }

    public String getPath() {
        return path;
    }

    /** Volume in percent. */
    public int getVolume() {
        return volume;
    }
}
