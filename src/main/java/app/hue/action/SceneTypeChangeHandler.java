/*
 * On a type combo change, stores the type id matching the chosen label in the owning action's
 * package-private field, then refills that action's name list.
 */
package app.hue.action;

import app.cyronix.HueResource;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class SceneTypeChangeHandler implements EventHandler<ActionEvent> {

	private HueSetSceneAction owner;

	SceneTypeChangeHandler(HueSetSceneAction action) {
		owner = action;
	}

	@Override
	public void handle(ActionEvent t) {
		owner.lightSourceType = HueResource.typeIdFromName(owner.typeCombo.getValue());
		owner.refreshLightList();
	}

}
