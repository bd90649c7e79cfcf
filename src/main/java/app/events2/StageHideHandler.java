package app.events2;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Stage;

/**
 * Close button of a title bar: hides its stage.
 */
final class StageHideHandler implements EventHandler<ActionEvent> {

    private final Stage stage;

    StageHideHandler(Stage stage) {
        this.stage = stage;
    }

    @Override
    public void handle(ActionEvent event) {
        stage.hide();
    }
}
