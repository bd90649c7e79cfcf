package app.integrations.alvobex.actions;

/**
 * Fires when SE.Live media requests get turned on (option 1) or off (option 2).
 */
public class AlvoBexMediaRequestAction extends AlvoBexStateTrigger {

    public static String eventType = "STREAM_ELEMENTS_MEDIA_REQUEST_EVENT";

    public AlvoBexMediaRequestAction() {
        super(eventType, "SE.Live - MediaRequest Event", "TouchObjectFrame.MenuItem_alvobex_media_request_event",
                "com.melnolor.alvobex.media-request", "AlvoBex.media_request_event_prefix", "General.turn_on", "General.turn_off");
    }
}
