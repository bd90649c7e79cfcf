/*
 * Holds one connected device's session over a TLS socket: a SingleConnection thread hands each
 * incoming message to a listener that answers pings, records resolution, upgrade flags and id
 * changes, and passes page, button, image and slider requests to worker objects. When the session
 * first enters state 3, a timer starts that closes it once no message has arrived for more than 21
 * seconds, and close tears down the socket, timer and LicenseManager registration a single time.
 * Navigation runs through refreshPage and sendPage, which choose a page, apply a one-extra-page
 * limit unless upgrade 1 is enabled, record history, send a loadPage message and post per-button
 * events. When the device reports a page as loaded, each button's conditional blocks are checked
 * against current states, matching action batches are started, and slider and plugin values are
 * pushed. startConnection must be called after construction to start the socket thread.
 */
package app.core.connection;

import app.actions.editor.AddIcon;
import app.touch.editor.ControlHandler;
import app.touch.editor.PluginVisualsChangeAction;
import app.touch.editor.SetIconFromUrlAction;
import app.actions.editor.UniversalTimeDynamicActionHandler;
import app.events.obs.AutoUpdaterEvent;
import app.events.obs.LogicEventStateAwareness;
import app.events.obs.OnButtonChangeEvent;
import app.events.obs.OnStateChangeEvent;
import app.actions.pages.setters.PageDataSetterAction;
import app.actions.sliders.types.Slider;
import app.actions.time.events.KelvinDynamicEvent;
import app.actions.time.events.SendUniversalTimeDynamicActionHandlerEvent;
import app.actions.time.types.KelvinBaseTime;
import app.core.device.DevicePlatform;
import app.core.connection.device.events.MainScreenResolutionEvent;
import app.core.connection.events.ConnectionsChangedEvent;
import app.core.device.events.SecurityCodeEvent;
import app.core.events.page.PageDynamicActionClearEvent;
import app.core.events.page.PageDynamicActionUpdaterEvent;
import app.core.events.page.PageDynamicActionUpdaterSendEvent;
import app.core.events.page.PageUpdateEvent;
import app.core.log.Logger;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.core.model3.DeviceInfo;
import app.core.model3.FlaggedText;
import app.core.model3.Position;
import app.core.model3.StringStore;
import app.core.pages.ClipboardManager;
import app.core.sliders.actions.SliderActionHandler;
import app.core.state.BuiltInStates;
import app.core.state.Channels;
import app.core.state.State;
import app.core.state.StateManager;
import app.core.text.AppPaths;
import app.core.text.PasteHost;
import app.core.action.BaseAction;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.events2.FileUtil;
import app.events2.ImageUtil;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.integrations.obs.events.ObsSourceToIconEvent;
import app.integrations.obs.events.SendObsSourceToIconEvent;
import app.obs.event.ObsFilterTrigger;
import app.obs.event.ObsSceneFilterEvent;
import app.obs.event.ObsSourceMuteTrigger;
import app.obs.event.ObsSourceToIcon;
import app.obs.event.ObsSourceVisibility;
import app.integrations.alvobex.actions.AlvoBexAlertsMuteAction;
import app.integrations.alvobex.actions.AlvoBexAlertsPauseAction;
import app.integrations.alvobex.actions.AlvoBexMediaRequestAction;
import app.integrations.alvobex.actions.AlvoBexMediaRequestMuteAction;
import app.integrations.alvobex.actions.AlvoBexMediaRequestPlayPauseAction;
import app.integrations.alvobex.actions.AlvoBexMediaRequestShowOnStreamAction;
import app.integrations.alvobex.actions.AlvoBexMediaRequestVideoAction;
import app.integrations.alvobex.actions.AlvoBexStateTrigger;
import app.integrations.photoshop.actions.PsChangeLayerLockedStateTrigger;
import app.integrations.photoshop.actions.PsChangeLayerVisibilityTrigger;
import app.integrations.photoshop.actions.PsSetBrushHardnessAction;
import app.integrations.photoshop.actions.PsSetBrushRadiusAction;
import app.integrations.photoshop.actions.PsToolAction;
import app.integrations.photoshop.actions.PsTrigger;
import app.nornetix.scene.OnSceneChange;
import app.nornetix.scene.OnSceneCollectionChange;
import app.events.xsplit.SceneChangeEvent;
import app.plugin.PluginEvent;
import app.plugin.PluginManager;
import app.plugin.PluginAction;
import app.upgrades.FeatureState;
import app.upgrades.handlers.UpgradeRequiredActionHandler;
import app.upgrades.handlers.UpgradeRequiredTouchIconHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.PatternSyntaxException;

import javax.net.ssl.SSLSocket;

import org.json.JSONObject;

/**
 * Instances are created per accepted socket; all network I/O goes through socketThread, and the
 * listener built in the constructor is the only path by which incoming data reaches the rest of
 * this class.
 */
public final class DeviceConnection {
    /**
     * Only read back by getConnectionType and printed as the protocol in logNewConnection.
     */
    private ConnectionType connectionType = ConnectionType.UNKNOWN;

    /**
     * Set to null by close; every sender checks for null, so messages sent after close are dropped
     * without error.
     */
    private SingleConnection socketThread;
    /**
     * Last state reported by the socket thread; onStateChanged compares against it to run the
     * entry logic for states 3, 993 and 0 only on a change.
     */
    int state = 0;

    private String deviceName = "";
    private String deviceId = "";
    private String deviceIp = "";
    private String actualIp = "";
    private DevicePlatform protocol = DevicePlatform.UNKNOWN;
    /**
     * Defaults to 1 until the handshake supplies the device's value.
     */
    private int connectionMode = 1;

    /**
     * 0 until the handshake or a close message; logNewConnection prints 1 as main and 2 as
     * secondary, and refreshPage and the handshake treat 1 specially.
     */
    int connectionRole = 0;
    /**
     * These defaults match the fallbacks used when a supplyResolution message omits a dimension.
     */
    private int deviceWidth = 1000;
    private int deviceHeight = 667;

    /**
     * Refreshed on every incoming message of any type, not only pings, so any traffic keeps the
     * session alive.
     */
    long lastPingTime = System.currentTimeMillis();

    /**
     * Cancelled and set to null in close, so the watchdog task stops with the connection.
     */
    Timer pingTimer = new Timer();

    /**
     * Path of the page the device is showing; refreshPage and sendPage move it forward through
     * navigateTo, and image sends use it as the page path.
     */
    String currentPage = "";
    /**
     * The one page path, other than "(main)" or "(Previous Page)" paths, that this device may show
     * while upgrade 1 is off; empty means no page has been recorded yet.
     */
    private String mainPage = "";
    /**
     * Navigation stack for this device; addPageHistory skips consecutive duplicates and
     * popPageHistory never empties it below one entry.
     */
    private ArrayList<String> pageHistory = new ArrayList<>();
    /**
     * Empty until applyUpgrades first runs, which seeds the six known feature ids; hasMainUpgrade
     * and sendImageByName read from it.
     */
    private HashMap<Integer, FeatureState> upgrades = new HashMap<>();

    /**
     * Shared by all connections and sent with priority in reply to every ping.
     */
    public static JSONObject pongMessage;

    /**
     * Built once with a timeout reason of 2 alongside pongMessage.
     */
    private static JSONObject closeMessage;

    static {
        // Static initialiser, so both message objects exist before any connection answers its
        // first ping.
        pongMessage = new JSONObject();
        pongMessage.put("type", "pong");

        closeMessage = new JSONObject();
        closeMessage.put("type", "close");
        closeMessage.put("msg", "Timeout");
        closeMessage.put("reason", 2);
    }

