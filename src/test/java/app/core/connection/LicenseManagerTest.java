package app.core.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.device.events.SecurityCodeEvent;
import app.core.pages.ClipboardManager;
import app.events2.EventBus2;

import com.google.common.eventbus.Subscribe;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The device server over a real TLS socket on loopback, with a security code required. */
class LicenseManagerTest {

    @TempDir
    static Path root;
    static int port;

    @BeforeAll
    static void startServer() throws Exception {
        port = FakePhone.prepareDataRoot(root.toFile(), "security.codeRequired=true\nsecurity.codes=4711\n",
                FakePhone.page("(main)", FakePhone.button(0, 0, "Hello"), FakePhone.button(3, 1, "Last")));
        ClipboardManager.getInstance().refresh();
        LicenseManager.getInstance().startServer();
    }

    @AfterAll
    static void stopServer() {
        LicenseManager.getInstance().stopServer();
    }

    @Test
    void handshakeAuthenticatesAndLoadsTheMainPage() throws Exception {
        try (FakePhone phone = new FakePhone(port, "4711")) {
            assertEquals("authenticated", phone.authenticate("phone-1", false).getString("type"));

            JSONObject page = phone.expect("loadPage").getJSONObject("pageJson");
            assertEquals("(main)", page.getString("name"));
            JSONArray buttons = page.getJSONArray("buttons");
            assertEquals(8, buttons.length());
            HashMap<String, String> titles = new HashMap<>();
            for (int i = 0; i < buttons.length(); i++) {
                JSONObject b = buttons.getJSONObject(i);
                titles.put(b.getInt("x") + "," + b.getInt("y"), b.getJSONObject("data").getString("T"));
            }
            assertEquals("Hello", titles.get("0,0"));
            assertEquals("Last", titles.get("3,1"));
            assertEquals("", titles.get("1,0"));
        }
    }

    @Test
    void wrongSecurityCodeIsRejectedClosedAndOfferedForPairing() throws Exception {
        LinkedBlockingQueue<SecurityCodeEvent> pairing = new LinkedBlockingQueue<>();
        Object listener = new Object() {
            @Subscribe
            public void on(SecurityCodeEvent e) {
                pairing.add(e);
            }
        };
        EventBus2.getInstance().register(listener);
        try (FakePhone phone = new FakePhone(port, "1111")) {
            JSONObject answer = phone.authenticate("phone-2", false);
            assertEquals("authenticationRejected", answer.getString("type"));
            assertEquals(101003, answer.getInt("code"));
            assertEquals("#closed", phone.next().getString("type"));
        } finally {
            EventBus2.getInstance().unregister(listener);
        }
        SecurityCodeEvent event = pairing.poll(2, TimeUnit.SECONDS);
        assertEquals("1111", event.getCode());
        assertEquals("Phone phone-2", event.getDeviceName());
    }
}
