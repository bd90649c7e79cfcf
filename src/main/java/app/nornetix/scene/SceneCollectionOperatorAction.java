package app.nornetix.scene;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Stores the chosen operator ("is" / "is not") in the collection-change event.
 */
final class SceneCollectionOperatorAction implements EventHandler<ActionEvent> {
    private final OnSceneCollectionChange owner;

    SceneCollectionOperatorAction(OnSceneCollectionChange owner) {
        this.owner = owner;
    }

    @Override
    public void handle(ActionEvent event) {
        owner.setNotEqual("is not".equals(owner.operatorCombo.getValue()));
    }
}
