package app.frames;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Title bar press of the category selection window: remembers where the window was grabbed.
 */
final class DragStartHandler implements EventHandler<MouseEvent> {

    private final CategorySelectionStage stage;

    DragStartHandler(CategorySelectionStage stage) {
        this.stage = stage;
    }

    @Override
    public void handle(MouseEvent e) {
        stage.dragX = e.getSceneX();
        stage.dragY = e.getSceneY();
    }
}
