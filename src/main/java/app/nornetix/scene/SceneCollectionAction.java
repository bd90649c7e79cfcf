package app.nornetix.scene;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Stores the scene collection chosen in the dropdown in the collection-change event.
 */
final class SceneCollectionAction implements EventHandler<ActionEvent> {
    private final OnSceneCollectionChange owner;

    SceneCollectionAction(OnSceneCollectionChange owner) {
        this.owner = owner;
    }

    @Override
    public void handle(ActionEvent event) {
        if (owner.sceneCollectionCombo.getValue() != null) {
            owner.setSceneCollection(owner.sceneCollectionCombo.getValue());
        }
    }
}
