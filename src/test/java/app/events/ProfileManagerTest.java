package app.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.text.AppPaths;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The global events' file: what is changed and imported is there again after a restart. */
class ProfileManagerTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void setUp() {
        System.setProperty("app.data.dir", dir.toString());
        // The actions build their editor controls when created.
        javafx.application.Platform.startup(() -> { });
    }

    private static JSONObject event(int id, String name) {
        JSONObject trigger = new JSONObject().put("KEY_TYPE", "ON_STATE_AWARENESS_CHANGE").put("KEY_STATE_ID", "pmt.x")
            .put("KEY_STATE", "5").put("kICustom", true).put("kCSC", 0);
        JSONObject set = new JSONObject().put("KEY_TYPE", "SET_CUSTOM_STATE_ACTION").put("kSI", "pmt.y").put("kSV", "A");
        JSONObject e = new JSONObject().put("id", id).put("name", name).put("isEnabled", true).put("event", trigger)
            .put("cooldown", 2500).put("kQ", 3).put("flow", new JSONArray().put(set));
        return new JSONObject().put("name", name).put("isFolder", false).put("eventObject", e);
    }

    /** A restart: the next getInstance() reads events.dat again. */
    private static ProfileManager restart() throws Exception {
        Field f = ProfileManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return ProfileManager.getInstance();
    }

    @Test
    void editsAndAnImportedEventSurviveARestart() throws Exception {
        ProfileManager pm = ProfileManager.getInstance();
        assertEquals(0, pm.getEvents().size());
        EventNode folder = pm.getRoot().addFolder("Stream");
        EventNode node = new EventNode();
        node.readJson(event(0, "Go live"));
        folder.addChild(node);
        node.getEvent().setEnabled(false);
        pm.save();

        // An exported copy of the same event: imported into the folder with a fresh id and name.
        Path export = dir.resolve("go-live.tpe");
        Files.writeString(export, event(0, "Go live").toString());
        pm.importFile(export.toFile(), "Stream");

        ProfileManager reloaded = restart();
        assertNotEquals(pm, reloaded);
        EventNode stream = reloaded.getRoot().findFolder("Stream");
        assertEquals(2, stream.getChildren().size());
        Event2 kept = stream.findEventByName("Go live").getEvent();
        assertEquals(0, kept.getId());
        assertFalse(kept.isEnabled());
        assertEquals(2500, kept.getCooldown());
        assertEquals(3, kept.getLimit());
        assertEquals("SET_CUSTOM_STATE_ACTION", kept.getActions().get(0).toJsonObject().getString("KEY_TYPE"));
        Event2 imported = stream.findEventByName("Go live - copy 1").getEvent();
        assertEquals(1, imported.getId());
        assertTrue(imported.isEnabled());
        assertTrue(Files.readString(Path.of(AppPaths.getDataPath(), "events.dat")).matches("[A-Za-z0-9+/=]+"));
    }
}
