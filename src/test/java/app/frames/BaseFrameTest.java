package app.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.controls.base.FrameTitleBar;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.StageStyle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An undecorated BaseFrame opens, and dragging its title bar moves it. */
class BaseFrameTest {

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

    private static void mouse(FrameTitleBar bar, EventType<MouseEvent> type, double screenX, double screenY) {
        Event.fireEvent(bar, new MouseEvent(type, 10, 10, screenX, screenY, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null));
    }

    @Test
    void opensAndMovesByItsTitleBar() throws Exception {
        AtomicReference<Boolean> showing = new AtomicReference<>();
        AtomicReference<double[]> moved = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);

        Platform.runLater(() -> {
            BaseFrame frame = new BaseFrame();
            frame.initStyle(StageStyle.UNDECORATED);
            frame.setDefaultSize(300, 200);
            FrameTitleBar bar = new FrameTitleBar(frame, "Test");
            frame.addTitleBar(bar);
            BorderPane root = new BorderPane();
            root.setTop(bar);
            frame.setScene(new Scene(root, 300, 200));
            frame.setX(100);
            frame.setY(100);
            frame.show();
            showing.set(frame.isShowing());

            mouse(bar, MouseEvent.MOUSE_PRESSED, 120, 110);
            mouse(bar, MouseEvent.MOUSE_DRAGGED, 170, 140);
            moved.set(new double[] { frame.getX(), frame.getY() });

            frame.hide();
            bar.cleanup();
            done.countDown();
        });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(showing.get(), "the frame did not open");
        assertEquals(150, moved.get()[0], 0.5);
        assertEquals(130, moved.get()[1], 0.5);
    }
}
