package app.nornetix.scene;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Stores the chosen operator ("is" / "is not") in the scene-change event.
 */
final class SceneOperatorAction implements EventHandler<ActionEvent> {
    private final OnSceneChange owner;

    SceneOperatorAction(OnSceneChange owner) {
        this.owner = owner;
    }

    @Override
    public void handle(ActionEvent event) {
        owner.setNotEqual("is not".equals(owner.operatorCombo.getValue()));
    }
}
