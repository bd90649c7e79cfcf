package app.integrations.alvobex.actions;

/**
 * Fires when the SE.Live media request player gets paused (option 1) or resumed (option 2).
 */
public class AlvoBexMediaRequestPlayPauseAction extends AlvoBexStateTrigger {

    public static String eventType = "STREAM_ELEMENTS_MEDIA_REQUEST_PAUSE_PLAY_EVENT";

    public AlvoBexMediaRequestPlayPauseAction() {
        super(eventType, "SE.Live - MediaRequestPlayPause Event", "TouchObjectFrame.MenuItem_alvobex_media_request_pause_event",
                "com.melnolor.alvobex.media-request-play-pause", "AlvoBex.media_request_pause_event_prefix", "General.pause", "General.resume");
    }
}
