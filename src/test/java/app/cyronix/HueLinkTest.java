package app.cyronix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.utilities.Pref;
import app.events2.Settings;

import java.nio.file.Files;

import javafx.application.Platform;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Linking a bridge from the settings window's connect window (HueConnectStage) with the
 * hueBridgeOverride setting: the link request is repeated until the button is pressed, then the
 * bridge is stored with its username and its lights, rooms, zones and scenes are loaded.
 */
class HueLinkTest {
    private static FakeBridge bridge;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("app.data.dir", Files.createTempDirectory("r7-huelink").toString());
        Platform.startup(() -> { });
        bridge = new FakeBridge(1);
    }

    @AfterAll
    static void stop() {
        bridge.close();
    }

    @Test
    void linkPollsUntilTheButtonIsPressedThenStoresAndLoadsTheBridge() throws Exception {
        Settings.getInstance().setValue("hueBridgeOverride", bridge.address());
        Platform.runLater(() -> new HueConnectStage(null).show());

        long end = System.currentTimeMillis() + 8000;
        while (HueBridges.findBridge(bridge.address()) == null || HueBridges.findBridge(bridge.address()).getScenes().isEmpty()) {
            assertTrue(System.currentTimeMillis() < end, "bridge not linked");
            Thread.sleep(50);
        }
        assertEquals(2, bridge.linkPolls.get());
        HueBridge linked = HueBridges.findBridge(bridge.address());
        assertEquals("user1", linked.getUsername());
        assertEquals(bridge.address() + "*user1", Pref.getInstance().getHueBridges());
        assertEquals(2, linked.getLights().size());
        assertEquals(1, linked.getRooms().size());
        assertEquals(1, linked.getZones().size());
    }
}
