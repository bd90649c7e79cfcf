package app.core.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.connection.LicenseManager;
import app.core.state.State;
import app.core.state.StateManager;
import app.events.ProfileManager;
import app.events2.StringCodec;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Global events read from the events file, run by a value change through the trigger dispatcher. */
class TriggerDispatcherTest {
    @TempDir
    static Path dir;

    private static JSONObject set(String id, String value) {
        return new JSONObject().put("KEY_TYPE", "SET_CUSTOM_STATE_ACTION").put("kSI", id).put("kSV", value);
    }

    /** "When value <id> changes to 5" (custom value, equals). */
    private static JSONObject whenChangesTo5(String id) {
        return new JSONObject().put("KEY_TYPE", "ON_STATE_AWARENESS_CHANGE").put("KEY_STATE_ID", id).put("KEY_STATE", "5")
            .put("kICustom", true).put("kCSC", 0);
    }

    private static JSONObject event(int id, String valueId, long cooldown, int limit, boolean enabled) {
        JSONObject e = new JSONObject().put("id", id).put("name", "ev" + id).put("isEnabled", enabled)
            .put("cooldown", cooldown).put("event", whenChangesTo5(valueId))
            .put("flow", new JSONArray().put(set(valueId + ".runs", "${value:" + valueId + ".runs}r")))
            .put("cooldownflow", new JSONArray().put(set(valueId + ".cool", "${value:" + valueId + ".cool}c")));
        if (limit >= 0) {
            e.put("kQ", limit);
        }
        return new JSONObject().put("name", "ev" + id).put("isFolder", false).put("eventObject", e);
    }

    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty("app.data.dir", dir.toString());
        javafx.application.Platform.startup(() -> { });
        LicenseManager.getInstance().onMainUpgrade();
        JSONObject root = new JSONObject().put("name", "").put("isFolder", true).put("children", new JSONArray()
            .put(event(1, "tdt.cool", 60_000, -1, true))
            .put(event(2, "tdt.limit", 0, 1, true))
            .put(event(3, "tdt.off", 0, -1, false))
            .put(event(4, "tdt.mark", 0, -1, true)));
        Path data = Path.of(app.core.text.AppPaths.getDataPath());
        Files.createDirectories(data);
        Files.writeString(data.resolve("events.dat"), StringCodec.encode(root.toString()));
        for (String id : new String[] {"tdt.cool", "tdt.limit", "tdt.off", "tdt.mark"}) {
            for (String suffix : new String[] {"", ".runs", ".cool"}) {
                StateManager.getInstance().setValue(id + suffix, "", false);
            }
        }
        ProfileManager.initialize();
    }

    private static String value(String id) {
        State<String> s = StateManager.getInstance().getState(id);
        return s == null ? "" : s.getValue();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /** Sets the value and waits until the dispatcher and the runs it started are through. */
    private static void change(String id, String v, String watch, String expected) throws InterruptedException {
        StateManager.getInstance().setValue(id, v, false);
        waitFor(() -> expected.equals(value(watch)));
    }

    @Test
    void aValueChangeRunsTheEventsFlowOnceThenItsCooldownFlow() throws Exception {
        change("tdt.cool", "5", "tdt.cool.runs", "r");
        assertEquals("r", value("tdt.cool.runs"));
        change("tdt.cool", "4", "tdt.cool.runs", "r");
        change("tdt.cool", "5", "tdt.cool.cool", "c");
        assertEquals("c", value("tdt.cool.cool"));
        assertEquals("r", value("tdt.cool.runs"));
    }

    @Test
    void theLimitStopsFurtherRunsAndADisabledEventNeverRuns() throws Exception {
        change("tdt.limit", "5", "tdt.limit.runs", "r");
        StateManager.getInstance().setValue("tdt.off", "5", false);
        StateManager.getInstance().setValue("tdt.limit", "0", false);
        StateManager.getInstance().setValue("tdt.limit", "5", false);
        // The dispatcher handles changes in order: once the marker event has run, the ones before it are through.
        change("tdt.mark", "5", "tdt.mark.runs", "r");
        assertEquals("r", value("tdt.mark.runs"));
        assertEquals("r", value("tdt.limit.runs"));
        assertEquals("", value("tdt.off.runs"));
        assertEquals(4, ProfileManager.getInstance().getEvents().size());
    }
}
