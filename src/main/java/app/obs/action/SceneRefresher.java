/*
 * Fills the owning action's dropdown with scene collections fetched from the OBS connection. When
 * nothing arrives and no name is stored, it shows the not-connected message, which ActionHandler
 * stores as an empty name.
 */
package app.obs.action;

import app.events2.WindowUtil;
import app.frames.Messages;
import app.obs.ObsConnection;

final class SceneRefresher implements Runnable {
    private ObsSetSceneCollectionAction owner;

    SceneRefresher(ObsSetSceneCollectionAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.sceneCombo.getItems().addAll(ObsConnection.getInstance().getSceneCollections());
        if (owner.sceneCombo.getItems().size() <= 0 && WindowUtil.isBlank(owner.sceneCollection)) {
            owner.sceneCombo.setValue(Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"));
        }
    }
}
