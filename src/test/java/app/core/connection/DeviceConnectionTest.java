package app.core.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.pages.ClipboardManager;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Page navigation of a device: go-to-page actions, page requests and the free-device page limit. */
class DeviceConnectionTest {

    @TempDir
    static Path root;
    static int port;

    private static final String SEP = File.separator;

    @BeforeAll
    static void startServer() throws Exception {
        port = FakePhone.prepareDataRoot(root.toFile(), "",
                FakePhone.page("(main)", FakePhone.button(2, 0, "Go Other", FakePhone.goTo("Other")),
                        FakePhone.button(3, 0, "Go Third", FakePhone.goTo("Third"))),
                FakePhone.page("Other", FakePhone.button(0, 0, "Back", FakePhone.goTo("(main)"))),
                FakePhone.page("Third"));
        ClipboardManager.getInstance().refresh();
        LicenseManager.getInstance().startServer();
    }

    @AfterAll
    static void stopServer() {
        LicenseManager.getInstance().stopServer();
    }

    @Test
    void freeDeviceGetsMainPlusOnePageOnly() throws Exception {
        try (FakePhone phone = new FakePhone(port, null)) {
            assertEquals("authenticated", phone.authenticate("free-phone", false).getString("type"));
            assertEquals("(main)", phone.nextPage());

            // go-to-page actions switch the device
            phone.press(2, 0);
            assertEquals("Other", phone.nextPage());
            phone.press(0, 0);
            assertEquals("(main)", phone.nextPage());

            // a second page is refused, by action and by request; the device stays where it was
            phone.press(3, 0);
            Thread.sleep(300);
            phone.requestPage(SEP + "Third.tml");
            phone.requestPage("getCurrentPage");
            assertEquals("(main)", phone.nextPage());

            // the first page stays allowed
            phone.requestPage(SEP + "Other.tml");
            assertEquals("Other", phone.nextPage());
        }
    }

    @Test
    void proDeviceMayOpenAnyPageAndAMissingPageKeepsTheCurrentOne() throws Exception {
        try (FakePhone phone = new FakePhone(port, null)) {
            assertEquals("authenticated", phone.authenticate("pro-phone", true).getString("type"));
            assertEquals("(main)", phone.nextPage());

            phone.requestPage(SEP + "Other.tml");
            assertEquals("Other", phone.nextPage());
            phone.requestPage(SEP + "Third.tml");
            assertEquals("Third", phone.nextPage());

            phone.requestPage(SEP + "Missing.tml");
            phone.requestPage("getCurrentPage");
            assertEquals("Third", phone.nextPage());
        }
    }
}
