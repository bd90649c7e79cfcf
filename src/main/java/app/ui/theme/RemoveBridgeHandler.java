/*
 * Removes one bridge from HueBridges, matched by its IP address, then refreshes the owner's list.
 * No confirmation is asked.
 */
package app.ui.theme;

import app.cyronix.HueBridge;
import app.cyronix.HueBridges;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class RemoveBridgeHandler implements EventHandler<ActionEvent> {

    private final HueBridge bridge;

    private DetailWindow owner;

    RemoveBridgeHandler(DetailWindow owner, HueBridge bridge) {
        this.owner = owner;
        this.bridge = bridge;
    }

    @Override
    public final void handle(ActionEvent t) {
        HueBridges.removeBridge(bridge.getIp());
        owner.refreshList();
    }
}