    /**
     * The connection is only wired here; nothing is read from the socket until startConnection
     * starts the thread.
     */
    public DeviceConnection(SSLSocket socket, ConnectionType connectionType) {
        this.connectionType = connectionType;
        // The check runs before socketThread is first assigned, so closing here only matters if a
        // thread is already attached.
        if (this.socketThread != null) {
            try {
                this.socketThread.close();
            } catch (Exception ex) {
                Logger.getInstance().logError("MultipleConnection", "Connection Thread still running, force killing it failed...");
            }
        }
        // All callbacks below run on the socket thread's side and reach this connection through
        // the enclosing instance.
        this.socketThread = new SingleConnection(socket, new ConnectionListener() {
            @Override
            public void onMessage(String msg) {
                // Stamping the time before parsing means even an unreadable message counts as a
                // sign of life for the ping watchdog.
                lastPingTime = System.currentTimeMillis();

                // Messages with a top-level "type" are control messages handled by the switch and
                // then dropped; unknown types fall through the switch and are ignored by the
                // return below.
                JSONObject potentialTypeObject = new JSONObject(msg);
                if (potentialTypeObject.has("type")) {
                    switch (potentialTypeObject.getString("type")) {
                        case "ping":
                            // Pong goes out with priority true so it is not held behind queued
                            // page or image traffic.
                            sendMessage(pongMessage.toString(), true);
                            break;
                        case "supplyResolution":
                            try {
                                JSONObject json = new JSONObject(msg);
                                // Missing fields fall back to 1000 by 667, the same values the
                                // fields start with.
                                int deviceWidth = json.optInt("deviceWidth", 1000);
                                int deviceHeight = json.optInt("deviceHeight", 667);
                                setResolution(deviceWidth, deviceHeight);
                            } catch (Exception e) {
                                Logger.getInstance().logError("MultipleConnection", "Could not read incoming message: " + e.getMessage());
                            }
                            break;
                        case "supplyUpgradeInfo":
                            try {
                                JSONObject json = new JSONObject(msg);
                                // Delegates to updateUpgradeInfo, which turns any of the six known
                                // keys missing from the message into false.
                                updateUpgradeInfo(json);
                            } catch (Exception e) {
                                Logger.getInstance().logError("MultipleConnection", "Could not read incoming message: " + e.getMessage());
                            }
                            break;
                        case "deviceIdUpdate":
                            try {
                                new JSONObject(msg);
                                String oldDeviceId = getDeviceId();
                                // If "value" is absent the current id is kept, so the log line
                                // then shows the same id on both sides.
                                setDeviceId(potentialTypeObject.optString("value", getDeviceId()));
                                Logger.getInstance().logInfo("MultipleConnection", "Updated device id: " +oldDeviceId + " -> " + getDeviceId());
                            } catch (Exception e) {
                                Logger.getInstance().logError("MultipleConnection", "Could not read incoming message: " + e.getMessage());
                            }
                            break;
                        case "close":
                            // The role is cleared first so the LicenseManager refresh triggered by
                            // setState inside resetConnection already sees this device as
                            // unassigned.
                            connectionRole = 0;
                            resetConnection("Received Close Call from client");
                            break;
                    }
                    return;
                }

                // Anything without a "type" key is treated as a device request and parsed into a
                // DeviceInfo whose type selects the handler below.
                DeviceInfo deviceInfo = DeviceInfo.parse(msg);
                DeviceConnection con = DeviceConnection.this;
                DeviceInfo deviceInfoFinal = deviceInfo;

                // With the security-code preference on, a message whose account type is a security
                // code is turned into a SecurityCodeEvent and goes no further.
                if (Pref.getInstance().isSecurityCodeEnabled()) {
                    String accountHash = deviceInfoFinal.getAccountType();
                    deviceInfoFinal.getDeviceName();

                    // check for security code request
                    if (AppPaths.isSecurityCode(deviceInfoFinal.getAccountType())) {
                        // The return stops this message from also being handled as a page, button
                        // or image request.
                        EventBus2.getBus().post(new SecurityCodeEvent(accountHash, deviceInfoFinal.getDeviceName()));
                        return;
                    }
                }

                // Type names are matched ignoring case, so "page" and "PAGE" are both routed to
                // refreshPage.
                if (deviceInfoFinal.getType().equalsIgnoreCase("PAGE")) {
                    con.refreshPage(deviceInfoFinal);
                } else if (deviceInfoFinal.getType().equalsIgnoreCase("BTN")) {
                } else if (deviceInfoFinal.getType().equalsIgnoreCase("BTNU")) {
                    JSONObject details = deviceInfoFinal.getDetails();

                    // Button updates, presses and slider moves each run on their own worker
                    // started here, so the message loop is not blocked by the action.
                    ButtonUpdateAction buttonUpdate = new ButtonUpdateAction(details, con);
                    buttonUpdate.start();
                } else if (deviceInfoFinal.getType().equalsIgnoreCase("BTND")) {
                    JSONObject details = deviceInfoFinal.getDetails();

                    ButtonPressAction buttonPress = new ButtonPressAction(details, con);
                    buttonPress.start();
                } else if (deviceInfoFinal.getType().equalsIgnoreCase("IMG")) {
                    JSONObject details = deviceInfoFinal.getDetails();
                    JSONObject parentJson = new JSONObject();
                    String imageName = details.getString("imageName");
                    // A blank or whitespace-only image name sends nothing; otherwise x and y
                    // default to 0 when absent.
                    if (!imageName.trim().isEmpty()) {
                        int x = details.optInt("x");
                        int y = details.optInt("y");

                        parentJson.put("COMMUNICATION_RESULT_IMAGE_NAME", imageName);

                        if (con != null) {
                            // sendImageByName resolves the name against the icons directory and
                            // may send both the plain and the "ia_" variant.
                            con.sendImageByName(x, y, imageName);
                        }
                    }
                } else if (deviceInfoFinal.getType().equalsIgnoreCase("SLI")) {
                    JSONObject details = deviceInfoFinal.getDetails();
                    // The slider handler gets the raw details and this connection so it can reply
                    // to the same device.
                    SliderActionHandler sliderAction = new SliderActionHandler(details, con);
                    sliderAction.start();
                } else if (deviceInfoFinal.getType().equalsIgnoreCase("EMPTY")) {
                }
            }

            @Override
            public void onStateChanged(int iState) {
                // Entry work runs only on a change, but setState at the end still runs for every
                // report and so refreshes LicenseManager each time.
                if (state != iState) {
                    // Entering state 3 starts the watchdog, schedules the first page send and
                    // announces the new connection.
                    if (iState == 3) {
                        lastPingTime = System.currentTimeMillis();
                        // First check after 10 s, then every 10 s; with the last message at t = 0,
                        // the checks at 10 s and 20 s pass and the one at 30 s closes, since 21000
                        // < 30000, so a silent device is dropped 21 to 31 s after its last
                        // message.
                        pingTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // two missed ping intervals plus one second of grace
                                if (lastPingTime + 10000L + 10000L + 1000L < System.currentTimeMillis()) {
                                    // 991 is recorded before close so LicenseManager sees that
                                    // state while the connection is removed.
                                    setState(991);
                                    Logger.getInstance().logInfo("MultipleConnection", "State Changed: Due to Ping Pong failed...");
                                    close();
                                }
                            }
                        }, 10000L, 10000L);

                        // The first page is sent 500 ms later, with LicenseManager updates paused
                        // around it; refreshPage(null) picks the start, device or default page.
                        WindowUtil.runDelayed(500, () -> {
                            LicenseManager.getInstance().pauseUpdates();

                            refreshPage(null);

                            LicenseManager.getInstance().resumeUpdates();
                        });
                        // Logged immediately, before the delayed page send, using the fields the
                        // handshake has already filled.
                        logNewConnection();
                        EventBus2.getBus().post(new ConnectionsChangedEvent());
                    } else if (iState == 993) {
                        Logger.getInstance().logInfo("MultipleConnection", "State Changed: Due to timeout");
                        close();
                    } else if (iState == 0) {
                        Logger.getInstance().logInfo("MultipleConnection", "Cleaning up connections...");
                        close();
                    }
                }
                // Stored after the branch, so during close the field still holds the previous
                // state.
                setState(iState);
            }

            @Override
            public void onHandshakeComplete(String deviceName,
                                            String deviceId,
                                            String deviceIp,
                                            DevicePlatform platform,
                                            int connectionMode,
                                            int connectionRole,
                                            int width,
                                            int height) {
                setDeviceName(deviceName);
                setDeviceId(deviceId);
                setDeviceIp(deviceIp);
                // The address the socket actually connected from is kept apart from the address
                // the device reported about itself.
                setActualIp(socket.getInetAddress().getHostAddress());
                setProtocol(platform);
                setConnectionMode(connectionMode);
                setConnectionRole(connectionRole);
                setResolution(width, height);

                // Only the main-role device publishes its screen size to the rest of the app.
                if(connectionRole == 1) {
                    EventBus2.getBus().post(new MainScreenResolutionEvent(width, height));
                }
            }

