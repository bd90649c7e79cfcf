package app.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.action.ActionParser;
import app.core.action.BaseAction;
import app.core.connection.LicenseManager;
import app.core.state.State;
import app.core.state.StateManager;
import app.core.text.AppPaths;
import app.core.text.PasteHost;
import app.events.ProfileManager;
import app.events.profile.messages.EventChangedMessage;
import app.events2.EventBus2;
import app.events2.StringCodec;

import com.google.common.eventbus.Subscribe;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A button's "switch event" action turns a global event off and on for the trigger dispatcher. */
class SwitchEventOnOffActionTest {
    @TempDir
    static Path dir;

    static final CopyOnWriteArrayList<EventChangedMessage> changes = new CopyOnWriteArrayList<>();

    private static JSONObject set(String id, String value) {
        return new JSONObject().put("KEY_TYPE", "SET_CUSTOM_STATE_ACTION").put("kSI", id).put("kSV", value);
    }

    /** Event id: "when value <valueId> changes to 5" appends "r" to <valueId>.runs. */
    private static JSONObject event(int id, String valueId) {
        JSONObject trigger = new JSONObject().put("KEY_TYPE", "ON_STATE_AWARENESS_CHANGE").put("KEY_STATE_ID", valueId)
            .put("KEY_STATE", "5").put("kICustom", true).put("kCSC", 0);
        JSONObject e = new JSONObject().put("id", id).put("name", "ev" + id).put("isEnabled", true).put("event", trigger)
            .put("flow", new JSONArray().put(set(valueId + ".runs", "${value:" + valueId + ".runs}r")));
        return new JSONObject().put("name", "ev" + id).put("isFolder", false).put("eventObject", e);
    }

    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty("app.data.dir", dir.toString());
        javafx.application.Platform.startup(() -> { });
        LicenseManager.getInstance().onMainUpgrade();
        JSONObject root = new JSONObject().put("name", "").put("isFolder", true).put("children", new JSONArray()
            .put(event(1, "swt.x")).put(event(2, "swt.mark")));
        Path data = Path.of(AppPaths.getDataPath());
        Files.createDirectories(data);
        Files.writeString(data.resolve("events.dat"), StringCodec.encode(root.toString()));
        for (String id : new String[] {"swt.x", "swt.x.runs", "swt.mark", "swt.mark.runs"}) {
            StateManager.getInstance().setValue(id, "", false);
        }
        ProfileManager.initialize();
        EventBus2.getInstance().register(new Object() {
            @Subscribe
            public void onChanged(EventChangedMessage m) {
                changes.add(m);
            }
        });
    }

    private static String value(String id) {
        State<String> s = StateManager.getInstance().getState(id);
        return s == null ? "" : s.getValue();
    }

    /** Sets the value, then fires the marker event and waits for it: the dispatcher handles changes in order. */
    private static void changeAndSettle(String id, String v, String markerRuns) throws InterruptedException {
        StateManager.getInstance().setValue(id, v, false);
        StateManager.getInstance().setValue("swt.mark", "0", false);
        StateManager.getInstance().setValue("swt.mark", "5", false);
        BooleanSupplier done = () -> markerRuns.equals(value("swt.mark.runs"));
        long end = System.currentTimeMillis() + 3000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(markerRuns, value("swt.mark.runs"));
    }

    /** Runs the action as a button press does, with the action read as the page file holds it. */
    private static void press(int mode, int eventId) {
        ArrayList<BaseAction> list = new ArrayList<>();
        list.add(ActionParser.parse(new JSONObject().put("KEY_TYPE", "SWITCH_EVENT_ON_OFF_ACTION").put("kS", mode)
            .put("kE", eventId).toString()));
        new PasteHost(list, new ArrayList<>(), "Main", "0,0", "b1", null, "/(main).tml").run();
    }

    @Test
    void aSwitchedOffEventNoLongerRunsAndToggledOnRunsAgain() throws Exception {
        changeAndSettle("swt.x", "5", "r");
        assertEquals("r", value("swt.x.runs"));

        press(1, 1);
        assertFalse(ProfileManager.getInstance().getEventTree().findEventNode(1).getEvent().isEnabled());
        assertEquals(1, changes.size());
        // The switch is saved, so the Events list and a restart see it.
        assertTrue(StringCodec.decode(Files.readString(Path.of(AppPaths.getDataPath(), "events.dat")))
            .contains("\"isEnabled\":false"));
        changeAndSettle("swt.x", "0", "rr");
        changeAndSettle("swt.x", "5", "rrr");
        assertEquals("r", value("swt.x.runs"));

        press(3, 1);
        assertTrue(ProfileManager.getInstance().getEventTree().findEventNode(1).getEvent().isEnabled());
        changeAndSettle("swt.x", "0", "rrrr");
        changeAndSettle("swt.x", "5", "rrrrr");
        assertEquals("rr", value("swt.x.runs"));
    }

    @Test
    void anUnsetEventOrAnUnknownIdChangesNothing() {
        int before = changes.size();
        press(1, -1);
        press(1, 99);
        assertTrue(ProfileManager.getInstance().getEventTree().findEventNode(2).getEvent().isEnabled());
        assertEquals(before, changes.size());
    }
}
