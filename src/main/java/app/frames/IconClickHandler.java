package app.frames;

import java.io.File;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

/**
 * Click on an icon of the icon pack window: marks it as the chosen icon (frame.chosenIcon is the
 * marked icon, frame.chosenIconPath its file path); a double click also confirms it.
 */
final class IconClickHandler implements EventHandler<MouseEvent> {

    private final IconPackFrame frame;
    private final File file;
    private final StackPane button;

    IconClickHandler(IconPackFrame frame, File file, StackPane button) {
        this.frame = frame;
        this.file = file;
        this.button = button;
    }

    @Override
    public void handle(MouseEvent e) {
        if (frame.chosenIcon != null) {
            frame.chosenIcon.setStyle("");
        }
        button.setStyle("-fx-background-color: #5f5f5f; -fx-background-radius: 4px;");
        frame.chosenIcon = button;
        frame.chosenIconPath = file.getAbsolutePath();
        if (e.getClickCount() == 2) {
            new SelectPackHandler(frame).handle(null);
        }
    }
}
