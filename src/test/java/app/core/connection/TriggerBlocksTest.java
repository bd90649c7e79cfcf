package app.core.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.alvobex.LiveConnection;
import app.core.actions.ActionCategory;
import app.core.model3.StringStore;
import app.core.pages.ClipboardManager;
import app.core.state.LocalStateRegistry;
import app.core.state.State;
import app.core.state.StateManager;
import app.core.text.TriggerDispatcher;
import app.events2.EventBus2;
import app.events2.VariableResolver;
import app.plugins.obs.messages.ObsCustomRequestTrigger;
import app.plugins.obs.triggers.ObsPreviewSceneChangeTrigger;
import app.plugins.obs.triggers.RecordingChangedTrigger;
import app.plugins.twitch.model.ChatMessageEvent;
import app.twitch.ChatMessage;
import app.twitch.TwitchLocalState;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.function.Supplier;

import javafx.application.Platform;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Button event blocks of the shown page run by the trigger dispatcher for Twitch, OBS, Photoshop and SE.Live triggers. */
class TriggerBlocksTest {
    @TempDir
    static Path root;
    static FakePhone phone;

    private static JSONObject set(String id, String value) {
        return new JSONObject().put("KEY_TYPE", "SET_CUSTOM_STATE_ACTION").put("kSI", id).put("kPN", id).put("kSV", value);
    }

    private static JSONObject when(String type, Object... keyValues) {
        JSONObject e = new JSONObject().put("KEY_TYPE", type);
        for (int i = 0; i < keyValues.length; i += 2) {
            e.put((String) keyValues[i], keyValues[i + 1]);
        }
        return e;
    }

    private static JSONObject button(int x, JSONObject... events) {
        return FakePhone.button(x, 0, "B" + x).put("events", new JSONArray(events));
    }

    @BeforeAll
    static void connect() throws Exception {
        Platform.startup(() -> { });
        int port = FakePhone.prepareDataRoot(root.toFile(), "", FakePhone.page("(main)",
            button(0, when("ON_TWITCH_CHAT_MESSAGE_EVENT", "TwChat", "*", "TwComp", 4), set("tbt.chat", "chat: $local{TwitchMessage}")),
            button(1, when("OBS_STUDIO_MODE_CHANGE_EVENT", "kO", 1), set("tbt.studio", "on"),
                when("OBS_PREVIEW_SCENE_CHANGE_EVENT", "kO", 1, "kS", "Intro"), set("tbt.preview", "Intro"),
                when("OBS_ON_CUSTOM_REQUEST_EVENT", "kOI", "r1"), set("tbt.custom", "in"),
                when("OBS_ON_CUSTOM_REQUEST_EVENT", "kOI", "*"), set("tbt.anyCustom", "in")),
            button(2, when("ON_OBS_CPU_TO_TEXT", "KEY_TEXT", "cpu ${value:STATE_OBS_CPU}")),
            button(3, when("PS_EVENT_CURRENT_TOOL", "kC", 0, "kT", "brushTool"), set("tbt.tool", "brush"),
                when("STREAM_ELEMENTS_ALERTS_MUTE_EVENT", "kO", 1), set("tbt.se", "muted"))));
        ClipboardManager.getInstance().refresh();
        // As the program does at start: the chat locals are registered, the dispatcher listens.
        LocalStateRegistry.register(new ActionCategory("chat"), TwitchLocalState.CHAT_MESSAGE);
        app.events.ProfileManager.initialize();
        LicenseManager.getInstance().startServer();
        phone = new FakePhone(port, null);
        assertEquals("authenticated", phone.authenticate("blocks-phone", true).getString("type"));
        assertEquals("(main)", phone.nextPage());
    }

    @AfterAll
    static void disconnect() throws Exception {
        phone.close();
        LicenseManager.getInstance().stopServer();
    }

    private static String value(String id) {
        State<String> s = StateManager.getInstance().getState(id);
        return s == null ? "" : s.getValue();
    }

    private static String await(Supplier<String> v, String expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!expected.equals(v.get()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return v.get();
    }

    @Test
    void aChatBlocksActionsGetTheMessage() throws Exception {
        StringStore params = new StringStore();
        params.setValue(TwitchLocalState.CHAT_MESSAGE.id, "hello there");
        ChatMessageEvent chat = new ChatMessageEvent(ChatMessage.parse("@badges=;mod=0 :viewer!viewer@viewer.tmi.twitch.tv PRIVMSG #stubchannel :hello there"));
        chat.setParams(params);
        TriggerDispatcher.dispatch(chat);
        assertEquals("chat: hello there", await(() -> value("tbt.chat"), "chat: hello there"));
    }

    @Test
    void studioModePreviewSceneAndCustomRequestRunTheirBlocks() throws Exception {
        EventBus2.getInstance().post(new RecordingChangedTrigger(true));
        EventBus2.getInstance().post(new ObsPreviewSceneChangeTrigger("Intro"));
        EventBus2.getInstance().post(new ObsCustomRequestTrigger("tpc_r1"));
        assertEquals("on", await(() -> value("tbt.studio"), "on"));
        assertEquals("Intro", await(() -> value("tbt.preview"), "Intro"));
        assertEquals("in", await(() -> value("tbt.custom"), "in"));
    }

    @Test
    void aWildcardCustomRequestBlockRunsForAnyRequest() throws Exception {
        EventBus2.getInstance().post(new ObsCustomRequestTrigger("tpc_r2"));
        assertEquals("in", await(() -> value("tbt.anyCustom"), "in"));
    }

    @Test
    void aCpuToTextBlockWithoutActionsSendsTheTitle() throws Exception {
        VariableResolver.getInstance().set("STATE_OBS_CPU", "12.5");
        JSONObject title = phone.expect("updateButtonTitle");
        assertEquals(2, title.getInt("btnX"));
        assertEquals("cpu 12.5", title.getString("btnTitle"));
    }

    @Test
    void photoshopAndSeLiveStateChangesRunTheirBlocks() throws Exception {
        StateManager.getInstance().setStateValue("ps_current_tool", "brushTool", false);
        Method report = LiveConnection.class.getDeclaredMethod("handleMessage", String.class);
        report.setAccessible(true);
        report.invoke(new LiveConnection(), "{\"payload\":{\"class\":\"event\",\"event\":{\"name\":\"SYS$REPORT:STATE:FUNCTION\","
            + "\"data\":{\"function\":\"com.melnolor.alvobex.alerts-mute\",\"state\":\"alerts-mute-on\"}}}}");
        assertEquals("brush", await(() -> value("tbt.tool"), "brush"));
        assertEquals("muted", await(() -> value("tbt.se"), "muted"));
    }
}
