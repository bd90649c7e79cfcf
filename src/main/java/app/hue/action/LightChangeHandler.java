package app.hue.action;

import app.cyronix.HueBridges;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Light combo of HueColorTempAction: stores the picked name and maps it to its light, room or zone id.
 */
final class LightChangeHandler implements EventHandler<ActionEvent> {
    private HueColorTempAction owner;

    LightChangeHandler(HueColorTempAction owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        owner.lightName = owner.lightCombo.getValue() == null ? "" : owner.lightCombo.getValue();
        // Fired while the pane is built too (value null -> saved name), when the saved bridge may be
        // gone and the type not chosen yet: keep the name, look nothing up.
        if (owner.typeCombo.getValue() == null || HueBridges.findBridge(owner.bridgeIp) == null) {
            return;
        }
        owner.selectLight(owner.lightName);
    }
}
