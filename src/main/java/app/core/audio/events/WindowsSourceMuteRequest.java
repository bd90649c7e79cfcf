package app.core.audio.events;

/**
 * Bus request: mute, unmute or toggle a Windows audio device (state as the mute action stores
 * it); type tells outputs from inputs. Not to be confused with the mute trigger
 * app.actions.windowsaudio.WindowsAudioSourceMuteEvent.
 */
public final class WindowsSourceMuteRequest {
    private final String sourceId;
    private final Integer sourceType;
    private final Integer state;

    public WindowsSourceMuteRequest(String sourceId, Integer sourceType, Integer state) {
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.state = state;
    }

    public String getSourceId() {
        return sourceId;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public Integer getState() {
        return state;
    }
}
