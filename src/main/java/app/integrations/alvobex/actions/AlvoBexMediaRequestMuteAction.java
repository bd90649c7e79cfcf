package app.integrations.alvobex.actions;

/**
 * Fires when the SE.Live media request player gets muted (option 1) or unmuted (option 2).
 */
public class AlvoBexMediaRequestMuteAction extends AlvoBexStateTrigger {

    public static String eventType = "STREAM_ELEMENTS_MEDIA_REQUEST_MUTE_EVENT";

    public AlvoBexMediaRequestMuteAction() {
        super(eventType, "SE.Live - MediaRequestMute Event", "TouchObjectFrame.MenuItem_alvobex_media_request_mute_event",
                "com.melnolor.alvobex.media-request-mute", "AlvoBex.media_request_mute_event_prefix", "General.mute", "General.unmute");
    }
}
