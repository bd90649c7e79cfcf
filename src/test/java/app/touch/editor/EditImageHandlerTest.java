package app.touch.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.image.adjust.ImageAdjustment;
import app.image.adjust.ReplaceColorAdjustment;
import app.image.editor.ImageEditorDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The icon editor behind its upgrade: with no connected phone owning the icon-editor
 * upgrade (601) the 'Edit Image' button shows the upgrade prompt and the editor stays closed.
 */
class EditImageHandlerTest {

    @BeforeAll
    static void toolkit() throws Exception {
        Path root = Files.createTempDirectory("r4-gate");
        System.setProperty("app.data.dir", root.toString());
        Path icons = root.resolve("data").resolve("icons");
        Files.createDirectories(icons);
        Files.write(icons.resolve("icon.png"), new byte[] {1});
        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        assertTrue(started.await(30, TimeUnit.SECONDS));
    }

    private static <T> T onFx(java.util.concurrent.Callable<T> c) throws Exception {
        AtomicReference<T> out = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                out.set(c.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return out.get();
    }

    private static Stage showing(String title) {
        for (Window w : Window.getWindows()) {
            if (w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle())) {
                return (Stage) w;
            }
        }
        return null;
    }

    private static boolean editorShowing() {
        return Window.getWindows().stream().anyMatch(w -> w instanceof ImageEditorDialog && w.isShowing());
    }

    @Test
    void freeDeviceGetsUpgradePromptNotEditor() throws Exception {
        ArrayList<ImageAdjustment> adjustments = new ArrayList<>();
        ReplaceColorAdjustment kept = new ReplaceColorAdjustment(null);
        adjustments.add(kept);
        TouchObjectEditor row = new TouchObjectEditor("icon.png", adjustments);
        EditImageHandler handler = onFx(() -> {
            Button edit = new Button("Edit");
            Stage owner = new Stage();
            owner.setScene(new Scene(new StackPane(edit), 100, 100));
            owner.show();
            return new EditImageHandler(row, edit);
        });

        CountDownLatch handled = new CountDownLatch(1);
        Platform.runLater(() -> {
            handler.handle(null);
            handled.countDown();
        });

        Stage prompt = null;
        for (int i = 0; i < 50 && prompt == null; i++) {
            prompt = onFx(() -> showing("Upgrade Warning"));
            if (prompt == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull(prompt, "the upgrade prompt shows");
        assertFalse(onFx(EditImageHandlerTest::editorShowing));

        Stage shown = prompt;
        onFx(() -> {
            shown.hide();
            return null;
        });
        assertTrue(handled.await(30, TimeUnit.SECONDS));
        assertFalse(onFx(EditImageHandlerTest::editorShowing), "no editor after the prompt");
        assertEquals(1, adjustments.size());
        assertTrue(adjustments.get(0) == kept);
    }
}
