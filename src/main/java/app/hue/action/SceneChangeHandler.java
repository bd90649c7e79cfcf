package app.hue.action;


import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Scene combo of HueSetSceneAction.
 */
final class SceneChangeHandler implements EventHandler<ActionEvent> {
    private HueSetSceneAction owner;

    SceneChangeHandler(HueSetSceneAction owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        // Clearing the list on a group change fires with null; keep the chosen scene then.
        if (owner.sceneCombo.getValue() != null) {
            owner.setScene(owner.sceneCombo.getValue());
        }
    }
}
