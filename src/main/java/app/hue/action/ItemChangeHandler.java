package app.hue.action;

import app.cyronix.HueBridges;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Name combo of LightOnOffAction: stores the picked name and maps it to its light, room or zone id.
 */
final class ItemChangeHandler implements EventHandler<ActionEvent> {
    private LightOnOffAction owner;

    ItemChangeHandler(LightOnOffAction owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        owner.lightName = owner.itemBox.getValue() == null ? "" : owner.itemBox.getValue();
        // Fired while the pane is built too (value null -> saved name), when the saved bridge may be
        // gone and the type not chosen yet: keep the name, look nothing up.
        if (owner.typeBox.getValue() == null || HueBridges.findBridge(owner.bridgeIp) == null) {
            return;
        }
        owner.selectLightByName(owner.lightName);
    }
}
