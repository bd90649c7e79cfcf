/*
 * Turns user actions into text commands and writes them over one shared LiveConnection, which is
 * created and started by the lazily built singleton. Each send method builds an ObsAction from a
 * fixed action name, sometimes with a JSON payload, and passes its toString() form to sendMessage.
 * Toggle methods map a numeric code to an on or off action, and codes outside the handled cases
 * send nothing. The class also mirrors the persisted first-run flag from Pref so that each
 * instance writes it at most once.
 */
package app.alvobex;

import app.core.utilities.Pref;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class LiveActions {
    private static LiveActions instance;

    private LiveConnection connection;

    /**
     * In-memory copy of the persisted first-run flag, seeded in the constructor, so
     * markFirstRunDone writes to Pref only when the flag first changes from false to true.
     */
    private AtomicBoolean firstRunDone;

    /**
     * Reads Pref directly rather than the in-memory flag, so it works without creating the
     * singleton.
     */
    public static boolean isFirstRunDone() {
        return Pref.getInstance().isFirstRunDone();
    }

    /**
     * Once the cached flag is true, later calls return without touching Pref.
     */
    public final void markFirstRunDone() {
        if (!firstRunDone.get()) {
            firstRunDone.set(true);
            Pref.getInstance().markFirstRunDone();
        }
    }

    /**
     * Private so that instances come only from getInstance; starting the connection thread here
     * means the first getInstance call also begins pipe connection attempts.
     */
    private LiveActions() {
        this.firstRunDone = new AtomicBoolean(Pref.getInstance().isFirstRunDone());

        this.connection = new LiveConnection();
        // The link retries forever; it must not keep the program alive at exit.
        this.connection.setDaemon(true);
        this.connection.start();
    }

    /**
     * The second null check inside the class lock keeps two threads that both saw null from
     * building two instances and two connection threads.
     */
    public static LiveActions getInstance() {
        if (instance == null)
            synchronized (LiveActions.class) {
                if (instance == null)
                    instance = new LiveActions();
            }

        return instance;
    }

    // Alerts
    public final void sendAlertCommand(int actionId) {
        // Codes 1 and 2 set alert mute on and off, 3 and 4 set pause on and off, and 5 skips; any
        // other code sends nothing and logs nothing.
        switch (actionId) {
            case 1:
                this.connection.sendMessage(new ObsAction("alerts-mute-on").toString());
                break;
            case 2:
                this.connection.sendMessage(new ObsAction("alerts-mute-off").toString());
                break;
            case 3:
                this.connection.sendMessage(new ObsAction("alerts-pause-on").toString());
                break;
            case 4:
                this.connection.sendMessage(new ObsAction("alerts-pause-off").toString());
                break;
            case 5:
                this.connection.sendMessage(new ObsAction("alerts-skip").toString());
                break;
        }
    }

    // Cup
    public final void sendCupEmpty() {
        this.connection.sendMessage(new ObsAction("cup-empty").toString());
    }

    // Media Requests
    public final void sendMediaRequestToggle(int toggle) {
        // 1 sends the on action and 2 the off action, and other values are ignored; the toggle
        // methods below use the same 1/2 convention.
        switch (toggle) {
            case 1:
                this.connection.sendMessage(new ObsAction("media-request-on").toString());
                break;
            case 2:
                this.connection.sendMessage(new ObsAction("media-request-off").toString());
                break;
        }
    }

    public final void sendMediaRequestPauseToggle(int toggle) {
        switch (toggle) {
            case 1:
                this.connection.sendMessage(new ObsAction("media-request-pause-on").toString());
                break;
            case 2:
                this.connection.sendMessage(new ObsAction("media-request-pause-off").toString());
                break;
        }
    }

    public final void sendMediaRequestMuteToggle(int toggle) {
        switch (toggle) {
            case 1:
                this.connection.sendMessage(new ObsAction("media-request-mute-on").toString());
                break;
            case 2:
                this.connection.sendMessage(new ObsAction("media-request-mute-off").toString());
                break;
        }
    }

    public final void sendMediaRequestWidgetToggle(int toggle) {
        switch (toggle) {
            case 1:
                this.connection.sendMessage(new ObsAction("media-request-widget-on").toString());
                break;
            case 2:
                this.connection.sendMessage(new ObsAction("media-request-widget-off").toString());
                break;
        }
    }

    public final void sendMediaRequestVideoToggle(int toggle) {
        switch (toggle) {
            case 1:
                this.connection.sendMessage(new ObsAction("media-request-video-on").toString());
                break;
            case 2:
                this.connection.sendMessage(new ObsAction("media-request-video-off").toString());
                break;
        }
    }

    public final void sendMediaRequestNextItem() {
        this.connection.sendMessage(new ObsAction("media-request-next-item").toString());
    }

    public final void sendMediaRequestPrevItem() {
        this.connection.sendMessage(new ObsAction("media-request-prev-item").toString());
    }

    public final void sendMediaRequestSetVolume(int value) {
        // The volume goes out as given, with no range check here, and auto_unmute is always set
        // true.
        JSONObject payload = new JSONObject();
        payload.put("value", value);
        payload.put("auto_unmute", true);
        this.connection.sendMessage(new ObsAction("media-request-set-volume-level-percent", payload).toString());
    }

    /**
     * The sign picks the direction and the magnitude becomes the step: -5 sends nudge-volume-down
     * with step 5, and 3 sends nudge-volume-up with step 3. Zero is not positive, so it takes the
     * down branch with step 0.
     */
    public final void sendMediaRequestNudgeVolume(int value) {
        JSONObject payload = new JSONObject();
        payload.put("auto_unmute", true);
        if (value > 0) {
            payload.put("step", Math.abs(value));
            this.connection.sendMessage(new ObsAction("media-request-nudge-volume-up", payload).toString());
        } else {
            payload.put("step", Math.abs(value));
            this.connection.sendMessage(new ObsAction("media-request-nudge-volume-down", payload).toString());
        }
    }

    // Overlays
    public final void sendOverlaysReload() {
        this.connection.sendMessage(new ObsAction("overlays-reload").toString());
    }

    public final void sendKappagen(int quantity) {
        // The quantity is put into the payload under "value" without any check.
        JSONObject payload = new JSONObject();
        payload.put("value", quantity);
        this.connection.sendMessage(new ObsAction("kappagen", payload).toString());
    }
}
