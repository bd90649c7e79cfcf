package app.values.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.action.customstate.IncrementCustomStateAction;
import app.action.customstate.SetCustomStateAction;
import app.core.state.StateInfo;
import app.core.state.StateManager;
import app.frames.Messages;
import app.mainwindow.BasePanel;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Without the Pro upgrade the Values tab is locked, a new value asks for the upgrade, values do not change. */
class ValuesTabWithoutProTest {

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("app.data.dir", Files.createTempDirectory("values-free").toString());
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

    private static boolean locked(BasePanel panel) {
        Node top = panel.getChildren().get(panel.getChildren().size() - 1);
        return top instanceof StackPane && ((StackPane) top).getChildren().get(0) instanceof Label
            && ((Label) ((StackPane) top).getChildren().get(0)).getText().equals(Messages.getString("Upgrades.pro_version_short"));
    }

    private static Window showing(Class<?> type, String title) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && type.isInstance(w) && (title == null || title.equals(((Stage) w).getTitle()))) {
                return w;
            }
        }
        return null;
    }

    @Test
    void tabIsLockedAndNewValueAsksForTheUpgrade() throws Exception {
        ValueListPane list = onFx(ValueListPane::new);
        assertTrue(onFx(() -> locked(list)));
        assertTrue(onFx(() -> locked(new ValuesTab())));

        Button newValue = onFx(() -> (Button) list.lookupAll(".button").stream()
            .filter(n -> n instanceof Button && ((Button) n).getText().equals(Messages.getString("Values.button_new_value")))
            .findFirst().orElseThrow());
        // the upgrade warning waits for the user, so the press runs on its own
        Platform.runLater(newValue::fire);
        Window warning = null;
        for (int i = 0; i < 100 && warning == null; i++) {
            Thread.sleep(20);
            warning = onFx(() -> showing(Stage.class, "Upgrade Warning"));
        }
        assertNotNull(warning, "the upgrade warning is shown");
        Window shown = warning;
        onFx(() -> {
            shown.hide();
            return null;
        });
        assertFalse(onFx(() -> showing(ValueAction.class, null) != null), "no value dialog without Pro");
    }

    @Test
    void valueActionsChangeNothingWithoutPro() {
        StateInfo info = new StateInfo("free_count", "Free count");
        StateManager.getInstance().register(info, "5");

        IncrementCustomStateAction increment = new IncrementCustomStateAction();
        increment.fromJson("{\"kSI\":\"free_count\",\"kSV\":\"2\"}");
        increment.execute(null);
        SetCustomStateAction set = new SetCustomStateAction();
        set.fromJson("{\"kSI\":\"free_count\",\"kSV\":\"9\"}");
        set.execute(null);

        assertEquals("5", StateManager.getInstance().getState("free_count").getValue());
    }
}
