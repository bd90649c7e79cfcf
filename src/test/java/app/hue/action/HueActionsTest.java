package app.hue.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.action.ActionParser;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.utilities.Pref;
import app.cyronix.FakeBridge;
import app.cyronix.HueBridges;
import app.cyronix.HueConnectStage;
import app.events2.Settings;
import app.frames.Messages;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Hue actions as a button runs them (parsed from their saved JSON, then executed) against a fake
 * bridge on loopback that the bridge registry loaded at start; and a bridge that is gone.
 */
class HueActionsTest {
    private static FakeBridge bridge;
    private static String user;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("app.data.dir", Files.createTempDirectory("r7-hueact").toString());
        Platform.startup(() -> { });
        // The rows shown by editRow close again; the toolkit must outlive them.
        Platform.setImplicitExit(false);
        bridge = new FakeBridge(0);
        user = "/api/user1/";
        Pref.getInstance().setHueBridges(bridge.address() + "*user1");
        HueBridges.loadBridges();
    }

    @AfterAll
    static void stop() {
        bridge.close();
    }

    private static String run(String json) {
        bridge.puts.clear();
        ActionParser.parse(json).execute(new StringStore());
        return bridge.puts.isEmpty() ? null : bridge.puts.get(0);
    }

    @Test
    void onOffPutsTheLightStateOrTheRoomAction() {
        assertEquals(user + "lights/1/state {\"on\":true}", run("{\"KEY_TYPE\":\"HUE_LIGHT_ON_OFF_ACTION\",\"KEY_LIGHT_ID_VALUE\":\"1\","
                + "\"KEY_LIGHT_SOURCE_TYPE_VALUE\":1,\"KEY_LIGHT_STATE_VALUE\":true}"));
        assertEquals(user + "groups/1/action {\"on\":false}", run("{\"KEY_TYPE\":\"HUE_LIGHT_ON_OFF_ACTION\",\"KEY_LIGHT_ID_VALUE\":\"1\","
                + "\"KEY_LIGHT_SOURCE_TYPE_VALUE\":2,\"KEY_LIGHT_STATE_VALUE\":false}"));
    }

    @Test
    void colourBecomesHueSaturationAndBrightness() {
        String put = run("{\"KEY_TYPE\":\"HUE_LIGHT_COLOR_ACTION\",\"KEY_LIGHT_ID_VALUE\":\"2\",\"KEY_LIGHT_SOURCE_TYPE_VALUE\":1,"
                + "\"KEY_LIGHT_COLOR_VALUE\":" + 0xFF00FF00 + "}");
        assertTrue(put.startsWith(user + "lights/2/state "), put);
        JSONObject body = new JSONObject(put.substring(put.indexOf(' ') + 1));
        assertEquals(120 * 182, body.getInt("hue"));
        assertEquals(254, body.getInt("sat"));
        assertEquals(254, body.getInt("bri"));
        assertTrue(body.getBoolean("on"));
    }

    @Test
    void sceneGoesToTheGroupAndAnActionWithoutASceneSendsNothing() {
        assertEquals(user + "groups/1/action {\"scene\":\"AbC\"}", run("{\"KEY_TYPE\":\"HUE_LIGHT_SCENE_ACTION\",\"KEY_LIGHT_ID_VALUE\":\"1\","
                + "\"KEY_LIGHT_SOURCE_TYPE_VALUE\":2,\"kS\":\"{\\\"id\\\":\\\"AbC\\\",\\\"name\\\":\\\"Relax\\\",\\\"groupId\\\":\\\"1\\\"}\"}"));
        assertNull(run("{\"KEY_TYPE\":\"HUE_LIGHT_SCENE_ACTION\",\"KEY_LIGHT_ID_VALUE\":\"1\",\"KEY_LIGHT_SOURCE_TYPE_VALUE\":2}"));
    }

    /** The editor row: the user picks another bridge, then a light, room or zone of it. */
    @Test
    void theBridgePickedInTheRowIsTheOneTheSavedActionSendsTo() throws Exception {
        FakeBridge other = new FakeBridge(0);
        String saved = Pref.getInstance().getHueBridges();
        try {
            Pref.getInstance().setHueBridges(saved + "|" + other.address() + "*user1");
            HueBridges.loadBridges();
            String rest = ",\"kB\":\"" + bridge.address() + "\",\"KEY_LIGHT_ID_VALUE\":\"1\",";
            for (String type : List.of("HUE_LIGHT_SET_COLOR_TEMP_ACTION", "HUE_LIGHT_COLOR_ACTION", "HUE_LIGHT_SCENE_ACTION", "HUE_LIGHT_ON_OFF_ACTION",
                    "HUE_LIGHT_CHANGE_BRIGHTNESS_ACTION", "HUE_LIGHT_CHANGE_COLOR_TEMP_ACTION", "HUE_LIGHT_EFFECT_ACTION", "HUE_LIGHT_ALERT_ACTION",
                    "HUE_LIGHT_SET_BRIGHTNESS_ACTION")) {
                boolean scene = type.equals("HUE_LIGHT_SCENE_ACTION");
                String json = editRow("{\"KEY_TYPE\":\"" + type + "\"" + rest + (scene
                        ? "\"KEY_LIGHT_NAME_VALUE\":\"Office\",\"KEY_LIGHT_SOURCE_TYPE_VALUE\":2,\"kS\":\"{\\\"id\\\":\\\"AbC\\\",\\\"groupId\\\":\\\"1\\\"}\"}"
                        : "\"KEY_LIGHT_NAME_VALUE\":\"Desk\",\"KEY_LIGHT_SOURCE_TYPE_VALUE\":1}"),
                        1, other.address(), 3, scene ? "Office" : "Ceiling");
                other.puts.clear();
                bridge.puts.clear();
                ActionParser.parse(json).execute(new StringStore());
                String sent = user + (scene ? "groups/1/action " : "lights/2/state ");
                assertTrue(other.puts.size() == 1 && other.puts.get(0).startsWith(sent), type + " sent " + other.puts + " / " + bridge.puts);
            }
        } finally {
            other.close();
            Pref.getInstance().setHueBridges(saved);
            HueBridges.loadBridges();
        }
    }

    /** A light is saved, then the type is changed to room and no room picked: the light's id must not go to the groups. */
    @Test
    void aTypeChangedWithoutANewPickKeepsNoIdOfTheOldType() throws Exception {
        for (String type : List.of("HUE_LIGHT_SET_COLOR_TEMP_ACTION", "HUE_LIGHT_COLOR_ACTION", "HUE_LIGHT_ON_OFF_ACTION", "HUE_LIGHT_CHANGE_BRIGHTNESS_ACTION",
                "HUE_LIGHT_CHANGE_COLOR_TEMP_ACTION", "HUE_LIGHT_EFFECT_ACTION", "HUE_LIGHT_ALERT_ACTION", "HUE_LIGHT_SET_BRIGHTNESS_ACTION")) {
            JSONObject saved = new JSONObject(editRow("{\"KEY_TYPE\":\"" + type + "\",\"KEY_LIGHT_ID_VALUE\":\"2\","
                    + "\"KEY_LIGHT_NAME_VALUE\":\"Ceiling\",\"KEY_LIGHT_SOURCE_TYPE_VALUE\":1}", 2, Messages.get("Option.Hue_type_room")));
            assertEquals(2, saved.getInt("KEY_LIGHT_SOURCE_TYPE_VALUE"), type);
            assertEquals("", saved.getString("KEY_LIGHT_ID_VALUE"), type);
        }
    }

    /** The same in the set-brightness connector pane, which editRow (rows only) does not build. */
    @Test
    @SuppressWarnings("unchecked")
    void aTypeChangedInTheConnectorPaneKeepsNoIdOfTheOldType() throws Exception {
        BaseAction action = ActionParser.parse("{\"KEY_TYPE\":\"HUE_LIGHT_SET_BRIGHTNESS_ACTION\",\"KEY_LIGHT_ID_VALUE\":\"2\","
                + "\"KEY_LIGHT_NAME_VALUE\":\"Ceiling\",\"KEY_LIGHT_SOURCE_TYPE_VALUE\":1}");
        onFx(() -> {
            Stage stage = new Stage();
            Pane pane = action.createConnectorPane();
            stage.setScene(new Scene(pane));
            stage.show();
            ((ComboBox<String>) ((StackPane) pane.getChildren().get(2)).getChildren().get(0)).setValue(Messages.get("Option.Hue_type_room"));
            stage.hide();
            return null;
        });
        assertEquals("", action.getProperty("KEY_LIGHT_ID_VALUE"));
    }

    /**
     * Shows the action's row in a window (so its combo boxes fire as on a user's pick), sets the
     * combo boxes at the given row positions to the given values in turn, and returns the saved JSON.
     */
    @SuppressWarnings("unchecked")
    private static String editRow(String json, Object... picks) throws Exception {
        return onFx(() -> {
            BaseAction action = ActionParser.parse(json);
            Stage stage = new Stage();
            Pane row = action.buildPane(900, 0, 0, 10, 10);
            stage.setScene(new Scene(row));
            stage.show();
            for (int i = 0; i < picks.length; i += 2) {
                ((ComboBox<String>) ((StackPane) row.getChildren().get((int) picks[i])).getChildren().get(0)).setValue((String) picks[i + 1]);
            }
            stage.hide();
            return action.toJsonString();
        });
    }

    private static <T> T onFx(Callable<T> job) throws Exception {
        CompletableFuture<T> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                done.complete(job.call());
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        return done.get(20, TimeUnit.SECONDS);
    }

    @Test
    void aGoneBridgeLoadsNothingAndLinkingToItEndsTheConnectWindow() throws Exception {
        FakeBridge gone = new FakeBridge(0);
        String address = gone.address();
        gone.close();
        String saved = Pref.getInstance().getHueBridges();
        try {
            Pref.getInstance().setHueBridges(address + "*user1");
            HueBridges.loadBridges();
            assertTrue(HueBridges.findBridge(address).getLights().isEmpty());
            ActionParser.parse("{\"KEY_TYPE\":\"HUE_LIGHT_ON_OFF_ACTION\",\"KEY_LIGHT_ID_VALUE\":\"1\",\"kB\":\"" + address
                    + "\",\"KEY_LIGHT_SOURCE_TYPE_VALUE\":1,\"KEY_LIGHT_STATE_VALUE\":true}").execute(new StringStore());

            Pref.getInstance().setHueBridges("");
            HueBridges.loadBridges();
            Settings.getInstance().setValue("hueBridgeOverride", address);
            Platform.runLater(() -> new HueConnectStage(null).show());
            long end = System.currentTimeMillis() + 4500;
            while (!connectWindowShowing()) {
                assertTrue(System.currentTimeMillis() < end, "connect window never opened");
                Thread.sleep(20);
            }
            while (connectWindowShowing()) {
                assertTrue(System.currentTimeMillis() < end, "connect window still open");
                Thread.sleep(50);
            }
            assertNull(HueBridges.getFirstBridge());
            assertEquals("", Pref.getInstance().getHueBridges());
        } finally {
            Pref.getInstance().setHueBridges(saved);
            HueBridges.loadBridges();
        }
    }

    private static boolean connectWindowShowing() throws Exception {
        java.util.concurrent.CompletableFuture<Boolean> showing = new java.util.concurrent.CompletableFuture<>();
        Platform.runLater(() -> showing.complete(List.copyOf(Window.getWindows()).stream()
                .anyMatch(w -> w instanceof HueConnectStage && w.isShowing())));
        return showing.get();
    }
}
