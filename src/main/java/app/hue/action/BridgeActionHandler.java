package app.hue.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Bridge combo of HueSetBrightnessAction (button pane and connector pane): stores the picked bridge
 * in kB and drops the old bridge's light id; the shown name is looked up on the picked bridge, and
 * stays without an id until a light of it is chosen.
 */
final class BridgeActionHandler implements EventHandler<ActionEvent> {
    private HueSetBrightnessAction owner;

    BridgeActionHandler(HueSetBrightnessAction owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(final ActionEvent event) {
        owner.setProperty("kB", owner.bridgeCombo.getValue());
        owner.setProperty("KEY_LIGHT_ID_VALUE", "");
        owner.loadLights();
        owner.selectLight((String) owner.getProperty("KEY_LIGHT_NAME_VALUE"));
    }
}
