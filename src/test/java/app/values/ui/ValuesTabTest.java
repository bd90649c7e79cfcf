package app.values.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.action.customstate.SetCustomStateAction;
import app.core.connection.LicenseManager;
import app.core.state.State;
import app.core.state.StateManager;
import app.core.text.AppPaths;
import app.events2.StringCodec;
import app.events2.VariableResolver;
import app.frames.Messages;
import app.state.model.StateEntry;
import app.state.model.StateNode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Values tab with Pro: values.tp is read at start, a value made in the tab is written there and used. */
class ValuesTabTest {

    private static Path data;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("app.data.dir", Files.createTempDirectory("values-tab").toString());
        data = Files.createDirectories(Path.of(AppPaths.getDataDirectory()));
        // values.tp as an earlier run left it
        StateNode root = new StateNode();
        root.createState("greeting", "Greeting", "hi", new StateEntry("", "", "").toOption());
        Files.writeString(data.resolve("values.tp"), StringCodec.encode(root.dumpJson()), StandardCharsets.UTF_8);
        LicenseManager.getInstance().onMainUpgrade();
        Platform.startup(() -> { });
    }

    private static <T> T onFx(Callable<T> job) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    private static <T extends Node> List<T> all(Parent parent, Class<T> type) {
        List<T> found = new java.util.ArrayList<>();
        for (Node n : parent.lookupAll("*")) {
            if (type.isInstance(n)) {
                found.add(type.cast(n));
            }
        }
        return found;
    }

    @Test
    void valuesOfValuesTpAreKnownAfterTheStart() {
        // what MainStage does at start
        StateManager.getInstance().restoreStates();

        assertEquals("hi", StateManager.getInstance().getState("greeting").getValue());
        assertEquals("hi there", VariableResolver.resolve("${value:greeting} there", null));
        assertTrue(StateManager.getInstance().getValueStates().stream().anyMatch(s -> s.getInfo().id.equals("greeting")));
    }

    @Test
    void folderAtTheTopIsDeletedByThePathTheListGives() {
        StateRegistry.getInstance().addFolder("", "Scenes");
        // the values list names a top-level folder without a leading "/"
        StateRegistry.getInstance().removeFolder("Scenes");
        assertNull(StateRegistry.getInstance().getRootFolder().findFolder("Scenes"));
    }

    @Test
    void valueCreatedInTheTabIsSavedAndSetByTheAction() throws Exception {
        ValueAction dialog = onFx(() -> {
            ValueListPane pane = new ValueListPane();
            all(pane, Button.class).stream()
                .filter(b -> b.getText().equals(Messages.getString("Values.button_new_value")))
                .findFirst().orElseThrow().fire();
            for (Window w : Window.getWindows()) {
                if (w instanceof ValueAction && w.isShowing()) {
                    return (ValueAction) w;
                }
            }
            return null;
        });
        assertNotNull(dialog, "with Pro the new value button opens the value dialog");

        onFx(() -> {
            List<TextField> fields = all(dialog.getScene().getRoot(), TextField.class);
            fields.get(0).setText("Lap count");
            fields.get(2).setText("0");
            all(dialog.getScene().getRoot(), Button.class).stream()
                .filter(b -> b.getText().equals(Messages.getString("General_save")))
                .findFirst().orElseThrow().fire();
            return null;
        });

        // the next start reads it back from values.tp
        String saved = StringCodec.decode(Files.readString(data.resolve("values.tp"), StandardCharsets.UTF_8));
        StateNode next = new StateNode();
        next.loadFromJson(new JSONObject(saved));
        StateEntry lap = next.findState("lap_count");
        assertNotNull(lap);
        assertEquals("Lap count", lap.getPrettyName());
        assertEquals("0", lap.getDefaultValue());
        assertNotNull(next.findState("greeting"));

        State<String> state = StateManager.getInstance().getState("lap_count");
        assertEquals("0", state.getValue());
        assertTrue(StateManager.getInstance().getValueStates().contains(state));

        SetCustomStateAction set = new SetCustomStateAction();
        set.fromJson("{\"KEY_TYPE\":\"SET_CUSTOM_STATE_ACTION\",\"kSI\":\"lap_count\",\"kPN\":\"Lap count\",\"kSV\":\"3\"}");
        set.execute(null);
        assertEquals("Lap 3", VariableResolver.resolve("Lap ${value:lap_count}", null));
    }
}
