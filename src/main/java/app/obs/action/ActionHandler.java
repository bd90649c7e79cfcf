package app.obs.action;

import app.frames.Messages;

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
        // Also fires when SceneRefresher sets the "not connected" message, which is no collection
        // name and is not stored.
        String name = owner.sceneCombo.getValue();
        owner.setSceneCollection(Messages.getString("Obs.error_option_dropdown_listboxes_not_connected").equals(name) ? "" : name);
        // Refreshes the hyperlink so it shows the new name.
        owner.updateLink(link);
    }
}
