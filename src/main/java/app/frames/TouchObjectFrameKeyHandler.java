package app.frames;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Keys of the button editor: Escape closes it without saving, Ctrl/Cmd+S applies the changes.
 */
final class TouchObjectFrameKeyHandler implements EventHandler<KeyEvent> {

    private final TouchObjectFrame frame;

    TouchObjectFrameKeyHandler(TouchObjectFrame frame) {
        this.frame = frame;
    }

    @Override
    public void handle(KeyEvent e) {
        if (e.getCode() == KeyCode.ESCAPE) {
            e.consume();
            frame.closeOnFxThread();
        } else if (e.getCode() == KeyCode.S && e.isShortcutDown()) {
            e.consume();
            frame.saveChanges();
            frame.saveActionState();
        }
    }
}
