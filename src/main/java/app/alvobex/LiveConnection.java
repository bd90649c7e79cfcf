/*
 * Runs as a background thread that keeps a Windows named pipe open, reads whatever bytes are
 * waiting and reacts to the JSON events that come back, while other threads write commands through
 * sendMessage. run() polls: with no pipe it retries connectPipe every four seconds, and otherwise
 * it reads every 20 ms. handleMessage splits the text it reads into whole JSON objects, carries
 * any unfinished tail to the next read, then updates StateManager entries or logs which functions
 * are available. A successful connect registers the On/Off states and queries the current state,
 * whose reply arrives through the same read path.
 */
package app.alvobex;

import app.core.log.Logger;
import app.core.state.StateInfo;
import app.core.state.StateManager;
import app.events2.SystemUtils;
import app.events2.WindowUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class LiveConnection extends Thread {
    /**
     * Loop flag for run(); it starts true and this class never sets it false, so the loop lasts
     * until the process ends.
     */
    private AtomicBoolean running;
    /**
     * Null while disconnected; run(), handleMessage and connectPipe replace or clear it, and
     * sendMessage checks it before writing.
     */
    private RandomAccessFile pipe;

    /**
     * Makes the connect-failure error log once per disconnect: it is cleared after the first
     * logged failure and set again after a successful connect or an exit event.
     */
    private AtomicBoolean notFoundWarnPending;

    /** Unfinished JSON text from the previous read, kept until the rest arrives. */
    private String pendingTail = "";

    public LiveConnection() {
        this.running = new AtomicBoolean(true);
        this.notFoundWarnPending = new AtomicBoolean(true);
    }

    @Override
    public final void run() {
        // The first attempt happens before the loop; if it fails, the loop's null branch keeps
        // retrying.
        this.connectPipe();
        while (this.running.get()) {
            if (this.pipe == null) {
                this.connectPipe();
                // After a fresh connection the warning is re-armed so that a later loss logs
                // again, and reading starts after a short pause instead of the four-second wait.
                if (this.pipe != null) {
                    this.notFoundWarnPending.set(true);
                    WindowUtil.sleep(20L);
                    continue;
                }
                // Four-second back-off between failed connection attempts.
                WindowUtil.sleep(4000L);
                continue;
            }

            try {
                // Reads only when bytes are reported waiting; the buffer is sized from length(),
                // readFully fills it completely, and the bytes are decoded with the platform
                // default charset.
                if (this.pipe.length() > 0L) {
                    byte[] buffer = new byte[(int)this.pipe.length()];
                    this.pipe.readFully(buffer);
                    this.handleMessage(new String(buffer));
                }
            }
            catch (Exception e) {
                // Any read or parse failure is logged and the loop keeps going, so one bad message
                // doesn't stop the thread. A read failure also drops the pipe so run() reconnects.
                Logger.getInstance().logError("MelnoLor", "Incoming: Error: " + e.getMessage());
                if (e instanceof IOException && this.pipe != null) {
                    try { this.pipe.close(); } catch (IOException e1) {}
                    this.pipe = null;
                }
            }
                WindowUtil.sleep(20L);
        }

        // Reached only after running turns false; closes the pipe if one is still open.
        if (this.pipe != null)
            try {
                this.pipe.close();
            } catch (IOException e) {}
    }

    private void handleMessage(String msg) {
        System.err.println("SE message: " + msg);
        ArrayList<String> messages = new ArrayList<>();
        // Prepending the stored tail rebuilds an object that was split across two reads;
        // stripLeading drops whitespace ahead of the first object.
        String trimmed = (this.pendingTail + msg).stripLeading();
        int depth = 0;
        int start = 0;
        // Split the buffer into top-level JSON objects by tracking brace depth
        for (int i = 0; i < trimmed.length(); i++) {
            char ch = trimmed.charAt(i);
            if (ch == '{')
                depth++;
            if (ch == '}')
                depth--;
            // A chunk is cut each time depth returns to 0. For example, "{a}{b}" yields "{a}" and
            // "{b}". Separators between objects are never cut points; they stick to the front of
            // the next chunk. An unfinished tail is kept for the next read.
            if (ch == '}' && depth == 0) {
                messages.add(trimmed.substring(start, i + 1));
                start = i + 1;
            }
        }
        // The text after the last complete object becomes the tail: "{a}{b" leaves "{b" for the
        // next read, and a read that ends on a closing brace at depth 0 leaves an empty tail.
        this.pendingTail = trimmed.substring(start);
        for (String e : messages) {
            // Each chunk must parse as a JSON object; a parse error throws up to run(), which logs
            // it, and the chunks after it in this batch are not processed.
            JSONObject json = new JSONObject(e);
            System.err.println("Incoming SE.Live: " + e);
            JSONObject payload;
            // Only messages whose payload has class "event" are acted on; a payload without a
            // "class" string makes getString throw.
            if (json.has("payload")
                    && (payload = json.getJSONObject("payload")).getString("class").equalsIgnoreCase("event")) {
                JSONObject event;
                String eventName = (event = payload.getJSONObject("event")).optString("name");
                // The exit event closes and clears the pipe, re-arms the warning and returns, so
                // later objects from the same read are skipped and run() reconnects on its next
                // pass.
                if (eventName.equalsIgnoreCase("exit")) {
                    Logger.getInstance().logInfo("MelnoLor", "SE.Live is closed (exit event)");
                    if (this.pipe != null)
                        try { this.pipe.close(); } catch (IOException e1) {}
                    this.pipe = null;
                    this.notFoundWarnPending.set(true);

                    return;
                }
                // Events with no data, or with null data, are ignored.
                if (!event.isNull("data")) {
                    JSONObject data = event.getJSONObject("data");
                    // A state report maps the reported state onto On or Off for the matching
                    // registered state; for the media-request function, "media-request-on" gives
                    // On and any other value, including a missing one (read as empty), gives Off.
                    // Unknown function names are ignored.
                    if (eventName.equalsIgnoreCase("SYS$REPORT:STATE:FUNCTION")) {
                        String function = data.optString("function", "");
                        String state = data.optString("state", "");
                        switch (function) {
                            case "com.melnolor.alvobex.media-request":
                                StateManager.getInstance().updateState(function, state.equalsIgnoreCase("media-request-on") ? "On" : "Off", false);
                                break;

                            case "com.melnolor.alvobex.media-request-show-on-stream":
                                StateManager.getInstance().updateState(function, state.equalsIgnoreCase("media-request-widget-on") ? "On" : "Off", false);
                                break;

                            case "com.melnolor.alvobex.media-request-play-pause":
                                StateManager.getInstance().updateState(function, state.equalsIgnoreCase("media-request-pause-on") ? "On" : "Off", false);
                                break;

                            case "com.melnolor.alvobex.alerts-pause":
                                StateManager.getInstance().updateState(function, state.equalsIgnoreCase("alerts-pause-on") ? "On" : "Off", false);
                                break;

                            case "com.melnolor.alvobex.media-request-mute":
                                StateManager.getInstance().updateState(function, state.equalsIgnoreCase("media-request-mute-on") ? "On" : "Off", false);
                                break;

                            case "com.melnolor.alvobex.alerts-mute":
                                StateManager.getInstance().updateState(function, state.equalsIgnoreCase("alerts-mute-on") ? "On" : "Off", false);
                                break;

                            case "com.melnolor.alvobex.media-request-video":
                                StateManager.getInstance().updateState(function, state.equalsIgnoreCase("media-request-video-on") ? "On" : "Off", false);
                                break;

                            default:
                                break;
                        }

                    } else if (eventName.equalsIgnoreCase("SYS$SUPPORT:FUNCTIONS")) {
                        // Logs availability for each listed key in data; a key that is absent logs
                        // nothing.
                        reportFunctionAvailability(data, "com.melnolor.alvobex.alerts-mute", "Alerts Mute State");

                        reportFunctionAvailability(data, "com.melnolor.alvobex.alerts-pause", "Pause A State");

                        reportFunctionAvailability(data, "com.melnolor.alvobex.alerts-pause-off", "Pause B State");


                        reportFunctionAvailability(data, "com.melnolor.alvobex.alerts-pause-on", "Pause C State");


                        reportFunctionAvailability(data, "com.melnolor.alvobex.alerts-skip", "Alerts Skip functionality");


                        reportFunctionAvailability(data, "com.melnolor.alvobex.cup-empty", "Cup Empty functionality");


                        reportFunctionAvailability(data, "com.melnolor.alvobex.overlays-reload", "Overlays Reload functionality");


                        reportFunctionAvailability(data, "com.melnolor.alvobex.kappagen", "Kappagen functionality");

                        reportFunctionAvailability(data, "com.melnolor.alvobex.kappagen-pump", "Kappagen Pump functionality");

                    }

                    else if (eventName.equalsIgnoreCase("SYS$REPORT:STATE")) {


                        if (data.has("isSignedIn"))
                            data.optBoolean("isSignedIn", false);


                            Logger.getInstance().logInfo("MelnoLor", "SE.Live is signed in to Twitch");

                    }
                }
            }
        }
    }

    /**
     * Logs "Available" or "Not Available" with the label when the key is present; getBoolean
     * throws if the value is neither a boolean nor boolean text, and that ends the batch through
     * run()'s handler.
     */
    private static void reportFunctionAvailability(JSONObject obj, String key, String label)
    {

        if (obj.has(key)) {

            if (obj.getBoolean(key)) {

                Logger.getInstance().logInfo("MelnoLor", "Available: " + label);

            } else {

                Logger.getInstance().logInfo("MelnoLor", "Not Available: " + label);

            }

        }

    }

    private void connectPipe() {
        try {
            if (!SystemUtils.isWindows()) {
                // Named pipes exist only on Windows; elsewhere "rw" would create a plain file.
                throw new FileNotFoundException("no named pipes on this system");
            }
            // Opening fails with FileNotFoundException when no server is listening on the pipe.
            // Clearing pendingTail drops partial text left from the previous connection.
            this.pipe = new RandomAccessFile("\\\\.\\pipe\\StreamElementsObsLiveControllerServer", "rw");
            this.pendingTail = "";
            Logger.getInstance().logInfo("MelnoLor", "Connected to MelnoLor");
            // Any successful connection records the first run through the LiveActions singleton.
            LiveActions.getInstance().markFirstRunDone();
        } catch (FileNotFoundException e) {
            if (this.notFoundWarnPending.get()) {
                Logger.getInstance().logError("MelnoLor", "Could not connect to piped name MelnoLor, is MelnoLor running? Disregard if not using MelnoLor.");
                this.notFoundWarnPending.set(false);
            }
            return;
        }
        // States are registered on every successful connect, then the full state is requested; the
        // replies arrive through handleMessage's state-report branch.
        registerFunctionStates();
        if (this.pipe != null)
            sendMessage((new ObsAction("SYS$QUERY:STATE")).toString());
    }

    /**
     * Registers seven On/Off states with their starting values: alerts mute, alerts pause,
     * media-request mute and media-request pause start Off, while media requests, video and
     * show-on-stream start On. All seven share one options list.
     */
    private static void registerFunctionStates() {
        ArrayList<String> defaultOptions = new ArrayList<>();
        defaultOptions.add("On");
        defaultOptions.add("Off");
        StateInfo alertsMute = new StateInfo("com.melnolor.alvobex.alerts-mute", "SE.Live Alerts Mute State", defaultOptions);
        StateManager.getInstance().register(alertsMute, "Off");
        StateInfo alertsPause = new StateInfo("com.melnolor.alvobex.alerts-pause", "SE.Live Alerts Pause State", defaultOptions);
        StateManager.getInstance().register(alertsPause, "Off");
        StateInfo mediaRequest = new StateInfo("com.melnolor.alvobex.media-request", "SE.Live Media Request On / Off State", defaultOptions);
        StateManager.getInstance().register(mediaRequest, "On");
        StateInfo mediaRequestMute = new StateInfo("com.melnolor.alvobex.media-request-mute", "SE.Live Media Request Mute State", defaultOptions);
        StateManager.getInstance().register(mediaRequestMute, "Off");
        StateInfo mediaRequestPause = new StateInfo("com.melnolor.alvobex.media-request-play-pause", "SE.Live Media Request Pause State", defaultOptions);
        StateManager.getInstance().register(mediaRequestPause, "Off");
        StateInfo mediaRequestVideo = new StateInfo("com.melnolor.alvobex.media-request-video", "SE.Live Media Request Video State", defaultOptions);
        StateManager.getInstance().register(mediaRequestVideo, "On");
        StateInfo mediaRequestWidget = new StateInfo("com.melnolor.alvobex.media-request-show-on-stream", "SE.Live Media Request Show On Stream State", defaultOptions);
        StateManager.getInstance().register(mediaRequestWidget, "On");
    }

    /**
     * Each message is written as one line ending in the platform line separator and encoded with
     * the default charset. Write failures and a missing pipe are only logged, so callers get no
     * signal that delivery failed.
     */
    public final void sendMessage(String message) {
        if (this.pipe != null) {
            try {
                this.pipe.write((message + System.lineSeparator()).getBytes());
                System.out.println("OBS.Live message send: " + message);
            } catch (IOException e) {
                Logger.getInstance().logError("MelnoLor", "Could not send action. Write error: " + e.getMessage());
            }
        } else {
            Logger.getInstance().logError("MelnoLor", "Could not send action. Could not connect to MelnoLor");
        }
    }
}
