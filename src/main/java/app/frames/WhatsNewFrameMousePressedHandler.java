package app.frames;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Title bar press of the what's-new window: remembers where the window was grabbed.
 */
final class WhatsNewFrameMousePressedHandler implements EventHandler<MouseEvent> {

    private final WhatsNewFrame frame;

    WhatsNewFrameMousePressedHandler(WhatsNewFrame frame) {
        this.frame = frame;
    }

    @Override
    public void handle(MouseEvent e) {
        frame.dragX = e.getSceneX();
        frame.dragY = e.getSceneY();
    }
}