            @Override
            public void onUpgradesReceived(ArrayList<FlaggedText> flags) {
                System.err.println("updateUpgradeInfo - override");

                // Flags are applied to the map first so hasMainUpgrade already reflects them by
                // the time onMainUpgrade runs.
                applyUpgrades(flags);

                boolean hasMainUpgrade = false;
                // Each flag text must parse as an integer; if key 1 appears more than once, the
                // last entry decides.
                for (FlaggedText value : flags) {
                    int key = Integer.parseInt(value.getText());
                    if (key == 1) {
                        hasMainUpgrade = value.isFlagged();
                    }
                }

                if (hasMainUpgrade) {
                    LicenseManager.getInstance().onMainUpgrade();
                }

                // Posted whether or not upgrade 1 was found, so connection lists refresh on every
                // upgrade update.
                EventBus2.getBus().post(new ConnectionsChangedEvent());
            }

            @Override
            public void onPageLoaded() {
                // Evaluates the page the device was last sent, by currentPage, not a page named in
                // the callback.
                ActionContext actionContext = ClipboardManager.getInstance().getPage(currentPage);
                actionContext.getPath();
                // Cells are walked column by column, then row by row, and each cell is evaluated
                // on its own.
                for (int x = 0; x < actionContext.getColumnCount(); x++) {
                    for (int y = 0; y < actionContext.getRowCount(); y++) {
                        ButtonModel button = actionContext.getButton(x, y);
                        Position position = new Position(x, y);
                        DeviceConnection connection = DeviceConnection.this;
                        ActionContext context = actionContext;
                        ButtonModel buttonData = button;

                        boolean executeActions = false;
                        boolean hasDelayedAction = false;
                        ArrayList<BaseAction> delayedActions = new ArrayList<>();

                        // The same six classes are passed as the blocked list with every batch
                        // started for this page.
                        ArrayList<Class<?>> blockedActions = new ArrayList<>();
                        blockedActions.add(ControlHandler.class);
                        blockedActions.add(PluginVisualsChangeAction.class);
                        blockedActions.add(UpgradeRequiredActionHandler.class);
                        blockedActions.add(UpgradeRequiredTouchIconHandler.class);
                        blockedActions.add(SetIconFromUrlAction.class);
                        blockedActions.add(AddIcon.class);

                        // each event starts a new block; the actions after a matching event are run together
                        for (BaseAction event : buttonData.getEvents()) {
                            BaseAction genericEvent = event;

                            // An event entry closes the previous block: the condition flag is
                            // reset, and actions gathered for the last matching event are started
                            // before this event is checked.
                            if (genericEvent.isEventAction()) {
                                executeActions = false;

                                // Example: entries [E1 matches, A1, A2, E2 fails, A3, E3 matches,
                                // A4] start [A1, A2] here on reaching E2, skip A3, and leave [A4]
                                // for the start after the loop.
                                if (hasDelayedAction) {
                                    PasteHost pasteAction = new PasteHost(delayedActions,
                                                                          blockedActions,
                                                                          context.getName(),
                                                                          position.getKey(),
                                                                          buttonData.getId(),
                                                                          connection,
                                                                          context.getPath());
                                    pasteAction.start();

                                    hasDelayedAction = false;
                                    delayedActions = new ArrayList<>();
                                }
                            }

                            // The scene checks below all work the same way: the run flag is the
                            // state match XOR isNotEqual, so with isNotEqual true the actions run
                            // when the scene does not match.
                            if (genericEvent instanceof OnSceneChange) {
                                boolean sceneState = VariableResolver.getInstance().matchesState("STATE_ID_ON_NORNETIX_SCENE_CHANGED", ((OnSceneChange) genericEvent).getSceneName() , null);
                                boolean sceneWhen = ((OnSceneChange) genericEvent).isNotEqual();
                                // Equivalent to executeActions = sceneWhen != sceneState.
                                if ((sceneWhen && !sceneState) || (!sceneWhen && sceneState)) {
                                    executeActions = true;
                                } else {
                                    executeActions = false;
                                }
                            }
                            if (genericEvent instanceof OnSceneCollectionChange) {
                                boolean sceneCollectionState = VariableResolver.getInstance().matchesState("STATE_ID_ON_NORNETIX_SCENE_COLLECTION_CHANGED", ((OnSceneCollectionChange) genericEvent).getSceneCollection().getName(), null);
                                boolean sceneCollectionWhen = ((OnSceneCollectionChange) genericEvent).isNotEqual();
                                if ((sceneCollectionWhen && !sceneCollectionState) || (!sceneCollectionWhen && sceneCollectionState)) {
                                    executeActions = true;
                                } else {
                                    executeActions = false;
                                }
                            }
                            if (genericEvent instanceof SceneChangeEvent) {
                                boolean xSplitState = VariableResolver.getInstance().matchesState("STATE_ID_ON_XSPLIT_SCENE_CHANGED", ((SceneChangeEvent) genericEvent).getSceneName(), null);
                                boolean xSplitWhen = ((SceneChangeEvent) genericEvent).isNotEqual();
                                if ((xSplitWhen && !xSplitState) || (!xSplitWhen && xSplitState)) {
                                    executeActions = true;
                                } else {
                                    executeActions = false;
                                }
                            }
                            // Only four state ids are recognised; any other id leaves the flag
                            // false, so its block never runs at page load.
                            if (genericEvent instanceof OnStateChangeEvent) {
                                executeActions = false;
                                String changedStateId = ((OnStateChangeEvent) genericEvent).getStateId();
                                boolean whenTrue = ((OnStateChangeEvent) genericEvent).getIsNotEqual();

                                // State ids are matched ignoring case; each branch then checks the
                                // matching state value with the same XOR rule as the scene events.
                                if (changedStateId.equalsIgnoreCase("STATE_ID_ON_OBS_RECORDING_STATE")) {
                                    boolean obsState = VariableResolver.getInstance().matchesState("STATE_ID_ON_OBS_RECORDING_STATE", ((OnStateChangeEvent) genericEvent).getState(), null);
                                    if ((whenTrue && !obsState) || (!whenTrue && obsState)) {
                                        executeActions = true;
                                    } else {
                                        executeActions = false;
                                    }
                                } else if (changedStateId.equalsIgnoreCase("STATE_ID_ON_OBS_STREAMING_STATE")) {
                                    boolean obsState = VariableResolver.getInstance().matchesState("STATE_ID_ON_OBS_STREAMING_STATE", ((OnStateChangeEvent) genericEvent).getState(), null);
                                    if ((whenTrue && !obsState) || (!whenTrue && obsState)) {
                                        executeActions = true;
                                    } else {
                                        executeActions = false;
                                    }
                                } else if (changedStateId.equalsIgnoreCase("STATE_ID_ON_OBS_SCENE_CHANGED")) {
                                    boolean obsState = VariableResolver.getInstance().matchesState("STATE_ID_ON_OBS_SCENE_CHANGED", ((OnStateChangeEvent) genericEvent).getState(), null);
                                    if ((whenTrue && !obsState) || (!whenTrue && obsState)) {
                                        executeActions = true;
                                    } else {
                                        executeActions = false;
                                    }
                                } else if (changedStateId.equalsIgnoreCase("STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED")) {
                                    boolean obsState = VariableResolver.getInstance().matchesState("STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED", ((OnStateChangeEvent) genericEvent).getState(), null);
                                    if ((whenTrue && !obsState) || (!whenTrue && obsState)) {
                                        executeActions = true;
                                    } else {
                                        executeActions = false;
                                    }
                                }
                            }
                            // The state id is the fixed prefix plus the source name, and the block
                            // runs when the stored value equals "visible" or "invisible" as the
                            // trigger asks.
                            if (genericEvent instanceof ObsSourceVisibility) {
                                String sourceName = "STATE_ID_OBS_PREFIX" + ((ObsSourceVisibility) genericEvent).getSourceName();
                                String sourceValueString = ((ObsSourceVisibility) genericEvent).isVisible()?"visible":"invisible";
                                executeActions = VariableResolver.getInstance().matchesState(sourceName, sourceValueString, null);
                            }
                            // Runs only when the stored value is the muted constant and the
                            // trigger wants muted, or the unmuted constant and it wants unmuted; a
                            // missing state or any other value leaves it false.
                            if (genericEvent instanceof ObsSourceMuteTrigger) {
                                executeActions = false;
                                String stateId = Channels.OBS_SOURCE_MUTE.prefix + ((ObsSourceMuteTrigger) genericEvent).getSourceName();
                                if (stateId != null) {
                                    State state = StateManager.getInstance().getState(stateId);
                                    if (state != null) {
                                        String value = (String) state.getValue();
                                        if ((value.equalsIgnoreCase(Channels.MUTED_STATE) && ((ObsSourceMuteTrigger) genericEvent).isMuted())) {
                                            executeActions = true;
                                        } else if ((value.equalsIgnoreCase(Channels.UNMUTED_STATE) && !((ObsSourceMuteTrigger) genericEvent).isMuted())) {
                                            executeActions = true;
                                        } else {
                                            executeActions = false;
                                        }
                                    }
                                }
                            }
                            // Compares the stored value of this very button, by page name,
                            // position and id, with the state the event expects.
                            if(genericEvent instanceof  OnButtonChangeEvent){
                                executeActions = VariableResolver.getInstance().getButtonValue(context.getName(), position, buttonData.getId()) == ((OnButtonChangeEvent) genericEvent).getState();
                            }
                            // Both trigger families are decided by the static matchesState further
                            // down, which is shared with other callers.
                            if (genericEvent instanceof AlvoBexStateTrigger || genericEvent instanceof PsTrigger) {
                                executeActions = matchesState(genericEvent);
                            }
                            // A null or blank state id, or a state not found, leaves the block
                            // off.
                            if(genericEvent instanceof LogicEventStateAwareness){
                                executeActions = false;
                                if(((LogicEventStateAwareness) genericEvent).getStateId() != null && !((LogicEventStateAwareness) genericEvent).getStateId().trim().isEmpty()){
                                    State currentState = StateManager.getInstance().getState(((LogicEventStateAwareness) genericEvent).getStateId());
                                    if(currentState != null){
                                        String value = (String) currentState.getValue();
                                        String eventValue = ((LogicEventStateAwareness) genericEvent).getState();

                                        // Only custom, plugin and audio-source states use the
                                        // compare option; every other state is an equality test
                                        // ignoring case.
                                        if(((LogicEventStateAwareness) genericEvent).isCustomState() || ((LogicEventStateAwareness) genericEvent).isPluginState() || ((LogicEventStateAwareness) genericEvent).isAudioSource()){

                                            String actualValue = value;
                                            String givenValue = eventValue;

                                            // An option outside 0 to 8 matches no case and leaves
                                            // the flag false.
                                            switch (((LogicEventStateAwareness) genericEvent).getCompareOption()){
                                                case 0: // equals
                                                    executeActions = value.equalsIgnoreCase(((LogicEventStateAwareness) genericEvent).getState());
                                                    break;
                                                case 1: // not equals
                                                    executeActions = !value.equalsIgnoreCase(((LogicEventStateAwareness) genericEvent).getState());
                                                    break;
                                                // Both values are parsed as doubles; example: state
                                                // "12.5" against event "10" gives 12.5 > 10, true,
                                                // while a non-number on either side leaves the flag
                                                // false.
                                                case 2: // greater than
                                                    try {
                                                        double valueEvent = Double.parseDouble(givenValue);
                                                        double valueCurrent = Double.parseDouble(actualValue);
                                                        executeActions = valueCurrent > valueEvent;
                                                    }catch (NumberFormatException ex){
                                                        // ignore exception for NumberFormatException -> if value is not a number
                                                    }
                                                    break;
                                                case 3: // lower than
                                                    try {
                                                        double valueEvent = Double.parseDouble(givenValue);
                                                        double valueCurrent = Double.parseDouble(actualValue);
                                                        executeActions = valueCurrent < valueEvent;
                                                    }catch (NumberFormatException ex){
                                                        // ignore exception for NumberFormatException -> if value is not a number
                                                    }
                                                    break;
                                                // Options 4 to 7 are case-sensitive, unlike options
                                                // 0 and 1, which ignore case.
                                                case 4: // contains
                                                    executeActions = value.contains( ((LogicEventStateAwareness) genericEvent).getState());
                                                    break;
                                                case 5: // does not contain
                                                    executeActions = !value.contains( ((LogicEventStateAwareness) genericEvent).getState());
                                                    break;
                                                case 6: // starts with
                                                    executeActions = value.startsWith( ((LogicEventStateAwareness) genericEvent).getState());
                                                    break;
                                                case 7: // ends with
                                                    executeActions = value.endsWith( ((LogicEventStateAwareness) genericEvent).getState());
                                                    break;
                                                // String.matches must match the whole value, so
                                                // pattern "ab" does not match "abc"; a pattern that
                                                // fails to compile leaves the flag false.
                                                case 8: // matches regular expression
                                                    try {
                                                        executeActions = value.matches( ((LogicEventStateAwareness) genericEvent).getState());
                                                    }catch (PatternSyntaxException ex){
                                                        // not a valid pattern -> no match
                                                    }
                                                    break;
                                            }
                                        }else {
                                            executeActions = value.equalsIgnoreCase(((LogicEventStateAwareness) genericEvent).getState());
                                        }
                                    }
                                }
                            }
                            // The state id joins the prefix, the source name and the filter name
                            // with no separator, and the trigger's matches decides against the
                            // stored value.
                            if(genericEvent instanceof ObsFilterTrigger){
                                executeActions = false;
                                String sourceName = Channels.OBS_FILTER.prefix + ((ObsFilterTrigger) genericEvent).getSourceName() + ((ObsFilterTrigger) genericEvent).getFilterName();
                                if (StateManager.getInstance().getState(sourceName) != null) {
                                    String actualFilter = (String)StateManager.getInstance().getState(sourceName).getValue();
                                    if(actualFilter != null){
                                        executeActions = ((ObsFilterTrigger) genericEvent).matches(sourceName, actualFilter);
                                    }
                                }
                            }
                            if(genericEvent instanceof ObsSceneFilterEvent){
                                executeActions = false;
                                String sourceName = Channels.OBS_FILTER.prefix + ((ObsSceneFilterEvent) genericEvent).getSceneName() + ((ObsSceneFilterEvent) genericEvent).getFilterName();
                                if (StateManager.getInstance().getState(sourceName) != null) {
                                    String actualFilter = (String)StateManager.getInstance().getState(sourceName).getValue();
                                    if(actualFilter != null){
                                        executeActions = ((ObsSceneFilterEvent) genericEvent).matches(sourceName, actualFilter);
                                    }
                                }
                            }
                            // With plugins disabled the block never runs at page load, whatever
                            // the plugin state holds.
                            if(genericEvent instanceof PluginEvent){
                                executeActions = false;

                                // The plugin state value is compared with the event's value
                                // ignoring case; a null event value leaves the flag false.
                                if(LicenseManager.getInstance().isPluginsEnabled()){
                                    State pluginState = StateManager.getInstance().getState(((PluginEvent) genericEvent).getValueStateId());
                                    if (pluginState != null) {
                                        String pluginValue = (String) pluginState.getValue();

                                        if (genericEvent != null && ((PluginEvent) genericEvent).getValue() != null) {
                                                executeActions = ((PluginEvent) genericEvent).getValue().equalsIgnoreCase(pluginValue);
                                        }
                                    }
                                }
                            }

                            // Event entries themselves are never queued; only plain actions that
                            // follow a matching event are collected.
                            if (executeActions == true) {
                                if (genericEvent.isEventAction()) {
                                } else {
                                    hasDelayedAction = true;
                                    delayedActions.add(genericEvent);
                                }
                            }
                        }

                        // Starts the batch left open by the last matching event, as no further
                        // event entry came to close it.
                        if (hasDelayedAction) {
                            PasteHost pasteAction = new PasteHost(delayedActions,
                                                                  blockedActions,
                                                                  context.getName(),
                                                                  position.getKey(),
                                                                  buttonData.getId(),
                                                                  connection,
                                                                  context.getPath());
                            pasteAction.start();

                            hasDelayedAction = false;
                            delayedActions = new ArrayList<>();
                        }
                    }
                }

                // Second pass over the grid, run after every cell's condition batches have been
                // started: it sends current values for sliders and plugin connectors.
                for (int x = 0; x < actionContext.getColumnCount(); x++) {
                    for (int y = 0; y < actionContext.getRowCount(); y++) {
                        ButtonModel button = actionContext.getButton(x, y);

                        for (BaseAction event : button.getConnectors()) {
                            StateManager stateManager = StateManager.getInstance();
                            DeviceConnection connection = DeviceConnection.this;
                            BaseAction baseAction = event;

                            // Sliders are keyed by their id, plugin connectors by their subtitle,
                            // and the stored number for that key is what gets sent.
                            if (baseAction instanceof Slider) {
                                String name = ((Slider) baseAction).getId();
                                // The stored number is scaled by 0.01 and truncated: 7550 becomes
                                // 75, -50 becomes 0 and is still sent, while -100 becomes -1 and
                                // is skipped.
                                int valueStored = (int) (stateManager.getNumericValue(name) * 0.01f);
                                System.out.println("stored val: " + valueStored);
                                if (valueStored >= 0) {
                                    if (connection == null) {
                                        DeviceConnection main = LicenseManager.getInstance().getMainConnection();
                                        if (main != null) {
                                            main.sendValue(name, valueStored);
                                        } else {
                                            Logger.getInstance().logError("MultipleConnection", "No Main connection found, cannot send slider information...");
                                        }
                                    } else {
                                        connection.sendValue(name, valueStored);
                                    }
                                }
                                // The continue keeps an object that is both a Slider and a
                                // PluginAction from sending twice.
                                continue;
                            }
                            // Same scaling and negative check as the slider branch, keyed by the
                            // subtitle.
                            if (baseAction instanceof PluginAction) {
                                String name = ((PluginAction) baseAction).getSubtitle();
                                int valueStored = (int) (stateManager.getNumericValue(name) * 0.01f);
                                System.out.println("stored val: " + valueStored + " | " + name);
                                if (valueStored >= 0) {
                                    if (connection == null) {
                                        DeviceConnection main = LicenseManager.getInstance().getMainConnection();
                                        if (main != null) {
                                            main.sendValue(name, valueStored);
                                        } else {
                                            Logger.getInstance().logError("MultipleConnection", "No Main connection found, cannot send slider information...");
                                        }
                                    } else {
                                        connection.sendValue(name, valueStored);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onDeeplink(String deeplink) {
                // The deeplink is used directly as the page key; an unknown page only logs, and
                // the device keeps what it has.
                ActionContext actionContext = ClipboardManager.getInstance().getPage(deeplink);

                if (actionContext == null) {
                    Logger.getInstance().logInfo("Pages", "Connection was opened with a deeplink but the provided Page does not exist. Please ensure the path is correct.");
                } else {
                    System.err.println("Sending page: " + actionContext.getName());
                    // sendPage applies the same page limit and history handling as any other
                    // navigation.
                    sendPage(actionContext);
                }
            }
        });
    }

    /**
     * Logs the old state before setState overwrites it, then sets state 0 and closes.
     */
    protected void resetConnection(String closeReason) {
        Logger.getInstance().logInfo("MultipleConnection", "State Changed: " + this.state + " -> 0 (" + closeReason + ")");

        this.setState(0);
        close();
    }

    protected synchronized void close() {
        // close may run twice (state 0 and reset); the second call finds nothing left to close
        if (this.socketThread == null) {
            return;
        }
        // The connection is removed from LicenseManager before the socket closes, and the nulls
        // after it make any later call return at the guard above.
        LicenseManager.getInstance().removeConnection(this);
        this.socketThread.close();

        this.socketThread = null;

        this.pingTimer.cancel();
        this.pingTimer = null;
    }

    /**
     * Stored as given; no bounds are applied.
     */
    protected void setResolution(int width, int height) {
        this.deviceWidth = width;
        this.deviceHeight = height;
    }

    /**
     * Uses the fields filled by the handshake, so it gives blank values if called before it.
     */
    protected void logNewConnection() {
        // The run of spaces indents each continuation line so the fields line up in the log
        // output.
        String prefix = "                                            ";
        StringBuilder str = new StringBuilder("New Device Connected!\n" + prefix + "Type:         ");
        String headerString = "Uninitialised";
        // Any role other than 1 or 2, including 0, prints "Uninitialised".
        switch(this.connectionRole) {
            case 1:
                headerString =  "Main Connection";
                break;
            case 2:
                headerString =  "Secondary Connection";
                break;
        }
        str.append(headerString + "\n");
        str.append(prefix + "Device Id:    " + this.deviceId + "\n");
        str.append(prefix + "Device Name:  " + this.deviceName + "\n");
        str.append(prefix + "Device ip:    " + this.deviceIp + "\n");
        str.append(prefix + "Actual ip:    " + this.actualIp + "\n");
        str.append(prefix + "Protocol:     " + this.connectionType.toString());
        Logger.getInstance().logInfo("MultipleConnection", str.toString());
    }

    /**
     * A message without "upgrades" changes nothing and does not seed the map.
     */
    protected void updateUpgradeInfo(JSONObject json) {
        System.err.println("updateUpgradeInfo - json");
        if(json.has("upgrades")) {
            JSONObject upgradeJSON = json.getJSONObject("upgrades");

            ArrayList<FlaggedText> flags = new ArrayList<>();
            // Exactly these six keys are read and each absent key counts as false, so a message
            // that omits a key turns that feature off.
            flags.add(new FlaggedText("1", upgradeJSON.optBoolean("1", false)));
            flags.add(new FlaggedText("101", upgradeJSON.optBoolean("101", false)));
            flags.add(new FlaggedText("201", upgradeJSON.optBoolean("201", false)));
            flags.add(new FlaggedText("501", upgradeJSON.optBoolean("501", false)));
            flags.add(new FlaggedText("601", upgradeJSON.optBoolean("601", false)));
            flags.add(new FlaggedText("701", upgradeJSON.optBoolean("701", false)));

            applyUpgrades(flags);
        }
    }

    /**
     * Takes flags as integer-text and enabled pairs; flags for ids not in the map are ignored.
     */
    protected void applyUpgrades(ArrayList<FlaggedText> flags) {
        System.err.println("updateUpgradeInfo - list");
        // The first call seeds the six known ids, so later calls only toggle existing FeatureState
        // objects; null flags just seed.
        if (this.upgrades.size() <= 0) {
            this.upgrades.put(1, new FeatureState(1));
            this.upgrades.put(101, new FeatureState(101));
            this.upgrades.put(201, new FeatureState(201));
            this.upgrades.put(601, new FeatureState(601));
            this.upgrades.put(501, new FeatureState(501));
            this.upgrades.put(701, new FeatureState(701));
        }

        if (flags != null) {
            for (FlaggedText value : flags) {
                // Example: flag ("101", true) finds the entry for 101 and enables it; a
                // non-numeric text makes parseInt throw.
                int key = Integer.parseInt(value.getText());
                FeatureState feature = this.upgrades.get(key);
                if (feature != null) {
                    feature.setEnabled(value.isFlagged());
                }
            }
        }
    }

    /**
     * The priority flag is passed through to SingleConnection.send; only the pong reply in this
     * class uses true.
     */
    public void sendMessage(String message, boolean priority) {
        if (socketThread != null) {
            socketThread.send(message, priority);
        }
    }

    /**
     * Hands the string to the socket thread's sendRaw instead of send, with no priority flag.
     */
    public void sendText(String message) {
        if (this.socketThread != null) {
            this.socketThread.sendRaw(message);
        }
    }

    /**
     * Must run once after construction to start the thread.
     */
    public void startConnection() {
        this.socketThread.start();
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public int getConnectionRole() {
        return connectionRole;
    }

    public void setConnectionRole(int connectionRole) {
        this.connectionRole = connectionRole;
    }

    public String getActualIp() {
        return actualIp;
    }

    public void setActualIp(String actualIp) {
        this.actualIp = actualIp;
    }

    public DevicePlatform getProtocol() {
        return protocol;
    }

    public void setProtocol(DevicePlatform protocol) {
        this.protocol = protocol;
    }

    public void setConnectionMode(int connectionMode){
        this.connectionMode = connectionMode;
    }

    public int getState() {
        return state;
    }

    /**
     * Every call refreshes the LicenseManager connection list, even when the state is unchanged.
     */
    public void setState(int state) {
        this.state = state;

        LicenseManager.getInstance().refreshConnections();
    }

    public int getDeviceWidth() {
        return deviceWidth;
    }

    public int getDeviceHeight() {
        return deviceHeight;
    }

    /**
     * A null info, or one whose pageId is missing or "getCurrentPage", re-sends the current page,
     * or picks a default when there is none.
     */
    public void refreshPage(DeviceInfo info) {
        // Kept so every refusal or failure below can restore the page the device still shows.
        String previousPage = this.currentPage;
        if (info != null && info.getDetails().has("pageId") && !info.getDetails().getString("pageId").equalsIgnoreCase("getCurrentPage")) {
            this.currentPage = info.getDetails().getString("pageId");
        }
        // Fallback order for a blank page: start page from preferences for the main role, then the
        // page mapped to the device id, then to the device name, then the app default.
        if (currentPage == null || currentPage.isBlank()) {
            if (connectionRole == 1) {
                this.currentPage = Pref.getInstance().getStartPage();
            }

            if (this.currentPage == null || this.currentPage.isBlank()) {
                this.currentPage = LicenseManager.getInstance().getPageForDevice(deviceId);
                if (currentPage == null || this.currentPage.isBlank()) {
                    this.currentPage = LicenseManager.getInstance().getPageForDevice(deviceName);
                }

                // fallback to main page
                if (this.currentPage == null || this.currentPage.isBlank()) {
                    // Reaching the default reports the configured start page as missing, even when
                    // it was not consulted because the role is not main.
                    this.currentPage = AppPaths.defaultPage;

                    VariableResolver.getInstance().reportMissingPage(Pref.getInstance().getStartPage());
                }
            }
        }

        Logger.getInstance().logWarning("Pages", "Refreshing to " + this.currentPage + " on device " + this.deviceIp + " -> " + this.toString());
        // The chosen value is looked up as a page key; the check below compares against the
        // resolved page's path.
        ActionContext actionContextByFileName = ClipboardManager.getInstance().getPage(this.currentPage);
        if (actionContextByFileName != null) {
            // Without upgrade 1, once mainPage is set, any other path is refused unless the page
            // is named "(main)"; example: mainPage "A", request "B" named "B" is refused, while a
            // page named "(main)" loads.
            if (!hasMainUpgrade() && this.mainPage != null && !this.mainPage.isBlank() && !this.mainPage.equalsIgnoreCase(actionContextByFileName.getPath())) {
                if(!actionContextByFileName.getName().equalsIgnoreCase("(main)")) {
                    Logger.getInstance().logError("Page Navigation", "Not allowed to switch to page " + actionContextByFileName.getName() + ". Your free pages are already in use. Maximum of 2 pages (including (main)) are accessible in the free base version of Button Board.");
                    // the device keeps showing the page it had
                    this.currentPage = previousPage;
                    return;
                }
            }
            // The history records the requested key before currentPage is rolled back for
            // navigateTo.
            addPageHistory(this.currentPage);
            // Paths containing "(main)" or "(Previous Page)" never become mainPage, so visiting
            // them does not use up the allowed page.
            if (!actionContextByFileName.getPath().contains("(main)")) {
                if (!actionContextByFileName.getPath().contains("(Previous Page)")) {
                    this.mainPage = actionContextByFileName.getPath();
                }
            }

            // navigateTo compares with the page the device had, to tell a page change
            this.currentPage = previousPage;
            // Because currentPage holds the old page here, navigateTo sees a real change and posts
            // page data only when the page actually differs.
            navigateTo(actionContextByFileName.getPath());
            Logger.getInstance().logInfo("MultipleConnection", "Refreshing Page on mobile (" + this.deviceIp + ")...");
            JSONObject json = new JSONObject();
            json.put("type", "loadPage");
            json.put("pageJson", actionContextByFileName.getJson());
            // Sent without priority, so it queues behind earlier normal traffic.
            sendMessage(json.toString(), false);

            // The plugin manager and the per-button events are both told about the page after the
            // loadPage message has been queued.
            PluginManager.getInstance().setActivePage(actionContextByFileName.getPath());
            postPageElements(actionContextByFileName);
        } else {
            Logger.getInstance().logError("MultipleConnection", "Could not send page back, it does not exist. - " + this.currentPage);
            this.currentPage = previousPage;
        }
    }

    /**
     * Walks every cell to post its updater, icon and time events and to send connector values,
     * then posts three send events once for the whole page.
     */
    private void postPageElements(ActionContext page) {
        for (int x = 0; x < page.getColumnCount(); x++) {
            for (int y = 0; y < page.getRowCount(); y++) {
                ButtonModel button = page.getButton(x, y);

                for (BaseAction event : button.getEvents()) {
                    BaseAction baseEvent = event;
                    // A non-empty updater text posts an update for the cell; an empty one posts a
                    // clear for that cell instead.
                    if (baseEvent instanceof AutoUpdaterEvent) {
                        AutoUpdaterEvent dynamicEvent = (AutoUpdaterEvent) baseEvent;
                        if (!dynamicEvent.getText().isEmpty()) {
                            EventBus2.getBus().post(new PageDynamicActionUpdaterEvent(x, y, dynamicEvent.getText(), page.getPath()));
                        } else {
                            EventBus2.getBus().post(new PageDynamicActionClearEvent(x, y, page.getPath()));
                        }
                    } else if (baseEvent instanceof ObsSourceToIcon) {
                        EventBus2.getBus().post(new ObsSourceToIconEvent(x, y, ((ObsSourceToIcon) baseEvent).getSourceName(), ((ObsSourceToIcon) baseEvent).getOnIcon(), ((ObsSourceToIcon) baseEvent).getOffIcon(), page.getPath()));
                    } else if (baseEvent instanceof KelvinBaseTime) {
                        EventBus2.getBus().post(new KelvinDynamicEvent(page.getPath(), ((KelvinBaseTime) baseEvent).getTimeFormat()));
                    } else if (baseEvent instanceof UniversalTimeDynamicActionHandler) {
                        EventBus2.getBus().post(new KelvinDynamicEvent(page.getPath(), ((UniversalTimeDynamicActionHandler) baseEvent).getTimeFormat()));
                        ((UniversalTimeDynamicActionHandler) baseEvent).update(page, x, y);
                    }
                }

                // Connector values are sent here unscaled, keyed by subtitle, unlike the 0.01
                // scaling in the page-loaded pass.
                for (BaseAction connector : button.getConnectors()) {
                    String connectorId = connector.getSubtitle();
                    sendValue(connectorId, StateManager.getInstance().getNumericValue(connectorId));
                }
            }
        }

        // Posted once, after every per-cell event for the page has been posted.
        EventBus2.getBus().post(new PageDynamicActionUpdaterSendEvent());
        EventBus2.getBus().post(new SendObsSourceToIconEvent());
        EventBus2.getBus().post(new SendUniversalTimeDynamicActionHandlerEvent());
    }

    /**
     * Builds a "cval" message with the id and a double value and sends it without priority.
     */
    public void sendValue(String id, double value) {
        JSONObject json = new JSONObject();
        json.put("type", "cval");
        json.put("id", id);
        json.put("val", value);

        sendMessage(json.toString(), false);
    }

    /**
     * Example: history [A, B] with page B stays [A, B]; with page A it becomes [A, B, A], since
     * only the last entry is compared.
     */
    private void addPageHistory(String page) {
        if (this.pageHistory.size() > 0 && this.pageHistory.get(this.pageHistory.size() - 1).equals(page)) {
            return;
        }
        this.pageHistory.add(page);
    }

    /**
     * Drops the current entry and returns the one below it: [A, B, C] becomes [A, B] and returns
     * B; with one or no entries it returns null and leaves the list unchanged.
     */
    public String popPageHistory() {
        if (this.pageHistory.size() > 1) {
            this.pageHistory.remove(this.pageHistory.size() - 1);
            return this.pageHistory.get(this.pageHistory.size() - 1);
        }
        return null;
    }

    public String getCurrentPage() {
        return this.currentPage;
    }

    /**
     * Updates currentPage on every call, but posts page data only when the path differs ignoring
     * case.
     */
    public void navigateTo(String pagePath) {
        Logger.getInstance().logWarning("Pages", "Navigating to " + pagePath + " on device " + this.deviceIp);
        boolean changed = !pagePath.equalsIgnoreCase(this.currentPage);
        this.currentPage = pagePath;
        if (changed) {
            PageDataSetterAction pageDataSetterAction = new PageDataSetterAction(this.currentPage);
            StringStore stringData = new StringStore();
            // Takes the text after the last separator and removes ".tml": "pages/Home.tml" gives
            // "Home", and a path with no separator keeps the whole string.
            String actual_page_name = this.currentPage.substring(this.currentPage.lastIndexOf(File.separator) + 1).replace(".tml", "");
            stringData.put(BuiltInStates.PAGE_NAME.id, actual_page_name);
            stringData.put(BuiltInStates.PAGE_PATH.id, this.currentPage);
            stringData.put(BuiltInStates.DEVICE_ID.id, this.deviceId);
            pageDataSetterAction.setData(stringData);
            EventBus2.getBus().post(pageDataSetterAction);
        }
    }

    /**
     * A null page only logs; otherwise the same page limit as refreshPage applies, but a refusal
     * returns without touching currentPage.
     */
    public void sendPage(ActionContext actionContext) {
        if (actionContext != null) {
            if(!hasMainUpgrade() && this.mainPage != null && !this.mainPage.isBlank() && !this.mainPage.equalsIgnoreCase(actionContext.getPath())){
                    if(!actionContext.getName().equalsIgnoreCase("(main)")) {
                        Logger.getInstance().logError("Page Navigation", "Not allowed to switch to page " + actionContext.getName() + ". Your free pages are already in use. Maximum of 2 pages (including (main)) are accessible in the free base version of Button Board.");
                        return;
                    }
            }
            // Same rule as refreshPage: "(main)" and "(Previous Page)" paths never become
            // mainPage.
            if(!actionContext.getPath().contains("(main)")) {
                if(!actionContext.getPath().contains("(Previous Page)")) {
                    this.mainPage = actionContext.getPath();
                }
            }
            // Here navigation comes first and history second, so the history receives the new
            // currentPage.
            navigateTo(actionContext.getPath());
            addPageHistory(this.currentPage);
            Logger.getInstance().logInfo("MultipleConnection", "Sending page data to mobile (" + this.deviceIp + ") for Page " + actionContext.getName());
            JSONObject json = new JSONObject();
            json.put("type", "loadPage");
            json.put("pageJson", actionContext.getJson());
            sendMessage(json.toString(), false);

            PluginManager.getInstance().setActivePage(actionContext.getPath());
            postPageElements(actionContext);
        } else {
            Logger.getInstance().logError("MultipleConnection", "Could not send page back, it does not exist. - " + this.currentPage);
        }
    }

    /**
     * Whether the state an SE.Live or Photoshop "when" block watches has the value the block names now:
     * the page-load check, and their calculate on a change of that state.
     */
    public static boolean matchesState(BaseAction genericEvent) {
        // The checks are independent ifs rather than an else-if chain, so the last block whose
        // type matches decides the result; an unmatched type or a missing state gives false.
        boolean executeActions = false;
        if(genericEvent instanceof AlvoBexAlertsMuteAction){
            executeActions = false;
            State state = StateManager.getInstance().getState("com.melnolor.alvobex.alerts-mute");
            if (state != null) {
                int action = (int) ((AlvoBexAlertsMuteAction) genericEvent).getData("kO");
                // The option is 1 when the state reads "on", in any case, and 2 otherwise;
                // example: state "on" with kO 1 gives true, and state "off" with kO 1 gives false.
                executeActions = action == (((String) state.getValue()).equalsIgnoreCase("on") ? 1 : 2);
            }
        }
        if(genericEvent instanceof AlvoBexMediaRequestAction){
            executeActions = false;
            State state = StateManager.getInstance().getState("com.melnolor.alvobex.media-request");
            if (state != null) {
                int action = (int) ((AlvoBexMediaRequestAction) genericEvent).getData("kO");
                executeActions = action == (((String) state.getValue()).equalsIgnoreCase("on") ? 1 : 2);
            }
        }
        if(genericEvent instanceof AlvoBexAlertsPauseAction){
            executeActions = false;
            State state = StateManager.getInstance().getState("com.melnolor.alvobex.alerts-pause");
            if (state != null) {
                int action = (int) ((AlvoBexAlertsPauseAction) genericEvent).getData("kO");
                executeActions = action == (((String) state.getValue()).equalsIgnoreCase("on") ? 1 : 2);
            }
        }
        if(genericEvent instanceof AlvoBexMediaRequestMuteAction){
            executeActions = false;
            State state = StateManager.getInstance().getState("com.melnolor.alvobex.media-request-mute");
            if (state != null) {
                int action = (int) ((AlvoBexMediaRequestMuteAction) genericEvent).getData("kO");
                executeActions = action == (((String) state.getValue()).equalsIgnoreCase("on") ? 1 : 2);
            }
        }
        if(genericEvent instanceof AlvoBexMediaRequestShowOnStreamAction){
            executeActions = false;
            State state = StateManager.getInstance().getState("com.melnolor.alvobex.media-request-show-on-stream");
            if (state != null) {
                int action = (int) ((AlvoBexMediaRequestShowOnStreamAction) genericEvent).getData("kO");
                // This block and the next invert the mapping: "on" expects option 2, and any other
                // value expects 1.
                executeActions = action == (((String) state.getValue()).equalsIgnoreCase("on") ? 2 : 1);
            }
        }
        if(genericEvent instanceof AlvoBexMediaRequestVideoAction){
            executeActions = false;
            State state = StateManager.getInstance().getState("com.melnolor.alvobex.media-request-video");
            if (state != null) {
                int action = (int) ((AlvoBexMediaRequestVideoAction) genericEvent).getData("kO");
                executeActions = action == (((String) state.getValue()).equalsIgnoreCase("on") ? 2 : 1);
            }
        }
        if(genericEvent instanceof AlvoBexMediaRequestPlayPauseAction){
            executeActions = false;
            State state = StateManager.getInstance().getState("com.melnolor.alvobex.media-request-play-pause");
            if (state != null) {
                int action = (int) ((AlvoBexMediaRequestPlayPauseAction) genericEvent).getData("kO");
                executeActions = action == (((String) state.getValue()).equalsIgnoreCase("on") ? 1 : 2);
            }
        }
        // Mode kC 0 means the current tool equals kT and mode 1 means it differs, ignoring case;
        // any other mode leaves the result false.
        if(genericEvent instanceof PsToolAction){
            executeActions = false;
            State toolState = StateManager.getInstance().getState("ps_current_tool");
            if (toolState != null) {
                int mode = (int) ((PsToolAction) genericEvent).getData("kC");
                String selectedTool = (String) ((PsToolAction) genericEvent).getData("kT");
                String currentTool = (String) toolState.getValue();

                if(mode == 0){
                    executeActions = currentTool.equalsIgnoreCase(selectedTool);
                }else if(mode == 1){
                    executeActions = !currentTool.equalsIgnoreCase(selectedTool);
                }
            }
        }
        if(genericEvent instanceof PsSetBrushRadiusAction){
            executeActions = false;
            State sizeState = StateManager.getInstance().getState("ps_brush_radius_value");
            if (sizeState != null) {
                int mode = (int) ((PsSetBrushRadiusAction) genericEvent).getData("kC");
                // The integer kT is turned into text before comparing: kT 25 matches a stored "25"
                // but not "25.0".
                int selectedValue = (int) ((PsSetBrushRadiusAction) genericEvent).getData("kT");
                String actualValue = (String) sizeState.getValue();

                if(mode == 0){
                    executeActions = actualValue.equalsIgnoreCase(""+selectedValue);
                }else if(mode == 1){
                    executeActions = !actualValue.equalsIgnoreCase(""+selectedValue);
                }
            }
        }
        if(genericEvent instanceof PsSetBrushHardnessAction){
            executeActions = false;
            State hardnessState = StateManager.getInstance().getState("ps_brush_hardness_value");
            if (hardnessState != null) {
                int mode = (int) ((PsSetBrushHardnessAction) genericEvent).getData("kC");
                int selectedValue = (int) ((PsSetBrushHardnessAction) genericEvent).getData("kT");
                String actualValue = (String) hardnessState.getValue();

                if(mode == 0){
                    executeActions = actualValue.equalsIgnoreCase(""+selectedValue);
                }else if(mode == 1){
                    executeActions = !actualValue.equalsIgnoreCase(""+selectedValue);
                }
            }
        }
        // The two layer checks do not reset the result first; a missing state leaves whatever an
        // earlier block set.
        if(genericEvent instanceof PsChangeLayerVisibilityTrigger){
            State visibilityState = StateManager.getInstance().getState("ps_current_layer_visibility");
            if (visibilityState != null) {
                String value = (String) ((PsChangeLayerVisibilityTrigger) genericEvent).getData("kC");
                executeActions = ((String) visibilityState.getValue()).equalsIgnoreCase(value);
            }
        }
        if(genericEvent instanceof PsChangeLayerLockedStateTrigger){
            State lockedState = StateManager.getInstance().getState("ps_current_layer_lockedstate");
            if (lockedState != null) {
                String value = (String) ((PsChangeLayerLockedStateTrigger) genericEvent).getData("kC");
                executeActions = ((String) lockedState.getValue()).equalsIgnoreCase(value);
            }
        }
        return executeActions;
    }

    /**
     * Static, so it builds and starts its own UpdateBatch with a null argument instead of using
     * any connection's socket.
     */
    public static void sendButtonTitle(ActionContext page, Position position, String title) {
        // The page path is set on the batch and the position goes into the message as column btnX
        // and row btnY.
        UpdateBatch updateButtonData = new UpdateBatch(null);
        updateButtonData.setPagePath(page.getPath());
        JSONObject json = new JSONObject();
        json.put("type", "updateButtonTitle");
        json.put("btnX", position.column);
        json.put("btnY", position.row);
        json.put("btnTitle", title);
        json.put("pageTitle", page.getName());
        updateButtonData.setMessage(json);
        updateButtonData.start();
    }

    /**
     * The whole file is base64-encoded into the JSON message, so message size grows with the
     * image.
     */
    public void sendImage(String pagePath, int x, int y, File imageFile, String imageId, boolean iconEditorAction) {
        JSONObject json = new JSONObject();
        json.put("type", "imageUpload");

        String imageContentBase64 = FileUtil.toBase64(imageFile);
        JSONObject imgData = new JSONObject();
        imgData.put("requiresIconEditorUpgrade", iconEditorAction);
        imgData.put("gridPositionX", x);
        imgData.put("gridPositionY", y);
        imgData.put("pagePath", pagePath);
        imgData.put("imageData", imageContentBase64);
        // Icon-editor images always carry the "ia_" prefix exactly once: "star.png" becomes
        // "ia_star.png", and "ia_star.png" stays as it is.
        if (iconEditorAction) {
            if (imageId.startsWith("ia_")) {
                imgData.put("imageName", imageId);
            } else {
                imgData.put("imageName", "ia_" + imageId);
            }
        } else {
            imgData.put("imageName", imageId);
        }
        json.put("data", imgData);
        sendMessage(json.toString(), false);
    }

    /**
     * Images are sent for the device's current page, whatever page the request named.
     */
    public void sendImageByName(int x, int y, String imageName) {
        // Upgrade 601, when enabled or unlocked, allows icon-editor images; the value is read from
        // the map that applyUpgrades fills.
        boolean sendIconEditor =
                this.upgrades.get(601).isEnabled()
                        || this.upgrades.get(601).isUnlocked();
        // Names starting with "ia_" are sent only with upgrade 601, and only when the file exists
        // inside the icons directory.
        if (imageName.startsWith("ia_")) {
            if (sendIconEditor) {
                String iconEditorIconPath = AppPaths.getIconsDirectory() + java.io.File.separator + imageName;
                File iconEditorIcon = new File(iconEditorIconPath);
                if (iconEditorIcon.exists() && isInIconsDirectory(iconEditorIcon)) {
                    this.sendImage(this.currentPage, x, y, iconEditorIcon, imageName, true);
                }
            }
        } else {
            String imageFilePath = AppPaths.getIconsDirectory() + File.separator + imageName;
            File imageFile = new File(imageFilePath);
            // The directory check comes before the existence check, so a name such as "../x.png"
            // that resolves outside the icons directory is refused whether or not the file exists.
            if (!isInIconsDirectory(imageFile)) {
                Logger.getInstance().logError("MultipleConnection", "Could not send image to mobile because it is outside the icons directory: " + imageName);
                return;
            }
            // The lookup by name drops every ".png" and ".jpg" in the name, not only a trailing
            // one, before asking ImageUtil.
            if (!imageFile.exists()) {
                String nameWithoutSuffix = imageName.replace(".png", "").replace(".jpg", "");
                imageFile = ImageUtil.findImage(nameWithoutSuffix);
            }

            if (imageFile.exists()) {
                this.sendImage(currentPage, x, y, imageFile, imageName, false);
            } else {
                Logger.getInstance().logError("MultipleConnection", "Could not send image to mobile because it does not exist: " + imageFile.getAbsolutePath() + " (" + imageName + ")");
            }

            // With upgrade 601, the "ia_" variant of a plain image is also sent when present,
            // after the plain image and whether or not the plain one was found.
            if (sendIconEditor) {
                String iconEditorIconPath = AppPaths.getIconsDirectory() + File.separator + "ia_" + imageName;
                File iconEditorIcon = new File(iconEditorIconPath);
                if (iconEditorIcon.exists() && isInIconsDirectory(iconEditorIcon)) {
                    this.sendImage(this.currentPage, x, y, iconEditorIcon, "ia_" + imageName, true);
                }
            }
        }
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved before the prefix
     * test; any IOException counts as outside.
     */
    private static boolean isInIconsDirectory(File file) {
        try {
            String base = new File(AppPaths.getIconsDirectory() + File.separator).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/data/icons2" from passing for base
            // "/data/icons", whose prefix is "/data/icons/".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the live map, so changes a caller makes are seen by this connection.
     */
    public HashMap<Integer, FeatureState> getUpgrades() {
        return upgrades;
    }

    /**
     * False until applyUpgrades has seeded the map, and after that reflects upgrade 1's enabled
     * flag.
     */
    public boolean hasMainUpgrade() {
        if (this.upgrades.get(1) == null) {
            return false;
        }
        return this.upgrades.get(1).isEnabled();
    }

    /**
     * Sends the cell's full button JSON keyed by page name and position, whether or not the device
     * is showing that page.
     */
    public void sendButton(ActionContext page, int x, int y) {
        JSONObject json = new JSONObject();
        json.put("type", "updateButton");
        json.put("pagename", page.getName());
        json.put("x", x);
        json.put("y", y);
        json.put("data", page.getButton(x, y).toFullJson());

        sendMessage(json.toString(), false);
    }

    /**
     * Both comparisons ignore case; mainPage is renamed so the page limit keeps treating the moved
     * page as the allowed one.
     */
    public void updateLastPage(String originalFileName, String newFileName) {
        if(mainPage.equalsIgnoreCase(originalFileName)) {
            mainPage = newFileName;
        }
        // a device showing the renamed or moved page follows it and gets it again
        if (currentPage.equalsIgnoreCase(originalFileName)) {
            sendPage(ClipboardManager.getInstance().getPage(newFileName));
        }
    }

    /**
     * Only sent when the device is showing this page, compared by path ignoring case.
     */
    public void sendPageBackground(ActionContext actionContextByFileName) {
        if (currentPage.equalsIgnoreCase(actionContextByFileName.getPath())) {
            JSONObject json = new JSONObject();
            json.put("type", "updatePageBackground");
            json.put("pagename", actionContextByFileName.getName());
            json.put("backgroundImageName", actionContextByFileName.getBackgroundImage());

            sendMessage(json.toString(), false);
        }
    }

    /**
     * For the page currently shown, posts a PageUpdateEvent first and then refreshes the page
     * object.
     */
    public void refreshPageState(ActionContext actionContextByFileName) {
        if (currentPage.equalsIgnoreCase(actionContextByFileName.getPath())) {
            EventBus2.getBus().post(new PageUpdateEvent(actionContextByFileName.getPath()));
            actionContextByFileName.refresh();
        }
    }

    public int getConnectionMode() {
        return connectionMode;
    }

    /**
     * Ready once name and reported IP are non-blank and the platform is known; the device id is
     * not required.
     */
    public boolean isReady() {
        if(!deviceName.isBlank() && !deviceIp.isBlank() && protocol != DevicePlatform.UNKNOWN){
            return true;
        }
        return false;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }
}
