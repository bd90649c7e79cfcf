package app.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.geometry.Point2D;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Clicking an item of the picker hands that item to the caller's ResultHandler. */
class ListPickerDialogTest {

    @BeforeAll
    static void startToolkit() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        try {
            Platform.startup(started::countDown);
        } catch (IllegalStateException alreadyStarted) {
            started.countDown();
        }
        Platform.setImplicitExit(false);
        assertTrue(started.await(10, TimeUnit.SECONDS));
    }

    /** A mouse event in the middle of the node, given in scene coordinates as the toolkit does. */
    private static void click(Node node, EventType<MouseEvent> type) {
        Point2D at = node.localToScene(node.getLayoutBounds().getWidth() / 2, node.getLayoutBounds().getHeight() / 2);
        Event.fireEvent(node, new MouseEvent(type, at.getX(), at.getY(), at.getX(), at.getY(), MouseButton.PRIMARY, 1,
                false, false, false, false, type != MouseEvent.MOUSE_RELEASED && type != MouseEvent.MOUSE_CLICKED,
                false, false, false, false, true, null));
    }

    @Test
    void clickingAnItemAnswersIt() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        AtomicReference<Boolean> stillShowing = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);

        Platform.runLater(() -> {
            ListPickerDialog[] dialog = new ListPickerDialog[1];
            dialog[0] = new ListPickerDialog(400, 200, "#2a2a2a", "#444444",
                    List.of("Scene 1", "Scene 2", "Scene 3"), item -> answer.set(item));
            dialog[0].show();
            dialog[0].getScene().getRoot().applyCss();
            dialog[0].getScene().getRoot().layout();

            ListCell<?> target = null;
            for (Node node : dialog[0].getScene().getRoot().lookupAll(".list-cell")) {
                if ("Scene 2".equals(((ListCell<?>) node).getItem())) {
                    target = (ListCell<?>) node;
                }
            }
            assertNotNull(target, "no cell shows the item");
            click(target, MouseEvent.MOUSE_PRESSED);
            click(target, MouseEvent.MOUSE_RELEASED);
            click(target, MouseEvent.MOUSE_CLICKED);
            stillShowing.set(dialog[0].isShowing());
            done.countDown();
        });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("Scene 2", answer.get());
        assertFalse(stillShowing.get(), "the picker stays open after a pick");
    }
}
