/*
 * Type combo handler that buildPane uses, with the same steps as the connector pane's: it stores
 * the type id for the shown name, blanks the old id, then reloads the source names for that type.
 */
package app.hue.action;

import app.cyronix.HueResource;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class LightTypeSelectHandler implements EventHandler<ActionEvent> {

    private HueSetBrightnessAction action;

    LightTypeSelectHandler(HueSetBrightnessAction action) {
        this.action = action;
    }

    @Override
    public final void handle(final ActionEvent event) {
        action.setLightSourceType(HueResource.typeIdFromName(action.lightTypeCombo.getValue()));
        action.setProperty("KEY_LIGHT_ID_VALUE", "");
        action.loadLights();
    }
}
