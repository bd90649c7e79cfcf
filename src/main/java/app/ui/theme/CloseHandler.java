/*
 * Closes the detail window by unregistering the owner from the EventBus2 singleton and then hiding
 * the owner's stage.
 */
package app.ui.theme;

import app.events2.EventBus2;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class CloseHandler implements EventHandler<ActionEvent> {

    private DetailWindow owner;

    CloseHandler(DetailWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent t) {
        EventBus2.getInstance().unregister(owner);
        owner.stage.hide();
    }
}
