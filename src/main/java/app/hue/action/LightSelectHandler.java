package app.hue.action;

import app.cyronix.HueBridges;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Light combo of HueSetBrightnessAction (button pane and connector pane): stores the picked name in
 * KEY_LIGHT_NAME_VALUE and maps it to its light, room or zone id.
 */
final class LightSelectHandler implements EventHandler<ActionEvent> {
    private HueSetBrightnessAction owner;

    LightSelectHandler(HueSetBrightnessAction owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        String name = owner.lightCombo.getValue() == null ? "" : owner.lightCombo.getValue();
        owner.setProperty("KEY_LIGHT_NAME_VALUE", name);
        // Also fired while the pane is built, when the saved bridge may be gone.
        if (owner.lightTypeCombo.getValue() == null || HueBridges.findBridge((String) owner.getProperty("kB")) == null) {
            return;
        }
        owner.selectLight(name);
    }
}
