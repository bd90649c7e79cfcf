package app.integrations.alvobex.actions;

/**
 * Fires when the SE.Live media request video gets turned off (option 1) or on (option 2).
 */
public class AlvoBexMediaRequestVideoAction extends AlvoBexStateTrigger {

    public static String eventType = "STREAM_ELEMENTS_MEDIA_REQUEST_VIDEO_ONOFF_EVENT";

    public AlvoBexMediaRequestVideoAction() {
        super(eventType, "SE.Live - MediaRequestVideo Event", "TouchObjectFrame.MenuItem_alvobex_media_request_video_event",
                "com.melnolor.alvobex.media-request-video", "AlvoBex.media_request_video_event_prefix", "General.turn_off", "General.turn_on");
    }
}
