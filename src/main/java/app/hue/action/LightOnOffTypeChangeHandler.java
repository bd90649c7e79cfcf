/*
 * Reacts to a change of the type box by storing the matching source type, clearing the old id and
 * reloading the item list.
 */
package app.hue.action;

import app.cyronix.HueResource;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class LightOnOffTypeChangeHandler implements EventHandler<ActionEvent> {

	private LightOnOffAction owner;

	LightOnOffTypeChangeHandler(LightOnOffAction owner) {
		this.owner = owner;
	}

	@Override
	public final void handle(ActionEvent event) {
		owner.sourceType = HueResource.typeIdFromName(owner.typeBox.getValue());
		// An id from the previous kind would point at the wrong resource, so the id stays empty
		// until an item is picked again.
		owner.lightId = "";
		owner.refreshLights();
	}

}
