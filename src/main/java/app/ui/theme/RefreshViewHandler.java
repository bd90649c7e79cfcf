/*
 * Calls the owner's refreshView when the bound action fires. It holds no state besides the owner
 * reference.
 */
package app.ui.theme;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class RefreshViewHandler implements EventHandler<ActionEvent> {

    private DetailWindow owner;

    RefreshViewHandler(DetailWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent t) {
        owner.refreshView();
    }
}
