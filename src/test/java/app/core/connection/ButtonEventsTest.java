package app.core.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.pages.ClipboardManager;
import app.core.state.State;
import app.core.state.StateManager;

import java.io.File;
import java.nio.file.Path;
import java.util.function.Supplier;

import javafx.application.Platform;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The event blocks of the buttons on a device's page (the E list), run by the trigger dispatcher:
 * one per trigger kind — a value changed, the button's own state changed, a page opened (by go-to-page).
 */
class ButtonEventsTest {
    @TempDir
    static Path root;
    static int port;

    private static JSONObject set(String id, String value) {
        return new JSONObject().put("KEY_TYPE", "SET_CUSTOM_STATE_ACTION").put("kSI", id).put("kPN", id).put("kSV", value);
    }

    private static JSONObject withEvents(JSONObject button, JSONObject... events) {
        return button.put("events", new JSONArray(events));
    }

    @BeforeAll
    static void startServer() throws Exception {
        Platform.startup(() -> { });
        JSONObject pageOpened = new JSONObject().put("KEY_TYPE", "ON_PAGE_CHANGED_EVENT").put("kP", File.separator + "(other).tml");
        JSONObject valueIs5 = new JSONObject().put("KEY_TYPE", "ON_STATE_AWARENESS_CHANGE").put("KEY_STATE_ID", "bet.x")
            .put("KEY_STATE", "5").put("kICustom", true).put("kCSC", 0);
        JSONObject turnedOn = new JSONObject().put("KEY_TYPE", "ON_BUTTON_STATE_CHANGE").put("KEY_STATE_TRUEFALSE", true);
        JSONObject turnedOff = new JSONObject().put("KEY_TYPE", "ON_BUTTON_STATE_CHANGE").put("KEY_STATE_TRUEFALSE", false);
        JSONObject toggle = new JSONObject().put("KEY_TYPE", "LOGIC_TOGGLE_BUTTON_STATE_ACTION");
        port = FakePhone.prepareDataRoot(root.toFile(), "", FakePhone.page("(main)",
            FakePhone.button(0, 0, "Go", FakePhone.goTo("(other)")),
            withEvents(FakePhone.button(1, 0, "Value"), valueIs5, set("bet.hit", "${value:bet.hit}5")),
            withEvents(FakePhone.button(2, 0, "Toggle", toggle), turnedOn, set("bet.btn", "on"), turnedOff, set("bet.btn", "off"))),
            FakePhone.page("(other)", withEvents(FakePhone.button(0, 0, "Page"), pageOpened, set("bet.page", "opened"))));
        for (String id : new String[] {"bet.page", "bet.hit", "bet.btn", "bet.x"}) {
            StateManager.getInstance().setValue(id, "", false);
        }
        ClipboardManager.getInstance().refresh();
        // As the main window does at start: load the global events and start the trigger dispatcher.
        app.events.ProfileManager.initialize();
        LicenseManager.getInstance().startServer();
    }

    @AfterAll
    static void stopServer() {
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
    void eachTriggerKindRunsItsBlockOfTheShownPage() throws Exception {
        try (FakePhone phone = new FakePhone(port, null)) {
            assertEquals("authenticated", phone.authenticate("events-phone", true).getString("type"));
            assertEquals("(main)", phone.nextPage());
            StateManager.getInstance().setValue("bet.x", "4", false);
            StateManager.getInstance().setValue("bet.x", "5", false);
            assertEquals("5", await(() -> value("bet.hit"), "5"));

            phone.press(2, 0);
            assertEquals("on", await(() -> value("bet.btn"), "on"));
            phone.press(2, 0);
            assertEquals("off", await(() -> value("bet.btn"), "off"));

            phone.press(0, 0);
            assertEquals("(other)", phone.nextPage());
            assertEquals("opened", await(() -> value("bet.page"), "opened"));
        }
    }
}
