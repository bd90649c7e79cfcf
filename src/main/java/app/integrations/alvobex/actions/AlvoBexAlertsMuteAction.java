package app.integrations.alvobex.actions;

/**
 * Fires when SE.Live alerts get muted (option 1) or unmuted (option 2).
 */
public class AlvoBexAlertsMuteAction extends AlvoBexStateTrigger {

    public static String eventType = "STREAM_ELEMENTS_ALERTS_MUTE_EVENT";

    public AlvoBexAlertsMuteAction() {
        super(eventType, "SE.Live - AlertsMute Event", "TouchObjectFrame.MenuItem_alvobex_alerts_mute_event",
                "com.melnolor.alvobex.alerts-mute", "AlvoBex.alerts_mute_event_prefix", "General.mute", "General.unmute");
    }
}
