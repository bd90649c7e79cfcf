package app.frames;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Escape closes the what's-new window.
 */
final class WhatsNewFrameKeyHandler implements EventHandler<KeyEvent> {

    private final WhatsNewFrame frame;

    WhatsNewFrameKeyHandler(WhatsNewFrame frame) {
        this.frame = frame;
    }

    @Override
    public void handle(KeyEvent e) {
        if (e.getCode() == KeyCode.ESCAPE) {
            frame.hide();
        }
    }
}
