package app.frames;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * "Add" of the icon pack window: hands the chosen icon's path to the caller's callback and
 * closes the window; nothing happens while no icon is chosen.
 */
final class SelectPackHandler implements EventHandler<ActionEvent> {

    private final IconPackFrame frame;

    SelectPackHandler(IconPackFrame frame) {
        this.frame = frame;
    }

    @Override
    public void handle(ActionEvent e) {
        if (frame.chosenIconPath == null || frame.chosenIconPath.isEmpty()) {
            return;
        }
        if (frame.iconCallback != null) {
            frame.iconCallback.iconChosen(frame.chosenIconPath);
        }
        frame.hide();
    }
}
