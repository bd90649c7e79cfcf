package app.frames;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Title bar drag of the category selection window: keeps the grabbed point under the pointer.
 */
final class DragHandler implements EventHandler<MouseEvent> {

    private final CategorySelectionStage stage;

    DragHandler(CategorySelectionStage stage) {
        this.stage = stage;
    }

    @Override
    public void handle(MouseEvent e) {
        stage.setX(e.getScreenX() - stage.dragX);
        stage.setY(e.getScreenY() - stage.dragY);
    }
}
