package app.frames;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Title bar drag of the what's-new window: keeps the grabbed point under the pointer.
 */
final class WhatsNewFrameMouseDraggedHandler implements EventHandler<MouseEvent> {

    private final WhatsNewFrame frame;

    WhatsNewFrameMouseDraggedHandler(WhatsNewFrame frame) {
        this.frame = frame;
    }

    @Override
    public void handle(MouseEvent e) {
        frame.setX(e.getScreenX() - frame.dragX);
        frame.setY(e.getScreenY() - frame.dragY);
    }
}
