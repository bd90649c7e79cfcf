package app.integrations.alvobex.actions;

/**
 * Fires when the SE.Live media request widget gets hidden (option 1) or shown on stream (option 2).
 */
public class AlvoBexMediaRequestShowOnStreamAction extends AlvoBexStateTrigger {

    public static String eventType = "STREAM_ELEMENTS_MEDIA_REQUEST_WIDGET_VISIBILITY_EVENT";

    public AlvoBexMediaRequestShowOnStreamAction() {
        super(eventType, "SE.Live - MediaRequestShowOnStream Event", "TouchObjectFrame.MenuItem_alvobex_media_request_widget_event",
                "com.melnolor.alvobex.media-request-show-on-stream", "AlvoBex.media_request_widget_event_prefix", "General.hide", "General.show");
    }
}
