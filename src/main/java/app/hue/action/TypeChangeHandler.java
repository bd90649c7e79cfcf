package app.hue.action;

import app.cyronix.HueResource;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Turns the chosen type label into its id and refills the name list. The old type's lightId is
 * dropped until a name is picked.
 */
final class TypeChangeHandler implements EventHandler<ActionEvent> {
    private HueColorTempAction owner;

    TypeChangeHandler(HueColorTempAction owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        owner.lightSourceType = HueResource.typeIdFromName(owner.typeCombo.getValue());
        owner.lightId = "";
        owner.refreshLights();
    }
}
