package app.obs;

import app.core.log.Logger;
import app.core.utilities.Pref;
import app.events2.VariableResolver;
import app.frames.Messages;
import app.integrations.obs.model.ObsSceneCollection;
import app.integrations.obs.protocol.ObsMessageV5;
import app.integrations.obs.protocol.ObsPacket;
import app.integrations.obs.protocol.ObsSocketV5;
import app.integrations.obs.protocol.ObsSource;
import app.obs.impl.ProfileImpl;
import app.obs.impl.SceneCollectionImpl;
import app.obs.impl.SceneImpl;
import app.plugins.obs.ObsWorker;
import app.plugins.obs.v5.ObsSceneV5;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The one OBS connection of the app. It owns the connection thread (ObsConnection2, which picks
 * websocket v4 or v5 and reconnects every 2 s) and the model that ObsConnectionListener fills from
 * OBS: scenes, inputs, profiles, scene collections, transitions and their name lists. Actions and
 * event editors read the model and send their commands through it.
 */
public final class ObsConnection {

    /**
     * First entry of the set-scene selector list. Chosen in ObsSetSceneAction it stands for the
     * scene that was active before the last scene change; the text is stored in saved actions.
     */
    public static final String NO_SCENE = "(Previous scene)";
    public static final String CURRENT_SCENE_MARKER = NO_SCENE;

    private static ObsConnection instance;

    /**
     * Answers whether the running protocol already brings everything the old one needs per-item
     * requests for (websocket v5).
     */
    final class Protocol {
        boolean isCompatible() {
            return isV5();
        }
    }

    final Protocol protocol = new Protocol();
    private final ObsConnection2 connection;

    // model, written by ObsConnectionListener (field meanings follow what the listener stores)
    final AtomicBoolean scenesSynced = new AtomicBoolean(false);
    final AtomicBoolean connected = new AtomicBoolean(false);
    ArrayList<ObsScene> scenes = new ArrayList<>();
    final ArrayList<String> sceneNames = new ArrayList<>();
    final ArrayList<String> sceneSelectorNames = new ArrayList<>();
    ArrayList<ObsAudioSource> audioSources = new ArrayList<>();
    final ArrayList<String> sourceNames = new ArrayList<>();
    /** profiles */
    ArrayList<ObsFilter> filters = new ArrayList<>();
    final ArrayList<String> filterNames = new ArrayList<>();
    /** scene collections */
    ArrayList<ObsSourceInfo> transitions = new ArrayList<>();
    final ArrayList<String> transitionNames = new ArrayList<>();
    /** scene transitions */
    ArrayList<String> audioSourceNames = new ArrayList<>();
    /** special (desktop and mic) audio inputs */
    ArrayList<String> globalAudioNames = new ArrayList<>();
    final ArrayList<String> sceneItemNames = new ArrayList<>();
    /** current scene transition */
    String currentScene = "";
    volatile boolean studioMode = false;
    ObsWorker worker;

    private ObsConnection() {
        connection = new ObsConnection2(new ObsConnectionListener(this));
        // created (and listening for source-to-icon buttons) before OBS connects; started on connect
        worker = new ObsWorker();
        connection.setDaemon(true);
        connection.setName("OBS connection");
    }

    /**
     * The connection; the first call starts the connection thread.
     */
    public static synchronized ObsConnection getInstance() {
        if (instance == null) {
            instance = new ObsConnection();
            instance.connection.start();
        }
        return instance;
    }

    public static ObsConnection getModel() {
        return getInstance();
    }

    /**
     * Start-up hook: opens the OBS connection so OBS states and events work before any OBS
     * editor or action touches it.
     */
    public static void start() {
        getInstance();
    }

    /**
     * Closes the socket; the connection thread opens a new one within about 2 s (after a failed
     * login, or when OBS reports "Not Authenticated").
     */
    public static void resetConnection() {
        ObsConnection obs = getInstance();
        obs.connected.set(false);
        obs.connection.closeSocket();
    }

    /**
     * Base64 of the SHA-256 of the UTF-8 text, as the websocket login needs it.
     */
    public static String hashString(String text) {
        return ObsSocketV5.hashString(text);
    }

