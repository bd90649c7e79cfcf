package app.obs.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Hyperlink;

final class ActionHandler implements EventHandler<ActionEvent> {
    private ObsSetSceneCollectionAction owner;
    private final Hyperlink link;
    ActionHandler(ObsSetSceneCollectionAction owner, Hyperlink link) {
        this.owner = owner;
        this.link = link;
    }

    @Override
    public final void handle(final ActionEvent e) {
        // Also fires when SceneRefresher sets the "not connected" message, which then becomes the
        // stored name.
        owner.setSceneCollection(owner.sceneCombo.getValue());
        // Refreshes the hyperlink so it shows the new name.
        owner.updateLink(link);
    }
}
