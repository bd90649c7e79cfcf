package app.nornetix.scene;

import app.integrations.streaming.streamlabs.SceneRef;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Stores the name of the scene chosen in the dropdown in the scene-change event.
 */
final class SceneAction implements EventHandler<ActionEvent> {
    private final OnSceneChange owner;

    SceneAction(OnSceneChange owner) {
        this.owner = owner;
    }

    @Override
    public void handle(ActionEvent event) {
        SceneRef scene = owner.sceneCombo.getValue();
        if (scene != null) {
            owner.setSceneName(scene.getName());
        }
    }
}
