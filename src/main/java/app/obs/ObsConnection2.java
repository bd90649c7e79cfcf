/*
 * Keeps one OBS websocket connection alive on its own thread and feeds it commands. The run loop
 * reconnects whenever the socket of the selected protocol is missing or closed; protocolVersion
 * picks the legacy socket (0) or the v5 socket (1). Commands wait in two synchronized queues, and
 * flushQueue sends one entry at a time, guarded by the sending flag, while the initializing flag
 * makes sendCommand refuse work during setup. handleResponse turns a reply, keyed by a numeric id,
 * into listener calls, state updates or follow-up commands, and Timer tasks poll stats, streaming
 * and recording.
 */
package app.obs;

import app.plugins.obs.messages.ObsDoneMsg;
import app.integrations.obs.model.ObsSceneCollection;
import app.integrations.obs.protocol.ObsMessageV5;
import app.integrations.obs.protocol.ObsPacket;
import app.integrations.obs.protocol.ObsSocketV5;
import app.core.connection.LicenseManager;
import app.core.log.Logger;
import app.core.model3.ObsResponse;
import app.core.state.Channels;
import app.core.state.StateManager;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.events2.VariableResolver;
import app.events2.WindowUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class ObsConnection2 extends Thread {
    /**
     * Socket for protocolVersion 0; run and isSocketOpen read its closed field directly.
     */
    ObsSocketV4 legacySocket;
    // for obs websocket V5
    private ObsSocketV5 socketV5;
    /**
     * Callers on any thread add to it; flushQueue relies on the sending flag so that only one
     * caller takes an entry at a time.
     */
    private List<Object> commandQueue = Collections.synchronizedList(new ArrayList<>());
    /**
     * Lower-priority queue fed only by enqueueLimited; flushQueue takes from it only when
     * commandQueue is empty, and enqueueLimited holds it to at most six entries.
     */
    private List recentQueue = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by flushQueue's compareAndSet before a send, and while it is true flushQueue returns at
     * once. In this file it is cleared on send failures, when both queues are empty, and at the
     * start of v5 initialize, but not after a successful send.
     */
    AtomicBoolean sending = new AtomicBoolean(false);
    /**
     * True from a connection attempt until setup ends. sendCommand drops commands while it is set,
     * but enqueueCommand and enqueueLimited still queue. In this file it is cleared by a failed
     * connect, by a v5 socket that did not open, or by the 1021 reply.
     */
    AtomicBoolean initializing = new AtomicBoolean(false);
    /**
     * Loop condition of run; it starts true and nothing in this file sets it false.
     */
    private AtomicBoolean running = new AtomicBoolean(true);
    AtomicBoolean retrying = new AtomicBoolean(false);
    /**
     * Limits logging of connect failures to the first one after run starts; connect clears it once
     * it has logged.
     */
    AtomicBoolean reportErrors = new AtomicBoolean(true);
    ObsListener listener;
    /**
     * Last legacy request handed to the socket by flushQueue.
     */
    ObsRequest currentRequest = null;
    AtomicBoolean connected = new AtomicBoolean(false);

    /**
     * 0 selects the legacy socket and 1 the v5 socket, and connect, run and every send path branch
     * on it. With any other value connect returns without building a socket, and run never
     * retries.
     */
    AtomicInteger protocolVersion = new AtomicInteger(0);

    public ObsConnection2(ObsListener obsListener) {
        listener = obsListener;
    }

    /**
     * The socket of the current protocol exists and is open.
     */
    final boolean isSocketOpen() {
        // Only the socket of the active protocol is checked; the other one may be in any state.
        if (isProtocolV5()) {
            return socketV5 != null && !socketV5.isClosed();
        }
        return legacySocket != null && !legacySocket.closed;
    }

    public final boolean isProtocolV5() {
        if (protocolVersion.get() == 1) {
            return true;
        }
        return false;
    }


    @Override
    public final void run() {
        EventBus2.getInstance().register(this);
        // Re-arming the flag here means the first connect failure of each run is logged.
        reportErrors.set(true);
        // One attempt straight away; the loop below repeats it while the socket stays down.
        connect();
        while (running.get()) {
            // Polled every 10 ms. For protocol 0, a null or closed legacySocket triggers a new
            // connect, and for protocol 1 a null or closed v5 socket does.
            if ((protocolVersion.get() == 0 && (legacySocket == null || legacySocket.closed))
                    || (protocolVersion.get() == 1 && (socketV5 == null || socketV5.isClosed()))) {
                retrying.set(false);
                connect();
                // After each attempt the loop waits a further 2 s, so a missing OBS is retried
                // about every 2 s rather than every 10 ms.
                WindowUtil.sleep(2000L);
            }
            WindowUtil.sleep(10L);
        }
    }

    private void connect() {
        try {
            // Host and port are read again on each attempt, so changed preferences apply at the
            // next reconnect.
            int port = Pref.getInstance().getObsPort();
            String configuredHost = Pref.getInstance().getObsHost();
            // without the Pro Upgrade only local connections are used
            String host = "localhost";
            if (LicenseManager.getInstance().isPro()) {
                host = configuredHost;
            } else if (!configuredHost.trim().equalsIgnoreCase("127.0.0.1")
                    && !configuredHost.trim().equalsIgnoreCase("localhost")) {
                Logger.getInstance().logInfo("OBS", "Can't use remote control of OBS because you are not using the Pro Upgrade. Only local connections are possible with the free version. If you do,please connect your device with your running Padlight instance. A page refresh from your device should suffice.");
            }
            // Set before the socket is built so that sendCommand refuses commands until setup
            // finishes.
            initializing.set(true);
            if (protocolVersion.get() == 0) {
                // For protocol 0, initializing stays set after the socket is built; in this file
                // only the 1021 reply in handleResponse clears it.
                setupSocketV4(host, port);
                return;
            } else if (protocolVersion.get() == 1) {
                setupSocketV5(host, port);

                // An open v5 socket keeps initializing set. A null or closed one falls through and
                // clears it, so commands are accepted again.
                if (socketV5 != null && !socketV5.isClosed()) {
                    return;
                }
            } else {
                return;
            }

            initializing.set(false);
        } catch (Exception ex) {
            // Catches errors such as a malformed URI from setupSocketV4. Only the first one is
            // logged until run starts again, and initializing is cleared so that sendCommand works
            // again.
            if (reportErrors.get()) {
                Logger.getInstance().logError("OBS", "Could not connect: " + ex.getMessage() + " - Padlight will keep trying...");
                reportErrors.set(false);
            }
            initializing.set(false);
        }
    }

    private void setupSocketV5(String host, int port) {
        try {
            // Errors are logged and swallowed here, so connect never sees them, and a previous
            // socketV5, if any, stays in place because the assignment did not happen.
            socketV5 = new ObsSocketV5(new URI("ws://" + host + ":" + port), new ObsRequestHandler(this));
        } catch (Exception ex) {
            Logger.getInstance().logError("OBS", "setupSocketV5 error: " + ex.getMessage());
        }
    }

    private void setupSocketV4(String host, int port) throws URISyntaxException {
        // A URISyntaxException from a malformed host propagates to the catch in connect.
        legacySocket = new ObsSocketV4(new URI("ws://" + host + ":" + port), new ObsMessageParser(this));
    }

    /**
     * Dispatches on messageId. The numbers are the same values that initialize and the other
     * builders pass as the ObsRequest priority, e.g. 99 with GetVersion, 101 with GetSceneList and
     * 1021 with GetSpecialSources. request is dereferenced only by branches 108, 109 and 110 and
     * by the fallback.
     */
    protected final void handleResponse(final int messageId, ObsResponse response, ObsRequest request) {

        if (messageId == 111) {
            listener.onTransitionChanged(response.optString("sourceName"), response.optString("img"));
        } else if (messageId == 99) {
            Logger.getInstance().logInfo("OBS", "Using OBS version: " + response.optString("obs-studio-version"));
            String websocketVersion = response.optString("obs-websocket-version");
            Logger.getInstance().logInfo("OBS", "Using Quenly version: " + websocketVersion);
            if (ObsConnection.isOutdatedVersion(websocketVersion)) {
                ObsConnection.warnOutdatedVersion();
            }
        } else if (messageId == 101) {
            listener.onScenesReceived(response.getScenes());
            // After the listener gets the scenes, each scene known to ObsConnection adds its
            // non-null buildRequest to a new collection. The collection is finalized and handed to
            // ObsConnection before the current scene is reported.
            ObsSceneCollection collection = new ObsSceneCollection();
            for (final ObsScene scene : ObsConnection.getInstance().getScenes()) {
                ObsRequest itemsRequest = scene.buildRequest();
                if (itemsRequest != null) {
                    collection.add(itemsRequest);
                }
            }
            collection.finalize();

            ObsConnection.getInstance().setSceneCollection(collection);
            listener.onStatusChanged(response.optString("current-scene"));
        } else if (messageId == 102) {
            listener.onTransitionsReceived(response.getSources());
        } else if (messageId == 103) {
            listener.onInputsReceived(response.getProfiles("profile-name"));
        } else if (messageId == 104) {
            listener.onFiltersReceived(response.getSceneCollections());
            EventBus2.getInstance().post(new ObsDoneMsg());
            ObsConnection.onSceneCollectionsLoaded();
        } else if (messageId == 105) {
            listener.onAudioSourcesReceived(response.getTransitions());
        } else if (messageId == 1020) {
            listener.onSourceVolume(response.optString("name"), response.optDouble("volume"));
            response.optBoolean("muted");
        } else if (messageId == 106) {
            listener.onSceneSwitched(response.optString("name"));
            // 106 is the id that triggerStudioModeTransition uses on the legacy protocol. The
            // returned name is reported and also passed to transitionToProgram, which sends a
            // further command.
            transitionToProgram(response.optString("name"));
        } else if (messageId == 107) {
            listener.onSceneSwitched(response.optString("name"));
        } else if (messageId == 108) {
            String source = request.getField("sourceName");
            listener.onSourceItemsFor(response.getFilters(source), source);
        } else if (messageId == 109) {
            String scene = request.getField("sourceName");
            listener.onSceneItemsFor(response.getFilters(scene), scene);
        } else if (messageId == 110) {
            // 110 toggles visibility: it sends SetSceneItemProperties for the same scene-name and
            // item with the reported flag inverted, so visible true leads to visible false. Fields
            // absent from request come back from getField as empty strings.
            boolean visible = response.optBoolean("visible");
            ObsRequest visibleShow = new ObsRequest("SetSceneItemProperties");
            visibleShow.putString("scene-name", request.getField("scene-name"));
            visibleShow.putString("item", request.getField("item"));
            visibleShow.putBoolean("visible", !visible);
            sendCommand(visibleShow);
        } else if (messageId == 117) {
            listener.onVolumeChanged(response.optString("name"), response.optDouble("volume"));
        } else if (messageId == 116) {
            listener.onSourceMuteChanged(response.optString("name"), response.optBoolean("muted"));
        } else if (messageId == 115) {
            listener.onSourceVisibilityChanged(response.optString("name"), response.optBoolean("visible"));
        } else if (messageId == 112) {
            // One reply carries both flags. recording goes to onRecordingStateChanged and
            // streaming goes to onCurrentSceneChanged, each as a Started or Stopped string.
            boolean recording = response.optBoolean("recording");
            listener.onRecordingStateChanged(recording ? "RecordingStarted" : "RecordingStopped");
            boolean streaming = response.optBoolean("streaming");
            listener.onCurrentSceneChanged(streaming ? "StreamStarted" : "StreamStopped");
        } else if (messageId == 113) {
            String data = response.getString("name");
            VariableResolver.getInstance().setState("STATE_ID_ON_OBS_SCENE_CHANGED", data);
        } else if (messageId == 114) {
            boolean data = response.getBoolean("studio-mode");
            // studio-mode true maps to On and false to Off.
            StateManager.getInstance().updateState(Channels.STUDIO_MODE.id, data ? "On" : "Off", false);
        } else if (messageId == 1021) {
            // Only the desktop-1, desktop-2 and mic-1 to mic-4 keys present in the reply are
            // collected, in that order; absent keys add nothing.
            ArrayList<String> specialSources = new ArrayList<>();
            if (response.has("desktop-1")) {
                specialSources.add(response.getString("desktop-1"));
            }
            if (response.has("desktop-2")) {
                specialSources.add(response.getString("desktop-2"));
            }
            if (response.has("mic-1")) {
                specialSources.add(response.getString("mic-1"));
            }
            if (response.has("mic-2")) {
                specialSources.add(response.getString("mic-2"));
            }
            if (response.has("mic-3")) {
                specialSources.add(response.getString("mic-3"));
            }
            if (response.has("mic-4")) {
                specialSources.add(response.getString("mic-4"));
            }
            listener.onSceneListReceived(specialSources);
            Logger.getInstance().logError("OBS", "special sources - isInitializing = true");
            // GetSpecialSources is requested only by the legacy initialize, so this reply ends
            // legacy setup, and clearing initializing lets sendCommand accept commands again.
            initializing.set(false);
        } else if (messageId == 118) {
            Logger.getInstance().logInfo("OBS", "Heartbeat running. ");
        } else if (messageId == 119) {
            Logger.getInstance().logInfo("OBS", "Start Recording... OK. ");
        } else if (messageId == 120) {
            Logger.getInstance().logInfo("OBS", "Stop Recording... OK. ");
        } else if (messageId == 123) {
            Logger.getInstance().logInfo("OBS", "Toggle Start/Stop Recording... OK. ");
        } else if (messageId == 121) {
            Logger.getInstance().logInfo("OBS", "Pause Recording... OK. ");
        } else if (messageId == 122) {
            Logger.getInstance().logInfo("OBS", "Resume Recording... OK. ");
        } else if (messageId == 124) {
            Logger.getInstance().logInfo("OBS", "Scene changed... OK. ");
        } else {
            // Any other id is only logged, and only when debugging; request is printed here, so it
            // must not be null.
            Logger.getInstance().logWhenDebugging("OBS", "Unhandled OBS result: " + response.toString());
            Logger.getInstance().logWhenDebugging("OBS", "(Info) Send Message type: " + request.getPriority());
            Logger.getInstance().logWhenDebugging("OBS", "(Info) Send Message type: " + request.toJsonString());
        }
    }

    /**
     * Handle actual stats in the result
     */
    protected static void handleStats(ObsResponse response) {
        // Each of the four stats keys is copied only when present, as the decimal string of the
        // double, e.g. fps 60 becomes "60.0"; missing keys set nothing.
        if (response.has("stats")) {
            JSONObject stats = response.getJSONObject("stats");
            if (stats.has("cpu-usage")) {
                double d = stats.getDouble("cpu-usage");
                VariableResolver.getInstance().setState("STATE_OBS_CPU", d + "");
            }
            if (stats.has("fps")) {
                double d = stats.getDouble("fps");
                VariableResolver.getInstance().setState("STATE_OBS_FPS", d + "");
            }
            if (stats.has("memory-usage")) {
                double d = stats.getDouble("memory-usage");
                VariableResolver.getInstance().setState("STATE_OBS_MEMORY_USAGE", d + "");
            }
            if (stats.has("free-disk-space")) {
                double d = stats.getDouble("free-disk-space");
                VariableResolver.getInstance().setState("STATE_OBS_FREE_DISC", d + "");
            }
        }
    }

    /**
     * Queues the command and sends it, unless still initializing.
     */
    public final void sendCommand(Object command) {
        // While initializing, the command is never queued, so it is lost rather than delayed.
        if (!initializing.get()) {
            commandQueue.add(command);
            flushQueue();
        } else {
            Logger.getInstance().logInfo("OBS", "Cannot send OBS command, still initializing...");
        }
    }

    /**
     * Must not be executed, just enqueued.
     */
    public final void enqueueCommand(Object obsRequest) {
        // No flush happens here: the entry waits for the next flushQueue call, which initialize
        // makes after queueing its batch.
        commandQueue.add(obsRequest);
    }

    /**
     * Queues the command in the limited queue, which is trimmed when it holds more than five entries.
     */
    public final void enqueueLimited(Object command) {
        // Once more than five entries wait, one from the middle is dropped before adding, so the
        // two oldest survive and the size never passes six. For example, A to F plus G leaves A,
        // B, D, E, F, G.
        if (recentQueue.size() > 5) {
            recentQueue.remove(2); // drop the entry at index 2
        }
        recentQueue.add(command);
        // Unlike sendCommand, this ignores initializing and flushes at once.
        flushQueue();
    }

    final void flushQueue() {
        do {
            // With no socket for the active protocol, nothing is sent and the entries stay queued.
            if (!isProtocolV5() && legacySocket == null) {
                return;
            }
            if (isProtocolV5() && socketV5 == null) {
                return;
            }
            // Only the caller that flips sending from false to true may remove an entry; the
            // others return and leave the work to it.
            if (!sending.compareAndSet(false, true)) {
                // it's sending already
                return;
            }
            // the command queue has priority over the limited queue
            if (this.commandQueue.size() > 0) {
                // One entry per call: after a send the method returns with sending still true, so
                // the next entry goes out only once sending is cleared and flushQueue runs again.
                Object remove = this.commandQueue.remove(0);
                if (isProtocolV5()) {
                    // On v5 this queue accepts ObsPacket or ObsMessageV5. Any other entry is
                    // removed, reported on stderr, and sending is cleared.
                    if (remove instanceof ObsPacket) {
                        ObsPacket request = (ObsPacket) remove;
                        socketV5.send(request.toString());
                    } else if (remove instanceof ObsMessageV5) {
                        ObsMessageV5 message = (ObsMessageV5) remove;
                        socketV5.send(message.toString());
                    } else {
                        System.err.println("V5 but the message is not v5.");
                        sending.set(false);
                    }
                    return;
                } else {
                    try {
                        // An entry that is not an ObsRequest fails the cast; the catch logs it and
                        // clears sending, and the entry is not put back.
                        currentRequest = (ObsRequest) remove;
                        legacySocket.send((currentRequest).toJsonString());
                    } catch (Exception ex) {
                        Logger.getInstance().logError("OBS", "Could not parse or send Obs Command: " + ex.getMessage());
                        sending.set(false);
                    }
                    return;
                }
            }
            if (this.recentQueue.size() > 0) {
                Object remove = this.recentQueue.remove(0);
                if (isProtocolV5()) {
                    // Entries from the limited queue are sent on v5 only if they are ObsPacket;
                    // ObsMessageV5 is not accepted here.
                    if (remove instanceof ObsPacket) {
                        ObsPacket request = (ObsPacket) remove;
                        socketV5.send(request.toString());
                    } else {
                        System.err.println("V5 but the message is not v5.");
                        sending.set(false);
                    }
                    return;
                } else {
                    // As in the command-queue branch, a wrong type or send failure is logged
                    // and the entry is lost.
                    try {
                        currentRequest = (ObsRequest) remove;
                        legacySocket.send((currentRequest).toJsonString());
                    } catch (Exception ex) {
                        Logger.getInstance().logError("OBS", "Could not parse or send Obs Command: " + ex.getMessage());
                        sending.set(false);
                    }
                    return;
                }
            }
            // Both queues were empty, so sending is released, and the loop condition checks the
            // queues again so that an entry added by another thread meanwhile is still sent.
            sending.set(false);
        } while (this.commandQueue.size() > 0 || this.recentQueue.size() > 0);
    }

    /**
     * When OBS is "in ready state"
     */
    public final void initialize() {
        // The v5 setup clears sending first, so a flag still set from an earlier successful send
        // cannot block the batch below.
        if (isProtocolV5()) {
            sending.set(false);
            Logger.getInstance().logInfo("OBS", "Initializing OBS, retrieving setup...");
            // The whole batch is queued without sending. The final flushQueue sends GetVersion
            // first, and the rest follow one at a time as sending is cleared.
            enqueueCommand(new ObsPacket("GetVersion", new JSONObject()));
            enqueueCommand(new ObsPacket("GetProfileList", new JSONObject()));
            enqueueCommand(new ObsPacket("GetSceneCollectionList", new JSONObject()));
            enqueueCommand(new ObsPacket("GetSceneList", new JSONObject()));
            enqueueCommand(new ObsPacket("GetSceneTransitionList", new JSONObject()));
            enqueueCommand(new ObsPacket("GetInputList", new JSONObject()));
            enqueueCommand(new ObsPacket("GetSpecialInputs", new JSONObject()));
            enqueueCommand(new ObsPacket("GetStreamStatus", new JSONObject()));
            enqueueCommand(new ObsPacket("GetRecordStatus", new JSONObject()));
            enqueueCommand(new ObsPacket("GetVirtualCamStatus", new JSONObject()));
            enqueueCommand(new ObsPacket("GetStudioModeEnabled", new JSONObject()));
            Logger.getInstance().logInfo("OBS", "Initializing OBS, start statistics updater...");
            try {
                // The old stats timer is purged and cancelled before a new one is made, so
                // repeated initialize calls keep one stats task per object; a cancelled Timer
                // accepts no new tasks, hence the new instance.
                statsTimer.purge();
            } catch (Exception ignore) {
            }
            try {
                statsTimer.cancel();
            } catch (Exception ignore) {
            }
            try {
                statsTimer = new Timer();
                // First stats poll 5 s after setup, then every 2 s.
                statsTimer.schedule(new ObsStatsTask(this), 5000L, 2000L);
            } catch (Exception ex) {
                Logger.getInstance().logError("OBS", "Could not set up OBS states fps, cpu, mem etc... - " + ex.getMessage());
            }
        } else {
            // The second argument becomes the request's priority, and handleResponse switches on
            // these same numbers.
            enqueueCommand(new ObsRequest("GetVersion", 99));
            enqueueCommand(new ObsRequest("GetSceneList", 101));
            enqueueCommand(new ObsRequest("GetSourcesList", 102));
            enqueueCommand(new ObsRequest("GetSpecialSources", 1021));
            enqueueCommand(new ObsRequest("ListProfiles", 103));
            enqueueCommand(new ObsRequest("ListSceneCollections", 104));
            enqueueCommand(new ObsRequest("GetTransitionList", 105));
            enqueueCommand(new ObsRequest("GetCurrentTransition", 107));
            enqueueCommand(new ObsRequest("GetStreamingStatus", 112));
            enqueueCommand(new ObsRequest("GetStudioModeStatus", 114));

            // request a heartbeat
            ObsRequest beat = new ObsRequest("SetHeartbeat", 118);
            beat.putBoolean("enable", true);
            enqueueCommand(beat);
        }
        flushQueue();
    }


    public final void triggerStudioModeTransition() {
        if (isProtocolV5()) {
            // On v5 the transition is triggered directly. On the legacy protocol,
            // GetCurrentTransition with id 106 is sent, and the 106 branch of handleResponse then
            // calls transitionToProgram with the returned name.
            sendCommand(new ObsPacket("TriggerStudioModeTransition", new JSONObject()));
        } else {
            sendCommand(new ObsRequest("GetCurrentTransition", 106));
        }
    }

    public final void transitionToProgram(String scene) {
        if (isProtocolV5()) {
            // Sets the current scene transition to the given name, then triggers it; both go
            // through sendCommand, so both are dropped while initializing.
            setTransition(scene);
            triggerStudioModeTransition();
        } else {
            ObsRequest e = new ObsRequest("TransitionToProgram");
            // The dotted key with-transition.name is written as one flat field by
            // ObsRequest.toJson.
            e.putString("with-transition.name", scene);
            sendCommand(e);
        }
    }

    public final void setTransition(String transitionName) {
        if (isProtocolV5()) {
            JSONObject transition = new JSONObject();
            transition.put("transitionName", transitionName);
            sendCommand(new ObsPacket("SetCurrentSceneTransition", transition));
        } else {
            ObsRequest e = new ObsRequest("SetCurrentTransition");
            e.putString("transition-name", transitionName);
            sendCommand(e);
        }
    }

    public final void closeSocket() {
        // Only the active protocol's socket is closed; run then sees it closed and reconnects
        // while running stays true.
        if (isProtocolV5()) {
            if (socketV5 != null) {
                socketV5.close();
            }
        } else {
            if (legacySocket != null) {
                legacySocket.close();
            }
        }
    }

    ////////////// Timer code below


    private Timer statsTimer = new Timer();

    /**
     * Each timer is replaced by a new instance when it is started, because a cancelled Timer
     * cannot be scheduled again.
     */
    private Timer streamTimer = new Timer();
    private Timer recordTimer = new Timer();

    final void cancelStreamTimer() {
        // purge and cancel each sit in their own try, so a failure in one still lets the other
        // run; cancelling an already cancelled Timer has no effect.
        try {
            streamTimer.purge();
        } catch (Exception ex) {
        }
        try {
            streamTimer.cancel();
        } catch (Exception ignore) {
        }
    }

    final void cancelRecordTimer() {
        try {
            recordTimer.purge();
        } catch (Exception ex) {
        }
        try {
            recordTimer.cancel();
        } catch (Exception ignore) {
        }
    }

    final void startStreamTimer() {
        // Cancelling first keeps at most one stream task per object when this is called
        // repeatedly.
        cancelStreamTimer();
        try {
            streamTimer = new Timer();
            // initial delay 5 sec, then every 2 seconds
            streamTimer.schedule(new ObsStreamTask(this), 5000L, 2000L);
        } catch (Exception ex) {
            Logger.getInstance().logError("OBS", "Could not set up OBS Streaming states... - " + ex.getMessage());
        }
    }

    final void startRecordTimer() {
        cancelRecordTimer();
        try {
            recordTimer = new Timer();
            // initial delay 5 sec, then every 2 seconds
            recordTimer.schedule(new ObsRecordTask(this), 5000L, 2000L);
        } catch (Exception ex) {
            Logger.getInstance().logError("OBS", "Could not set up OBS Recording states... - " + ex.getMessage());
        }
    }

    long lastActivity = 0L;
}