    /**
     * True for websocket plugin versions before 4.9, which lack requests the app sends.
     */
    public static boolean isOutdatedVersion(String version) {
        if (version == null || version.trim().isEmpty()) {
            return false;
        }
        String[] parts = version.trim().split("\\.");
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = parts.length > 1 ? Integer.parseInt(parts[1].replaceAll("[^0-9].*", "")) : 0;
            return major < 4 || (major == 4 && minor < 9);
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    public static void warnOutdatedVersion() {
        Logger.getInstance().logError("OBS", "Your OBS websocket plugin is outdated. Please update it to version 4.9 or newer (or use OBS 28+ with websocket 5).");
    }

    /**
     * OBS answered with the v5 hello while the v4 socket was up: from now on the v5 socket is used.
     */
    public static void upgradeToV5() {
        Logger.getInstance().logInfo("OBS", "OBS websocket 5 detected, switching protocol.");
        getInstance().connected.set(false);
    }

    /**
     * v4 login accepted.
     */
    public static void onAuthenticated() {
        getInstance().markConnected();
    }

    /**
     * v4: the scene collections arrived during initialisation (with or without login), so the
     * connection is up.
     */
    public static void onSceneCollectionsLoaded() {
        getInstance().markConnected();
    }

    private void markConnected() {
        connected.set(true);
        if (worker == null) {
            worker = new ObsWorker();
        }
        if (!worker.isRunning()) {
            worker.start();
        }
    }

    // ---------------------------------------------------------------- protocol

    /**
     * OBS has answered on the current socket and the socket is still open.
     */
    public boolean isConnected() {
        return connected.get() && connection.isSocketOpen();
    }

    public boolean isV5() {
        return connection.isProtocolV5();
    }

    public boolean isNewProtocol() {
        return isV5();
    }

    public boolean usesNewProtocol() {
        return isV5();
    }

    public boolean isSceneItemMode() {
        return isV5();
    }

    public boolean isGroupMode() {
        return isV5();
    }

    public boolean isStudioMode() {
        return studioMode;
    }

    // ---------------------------------------------------------------- transport

    /**
     * Queues a request or batch and sends it when the one in flight is answered. Unlike
     * queueCommand it also works while the connection initialises (the listener sends its
     * follow-up batches then).
     */
    public void send(Object request) {
        connection.enqueueCommand(request);
        connection.flushQueue();
    }

    public void sendPacket(ObsPacket packet) {
        send(packet);
    }

    public void submit(ObsPacket packet) {
        send(packet);
    }

    public void submitBatch(ObsMessageV5 batch) {
        send(batch);
    }

    public void setSceneCollection(ObsSceneCollection batch) {
        send(batch);
    }

    /**
     * A repeated poll (screenshots, statistics): goes through the short queue that drops old
     * entries when OBS falls behind.
     */
    public void sendLimited(Object request) {
        connection.enqueueLimited(request);
    }

    /**
     * A user command: refused (with a log line) while the connection still initialises.
     */
    public void queueCommand(Object request) {
        connection.sendCommand(request);
    }

    private void command(String v5Type, JSONObject v5Data, ObsRequest v4Request) {
        if (isV5()) {
            queueCommand(new ObsPacket(v5Type, v5Data));
        } else {
            queueCommand(v4Request);
        }
    }

    /**
     * Sends any v5 request with the request id "tpc_<id>"; its answer is posted as an
     * ObsCustomRequestTrigger (result, error code and data in its store) for the "custom request
     * result" events.
     */
    public void sendCustomRequest(String id, String requestType, JSONObject requestData) {
        queueCommand(new ObsPacket(requestType, requestData, "tpc_" + id));
    }

    // ---------------------------------------------------------------- model

    public ArrayList<ObsScene> getScenes() {
        return scenes;
    }

    public ArrayList<String> getSceneNames() {
        return sceneNames;
    }

    /**
     * The scene names with the previous-scene marker first, for the set-scene picker.
     */
    public ArrayList<String> getSceneSelectorNames() {
        // only the v5 listener keeps the selector list; on v4 it is built from the scene names
        return isV5() ? sceneSelectorNames : withMarker();
    }

    private ArrayList<String> withMarker() {
        ArrayList<String> list = new ArrayList<>(sceneNames);
        list.add(0, NO_SCENE);
        return list;
    }

    public ArrayList<String> getSceneList() {
        return sceneNames;
    }

    public ArrayList<String> getSourceNames() {
        return sourceNames;
    }

    /**
     * Input names (sources) plus, on v5, the scene item names, for the screenshot chooser.
     */
    public ArrayList<String> getSources() {
        ArrayList<String> list = new ArrayList<>(sourceNames);
        for (String name : sceneItemNames) {
            if (!list.contains(name)) {
                list.add(name);
            }
        }
        return list;
    }

    public ArrayList<String> getInputNames() {
        return sourceNames;
    }

    /**
     * The special audio inputs (desktop audio, mics).
     */
    public ArrayList<String> getAudioSourceNames() {
        return globalAudioNames;
    }

    public ArrayList<String> getProfiles() {
        return filterNames;
    }

    public ArrayList<String> getSceneCollections() {
        return transitionNames;
    }

    public ArrayList<String> getTransitionNames() {
        return audioSourceNames;
    }

    public ArrayList<ObsAudioSource> getInputs() {
        return audioSources;
    }

    /**
     * Names of the inputs whose kind contains the given text ("browser", "image").
     */
    public ArrayList<String> getSourceNamesByType(String type) {
        ArrayList<String> list = new ArrayList<>();
        for (ObsAudioSource source : new ArrayList<>(audioSources)) {
            String kind = source.getKind();
            if (kind != null && kind.toLowerCase().contains(type.toLowerCase())) {
                list.add(source.getName());
            }
        }
        java.util.Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
        return list;
    }

    public ArrayList<String> getSourcesOfType(String type) {
        return getSourceNamesByType(type);
    }

    /**
     * The live connection while OBS is connected, else an empty list.
     */
    public ArrayList<ObsConnection2> getConnections() {
        ArrayList<ObsConnection2> list = new ArrayList<>();
        if (isConnected()) {
            list.add(connection);
        }
        return list;
    }

    /**
     * The configured OBS server once a connection to it stands (there is no network search; the
     * connection thread keeps trying the configured host).
     */
    public ArrayList<String> getDiscoveredServers() {
        ArrayList<String> list = new ArrayList<>();
        if (isConnected()) {
            list.add(Pref.getInstance().getObsHost() + ":" + Pref.getInstance().getObsPort());
        }
        return list;
    }

    /**
     * Looks for OBS: the connection thread is started (if it is not yet) and keeps trying the
     * configured host; ObsConnectedMsg/ObsDoneMsg report success.
     */
    public void startDiscovery() {
        // getInstance() has started the connection thread already
    }

    /**
     * Adds a scene or group name to the scene name lists unless it is there.
     */
    void addSceneName(String name) {
        if (name == null || name.isEmpty()) {
            return;
        }
        if (!sceneNames.contains(name)) {
            sceneNames.add(name);
            java.util.Collections.sort(sceneNames, String.CASE_INSENSITIVE_ORDER);
        }
        if (!sceneSelectorNames.isEmpty() && !sceneSelectorNames.contains(name)) {
            sceneSelectorNames.add(name);
        }
    }

    /**
     * The scene with this name (ignoring case), on v5 else the group of that name, else an unnamed
     * placeholder of the running protocol's type (hasSceneName() false) that is not in the model.
     */
    public ObsScene getScene(String name) {
        for (ObsScene scene : new ArrayList<>(scenes)) {
            if (scene.getSceneName().equalsIgnoreCase(name)) {
                return scene;
            }
        }
        if (isV5()) {
            // a group is addressed like a scene (its name is in the scene name lists)
            ObsSceneV5 group = findFilter(name);
            return group != null ? group : new ObsSceneV5();
        }
        return new SceneImpl();
    }

    /**
     * The scene to activate; apply() makes it the program scene, applyNow() the preview scene.
     */
    public ObsScene selectScene(String name) {
        return getScene(name);
    }

    /**
     * The first v5 scene item with this source name, or null.
     */
    public ObsSource findSource(String name) {
        for (ObsScene scene : new ArrayList<>(scenes)) {
            if (scene instanceof ObsSceneV5) {
                for (ObsSource source : ((ObsSceneV5) scene).getSources()) {
                    if (source.getName().equalsIgnoreCase(name)) {
                        return source;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The group of this name as a scene holding the group's items (looked up in the scene that
     * contains the group), or null.
     */
    public ObsSceneV5 findFilter(String groupName) {
        for (ObsScene scene : new ArrayList<>(scenes)) {
            if (scene instanceof ObsSceneV5) {
                ObsSceneV5 group = ((ObsSceneV5) scene).getGroup(groupName);
                if (group != null) {
                    return group;
                }
            }
        }
        return null;
    }

    public ObsAudioSource findAudioSource(String name) {
        for (ObsAudioSource source : new ArrayList<>(audioSources)) {
            if (source.getName().equalsIgnoreCase(name)) {
                return source;
            }
        }
        return null;
    }

    public ObsAudioSource getAudioSource(String name) {
        return findAudioSource(name);
    }

    /**
     * Commands for the source (input or scene) of this name.
     */
    public ObsSourceControl getSource(String name) {
        return new ObsSourceControl(name);
    }

    public ObsSourceControl getFilterSource(String name) {
        return getSource(name);
    }

    /**
     * OBS has no request to select a source, so only the choice is remembered.
     */
    public void selectSource(String name) {
        selectedSource = name;
    }

    String selectedSource = "";

    /**
     * The source choosers offer entries for the current program, preview and previous scene;
     * they stand for the scene named in the matching OBS state at the time of use.
     */
    public static String resolveSourceName(String name) {
        if (name == null) {
            return "";
        }
        if (name.equals(Messages.getString("OnSourceOutputToIconEvent.current_scene"))) {
            return VariableResolver.getInstance().get("STATE_ID_ON_OBS_SCENE_CHANGED");
        }
        if (name.equals(Messages.getString("OnSourceOutputToIconEvent.current_preview_scene"))) {
            return VariableResolver.getInstance().get("STATE_ID_ON_OBS_PREVIEW_SCENE_CHANGED");
        }
        if (name.equals(Messages.getString("OnSourceOutputToIconEvent.previous_scene"))) {
            return VariableResolver.getInstance().get("STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED");
        }
        return name;
    }

    // ---------------------------------------------------------------- commands

    public ProfileImpl selectProfile(String name) {
        return new ProfileImpl(name);
    }

    public SceneCollectionImpl setCurrentSceneCollection(String name) {
        return new SceneCollectionImpl(name);
    }

    public void setStudioMode(boolean enabled) {
        JSONObject data = new JSONObject();
        data.put("studioModeEnabled", enabled);
        command("SetStudioModeEnabled", data, new ObsRequest(enabled ? "EnableStudioMode" : "DisableStudioMode"));
    }

    public void toggleStudioMode() {
        if (isV5()) {
            setStudioMode(!studioMode);
        } else {
            queueCommand(new ObsRequest("ToggleStudioMode"));
        }
    }

    public void startStreaming() {
        command("StartStream", new JSONObject(), new ObsRequest("StartStreaming"));
    }

    public void stopStreaming() {
        command("StopStream", new JSONObject(), new ObsRequest("StopStreaming"));
    }

    public void setTransitionDuration(int duration) {
        JSONObject data = new JSONObject();
        data.put("transitionDuration", duration);
        ObsRequest request = new ObsRequest("SetTransitionDuration");
        request.putObject("duration", duration);
        command("SetCurrentSceneTransitionDuration", data, request);
    }

    /**
     * Saves a screenshot of the source (or scene) to the file in the given image format; with no
     * format it follows the file extension (png when there is none), quality is the compression
     * quality (-1 = default).
     */
    public void saveSourceScreenshot(String source, String file, String format, int quality) {
        source = resolveSourceName(source);
        int dot = file.lastIndexOf('.');
        if (format == null || format.isEmpty()) {
            format = dot >= 0 && dot < file.length() - 1 ? file.substring(dot + 1) : "png";
        }
        format = format.toLowerCase();
        JSONObject data = new JSONObject();
        data.put("sourceName", source);
        data.put("imageFormat", format);
        data.put("imageFilePath", file);
        data.put("imageCompressionQuality", quality);
        ObsRequest request = new ObsRequest("TakeSourceScreenshot");
        request.putString("sourceName", source);
        request.putString("embedPictureFormat", format);
        request.putString("saveToFilePath", file);
        request.putString("fileFormat", format);
        request.putObject("compressionQuality", quality);
        command("SaveSourceScreenshot", data, request);
    }
}
