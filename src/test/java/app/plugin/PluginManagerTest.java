package app.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.action.ActionItem;
import app.core.action.ActionParser;
import app.core.action.ActionStore;
import app.core.action.BaseAction;
import app.core.connection.LicenseManager;
import app.core.notification.NotificationCenter;
import app.core.state.StateManager;
import app.core.state.event.NumericValueChangedEvent;
import app.core.text.AppPaths;
import app.core.text.PasteHost;
import app.core.utilities.Pref;
import app.events.ProfileManager;
import app.events2.EventBus2;
import app.events2.Notification;
import app.events2.StringCodec;
import app.events2.VariableResolver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import com.google.common.eventbus.Subscribe;

import javafx.application.Platform;
import javafx.scene.control.TreeItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plugin manager as the program starts it: a plugin folder is found and loaded, and a fake
 * plugin on a loopback socket pairs and exchanges messages with the manager's server.
 */
class PluginManagerTest {
    @TempDir
    static Path dir;

    private static final String ENTRY = "{\"sdk\":7,\"version\":3,\"id\":\"test.plugin\",\"name\":\"Test Plugin\","
        + "\"settings\":[{\"name\":\"Greeting\",\"type\":\"text\",\"default\":\"hi\"},"
        + "{\"name\":\"Status\",\"type\":\"text\",\"default\":\"\",\"readOnly\":true}],"
        + "\"categories\":[{\"id\":\"test.cat\",\"name\":\"Test Category\","
        + "\"actions\":[{\"id\":\"test.say\",\"name\":\"Say\",\"type\":\"communicate\",\"format\":\"Say {$t$}\","
        + "\"data\":[{\"id\":\"t\",\"type\":\"text\",\"default\":\"x\"}]}],"
        + "\"events\":[{\"id\":\"test.ev\",\"name\":\"On said\",\"format\":\"When $val\",\"type\":\"communicate\","
        + "\"valueType\":\"text\",\"valueStateId\":\"test.said\"}],"
        + "\"states\":[{\"id\":\"test.said\",\"type\":\"text\",\"desc\":\"Said\",\"default\":\"\"}]}]}";

