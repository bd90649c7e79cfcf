package app.core.audio.events;

/**
 * Bus request: change the volume of a Windows audio device by this many percent points (the
 * action's -20..20); type tells outputs from inputs, as in the device lists of WindowsAudioController.
 */
public final class WindowsSourceVolumeEvent {
    private final String sourceId;
    private final int sourceType;
    private final int volume;

    public WindowsSourceVolumeEvent(String sourceId, int sourceType, int volume) {
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.volume = volume;
    }

    public String getSourceId() {
        return sourceId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getVolume() {
        return volume;
    }
}
