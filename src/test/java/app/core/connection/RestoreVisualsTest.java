package app.core.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.pages.ClipboardManager;

import java.nio.file.Path;

import javafx.application.Platform;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Change visuals" changes the button on the device only; "restore original visuals" sends its own look back. */
class RestoreVisualsTest {

    @TempDir
    static Path root;
    static int port;

    @BeforeAll
    static void startServer() throws Exception {
        Platform.startup(() -> { });
        JSONObject change = new JSONObject().put("KEY_TYPE", "CHANGE_VISUALS_ACTION")
                .put("kControls", new JSONObject().put("1", "changed"));
        JSONObject pause = new JSONObject().put("KEY_TYPE", "TIMER_ACTION");
        JSONObject restore = new JSONObject().put("KEY_TYPE", "VISUALS_RESTORE_ORIGINAL").put("kF", "1");
        port = FakePhone.prepareDataRoot(root.toFile(), "",
                FakePhone.page("(main)", FakePhone.button(0, 0, "Own", change, pause, restore)));
        ClipboardManager.getInstance().refresh();
        LicenseManager.getInstance().startServer();
    }

    @AfterAll
    static void stopServer() {
        LicenseManager.getInstance().stopServer();
    }

    @Test
    void restoreSendsTheButtonsOwnTitleAfterAChangeAndTheStoredPageKeepsIt() throws Exception {
        try (FakePhone phone = new FakePhone(port, null)) {
            assertEquals("authenticated", phone.authenticate("phone", false).getString("type"));
            assertEquals("(main)", phone.nextPage());

            phone.press(0, 0);

            assertEquals("changed", phone.expect("updateButtonTitle").getString("btnTitle"));
            assertEquals("Own", phone.expect("updateButtonTitle").getString("btnTitle"));
            phone.requestPage("getCurrentPage");
            JSONObject button = phone.expect("loadPage").getJSONObject("pageJson").getJSONArray("buttons").getJSONObject(0);
            assertEquals("Own", button.getJSONObject("data").getString("T"));
        }
    }
}
