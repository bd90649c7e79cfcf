package app.core.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.pages.ClipboardManager;
import app.core.state.StateManager;

import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import javafx.application.Platform;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A press from the device runs the button's actions; a title that follows a value is re-sent. */
class ButtonPressActionTest {

    @TempDir
    static Path root;
    static int port;

    @BeforeAll
    static void startServer() throws Exception {
        Platform.startup(() -> { });
        JSONObject setValue = new JSONObject().put("KEY_TYPE", "SET_CUSTOM_STATE_ACTION").put("kSI", "counter")
                .put("kPN", "counter").put("kSV", "on");
        JSONObject dynamicTitle = new JSONObject().put("KEY_TYPE", "AUTO_UPDATE_EVENT").put("kTxt", "Value: ${value:counter}");
        port = FakePhone.prepareDataRoot(root.toFile(), "",
                FakePhone.page("(main)", FakePhone.button(0, 0, "Set", setValue),
                        FakePhone.button(1, 0, "Counter").put("events", new JSONArray().put(dynamicTitle))));
        ClipboardManager.getInstance().refresh();
        LicenseManager.getInstance().startServer();
    }

    @AfterAll
    static void stopServer() {
        LicenseManager.getInstance().stopServer();
    }

    @Test
    void pressRunsTheSetValueActionAndTheChangedTitleReachesTheDevice() throws Exception {
        try (FakePhone phone = new FakePhone(port, null)) {
            // values are a Pro feature: this phone reports the Pro upgrade
            assertEquals("authenticated", phone.authenticate("pro-phone", true).getString("type"));
            assertEquals("(main)", phone.nextPage());

            phone.press(0, 0);

            JSONObject update = phone.expect("updateButtonTitle");
            while (!update.getString("btnTitle").equals("Value: on")) {
                update = phone.expect("updateButtonTitle");
            }
            assertEquals(1, update.getInt("btnX"));
            assertEquals(0, update.getInt("btnY"));
            assertEquals("(main)", update.getString("pageTitle"));
            assertEquals("on", StateManager.getInstance().getState("counter").getValue());
        }
    }
}