    private Socket socket;
    private BufferedReader in;
    private Writer out;

    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty("app.data.dir", dir.toString());
        Platform.startup(() -> { });
        writePlugin("testplugin", ENTRY);
        // A plugin whose connector entry has no name: the connector is skipped, the rest loads.
        writePlugin("bad", ENTRY.replace("test.", "bad.").replace("Test Plugin", "Bad Plugin").replace("\"Say\"", "\"Mutter\"")
            .replace("\"events\":", "\"connectors\":[{\"id\":\"bad.conn\"}],\"events\":"));
        // A second plugin the user has not allowed.
        writePlugin("other", ENTRY.replace("test.", "other.").replace("Test Plugin", "Other Plugin").replace("\"Say\"", "\"Shout\""));
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Pref.getInstance().putString("plugin.port", String.valueOf(port));
        Pref.getInstance().enablePlugin("test.plugin");
        PluginManager.getInstance().startPlugins();
        // A global event "when the plugin fires test.ev" whose flow appends "r" to test.fired,
        // saved from the loaded plugin's event definition.
        JSONObject saved = PluginManager.getInstance().getPlugin("test.plugin").getCategories().get(0).getEvents().get(0)
            .toJsonObject();
        JSONObject append = new JSONObject().put("KEY_TYPE", "SET_CUSTOM_STATE_ACTION").put("kSI", "test.fired")
            .put("kSV", "${value:test.fired}r");
        JSONObject event = new JSONObject().put("id", 1).put("name", "ev").put("isEnabled", true).put("cooldown", 0)
            .put("event", saved).put("flow", new JSONArray().put(append)).put("cooldownflow", new JSONArray());
        JSONObject root = new JSONObject().put("name", "").put("isFolder", true).put("children", new JSONArray()
            .put(new JSONObject().put("name", "ev").put("isFolder", false).put("eventObject", event)));
        Files.writeString(Path.of(AppPaths.getDataPath(), "events.dat"), StringCodec.encode(root.toString()));
        StateManager.getInstance().setValue("test.fired", "", false);
        ProfileManager.initialize();
    }

    private static void writePlugin(String folder, String entry) throws Exception {
        Path p = Path.of(AppPaths.getPluginsFolder(), folder);
        Files.createDirectories(p);
        Files.writeString(p.resolve("entry.tp"), entry);
    }

    @AfterEach
    void disconnect() throws Exception {
        if (socket != null) {
            socket.close();
        }
    }

    private JSONObject connectAndPair(String pluginId) throws Exception {
        socket = new Socket("127.0.0.1", PluginManager.getPort());
        socket.setSoTimeout(3000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        send(new JSONObject().put("type", "pair").put("id", pluginId));
        return new JSONObject(in.readLine());
    }

    private void send(JSONObject msg) throws Exception {
        out.write(msg.toString() + "\n");
        out.flush();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    @Test
    void pairingAnswersWithTheSettings() throws Exception {
        JSONObject reply = connectAndPair("test.plugin");
        assertEquals("info", reply.getString("type"));
        assertEquals(3, reply.getInt("pluginVersion"));
        JSONArray settings = reply.getJSONArray("settings");
        assertEquals("hi", settings.getJSONObject(0).getString("Greeting"));
    }

    @Test
    void loadedPluginIsInThePaletteAndItsStatesInThePickers() throws Exception {
        ActionStore.getInstance().refresh();
        TreeItem<ActionItem> root = new TreeItem<>();
        ActionStore.getInstance().fillTree(root, "Say", 0);
        assertTrue(contains(root, "Say"), "plugin action in the palette");
        assertTrue(PluginManager.getInstance().getStateNames().contains("Test Plugin - Said"));
        assertEquals("test.said", PluginManager.getInstance().getKeyFor("Test Plugin - Said"));
        ActionStore.getInstance().fillTree(root, "Shout", 0);
        assertTrue(!contains(root, "Shout"), "a plugin the user did not allow stays out of the palette");
    }

    private static boolean contains(TreeItem<ActionItem> item, String name) {
        if (item.getValue() != null && name.equals(item.getValue().getName())) {
            return true;
        }
        for (TreeItem<ActionItem> child : item.getChildren()) {
            if (contains(child, name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void stateAndNotificationMessagesReachTheProgram() throws Exception {
        connectAndPair("test.plugin");
        send(new JSONObject().put("type", "createState").put("id", "test.count").put("desc", "Count").put("defaultValue", "0"));
        send(new JSONObject().put("type", "stateUpdate").put("id", "test.count").put("value", "7"));
        send(new JSONObject().put("type", "settingUpdate").put("name", "Status").put("value", "busy"));
        send(new JSONObject().put("type", "showNotification").put("notificationId", "test.note").put("title", "T")
            .put("msg", "M").put("options", new JSONArray().put(new JSONObject().put("id", "ok").put("title", "OK"))));
        waitFor(() -> findNote("test.note") != null);
        assertEquals("7", StateManager.getInstance().getState("test.count").getValue());
        assertEquals("n=7", VariableResolver.resolve("n=${value:test.count}", null));
        assertTrue(PluginManager.getInstance().getStateNames().contains("Test Plugin - Count"));
        Notification note = findNote("test.note");
        assertEquals("test.plugin", note.getPluginId());
        assertEquals("busy", PluginManager.getInstance().getPlugin("test.plugin").getSettings().get(1).getValue());
    }

    private static Notification findNote(String id) {
        for (Notification n : NotificationCenter.getInstance().getNotifications()) {
            if (id.equals(n.getId())) {
                return n;
            }
        }
        return null;
    }

    @Test
    void aStateUpdateWithANumberValueLeavesTheState() throws Exception {
        connectAndPair("test.plugin");
        send(new JSONObject().put("type", "stateUpdate").put("id", "test.kept").put("value", "7"));
        send(new JSONObject().put("type", "stateUpdate").put("id", "test.kept").put("value", 8));
        send(new JSONObject().put("type", "stateUpdate").put("id", "test.kept2").put("value", "1"));
        waitFor(() -> StateManager.getInstance().getState("test.kept2") != null);
        assertEquals("7", StateManager.getInstance().getState("test.kept").getValue());
    }

    /** Bus listener standing in for the devices that show connector values. */
    public static final class ConnectorListener {
        final java.util.List<NumericValueChangedEvent> seen = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Subscribe
        public void on(NumericValueChangedEvent e) {
            seen.add(e);
        }
    }

    @Test
    void connectorUpdateReachesTheDevicesAndRemoveStateLeavesThePickers() throws Exception {
        ConnectorListener devices = new ConnectorListener();
        EventBus2.getInstance().register(devices);
        connectAndPair("test.plugin");
        send(new JSONObject().put("type", "createState").put("id", "test.gone").put("desc", "Gone").put("defaultValue", ""));
        send(new JSONObject().put("type", "removeState").put("id", "test.gone"));
        send(new JSONObject().put("type", "connectorUpdate").put("connectorId", "slide").put("value", 40));
        waitFor(() -> !devices.seen.isEmpty());
        assertEquals("pc_test.plugin_slide", devices.seen.get(0).getId());
        assertEquals(40.0, devices.seen.get(0).getValue());
        assertNull(StateManager.getInstance().getState("test.gone"));
        assertTrue(!PluginManager.getInstance().getStateNames().contains("Test Plugin - Gone"));
    }

    @Test
    void aConnectorWithoutANameIsSkippedAndTheCategoryStillLoads() {
        PluginCategory category = PluginManager.getInstance().getPlugin("bad.plugin").getCategories().get(0);
        assertEquals("bad.say", category.getActions().get(0).getActionId());
    }

    @Test
    void aPluginTheUserDidNotAllowCannotSetStates() throws Exception {
        connectAndPair("other.plugin");
        send(new JSONObject().put("type", "stateUpdate").put("id", "other.blocked").put("value", "1"));
        // The same connection pairs as the allowed plugin; its update is handled after the first.
        send(new JSONObject().put("type", "pair").put("id", "test.plugin"));
        in.readLine();
        send(new JSONObject().put("type", "stateUpdate").put("id", "test.after").put("value", "1"));
        waitFor(() -> StateManager.getInstance().getState("test.after") != null);
        assertNull(StateManager.getInstance().getState("other.blocked"));
    }

    @Test
    void pressingTheActionAndFiringTheEventWorkOnlyWithPro() throws Exception {
        connectAndPair("test.plugin");
        JSONObject fire = new JSONObject().put("type", "triggerEvent").put("eventId", "test.ev");
        send(fire);
        // The button's saved action, read back by the parser and run as a press runs it.
        String saved = PluginManager.getInstance().getPlugin("test.plugin").getCategories().get(0).getActions().get(0)
            .toJsonObject().toString();
        press(saved);
        // Handled in order: once the free fire is through, the flow of the pro fire shows alone.
        send(new JSONObject().put("type", "stateUpdate").put("id", "test.sync").put("value", "1"));
        waitFor(() -> StateManager.getInstance().getState("test.sync") != null);
        LicenseManager.getInstance().onMainUpgrade();
        send(fire);
        waitFor(() -> !StateManager.getInstance().getState("test.fired").getValue().isEmpty());
        Thread.sleep(100);
        assertEquals("r", StateManager.getInstance().getState("test.fired").getValue());
        press(saved);
        // The first line the plugin gets is the pro press: the free press sent nothing.
        JSONObject msg = new JSONObject(in.readLine());
        assertEquals("action", msg.getString("type"));
        assertEquals("test.say", msg.getString("actionId"));
        assertEquals("x", msg.getJSONArray("data").getJSONObject(0).getString("value"));
    }

    private static void press(String actionJson) {
        ArrayList<BaseAction> actions = new ArrayList<>();
        actions.add(ActionParser.parse(actionJson));
        new PasteHost(actions, new ArrayList<>(), "Main", "0,0", "b1", null, "/(main).tml").run();
    }

    @Test
    void stoppingAPluginSendsItTheCloseMessage() throws Exception {
        connectAndPair("test.plugin");
        PluginManager.getInstance().getPlugin("test.plugin").stop();
        JSONObject msg = new JSONObject(in.readLine());
        assertEquals("closePlugin", msg.getString("type"));
        assertEquals("test.plugin", msg.getString("pluginId"));
    }
}
