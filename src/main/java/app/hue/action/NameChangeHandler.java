package app.hue.action;

import app.cyronix.HueBridges;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Room/zone combo of HueSetSceneAction: stores the picked name, maps it to its group id and refills the scene list.
 */
final class NameChangeHandler implements EventHandler<ActionEvent> {
    private HueSetSceneAction owner;

    NameChangeHandler(HueSetSceneAction owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        owner.lightName = owner.nameCombo.getValue() == null ? "" : owner.nameCombo.getValue();
        // Fired while the pane is built too (value null -> saved name), when the saved bridge may be
        // gone and the type not chosen yet: keep the name, look nothing up.
        if (owner.typeCombo.getValue() == null || HueBridges.findBridge(owner.bridgeIp) == null) {
            return;
        }
        owner.selectLight(owner.lightName);
    }
}
