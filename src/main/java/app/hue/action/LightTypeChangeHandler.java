/*
 * Handles a new choice in createConnectorPane's type combo. It stores the numeric type for the
 * shown name, clears the stored id because that id belonged to the previous list, and refills the
 * source list.
 */
package app.hue.action;

import app.cyronix.HueResource;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class LightTypeChangeHandler implements EventHandler<ActionEvent> {
    private HueSetBrightnessAction action;

    LightTypeChangeHandler(HueSetBrightnessAction action) {
        this.action = action;
    }

    @Override
    public final void handle(final ActionEvent event) {
        action.setLightSourceType(HueResource.typeIdFromName(action.lightTypeCombo.getValue()));
        action.setProperty("KEY_LIGHT_ID_VALUE", "");
        action.loadLights();
    }
}
