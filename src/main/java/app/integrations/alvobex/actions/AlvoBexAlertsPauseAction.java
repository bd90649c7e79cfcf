package app.integrations.alvobex.actions;

/**
 * Fires when SE.Live alerts get paused (option 1) or resumed (option 2).
 */
public class AlvoBexAlertsPauseAction extends AlvoBexStateTrigger {

    public static String eventType = "STREAM_ELEMENTS_ALERTS_PAUSE_EVENT";

    public AlvoBexAlertsPauseAction() {
        super(eventType, "SE.Live - AlertsPause Event", "TouchObjectFrame.MenuItem_alvobex_alerts_pause_event",
                "com.melnolor.alvobex.alerts-pause", "AlvoBex.alerts_pause_event_prefix", "General.pause", "General.resume");
    }
}
