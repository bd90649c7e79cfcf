/*
 * Takes action events and does nothing with them.
 */
package app.hue.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class BridgeSelectHandler implements EventHandler<ActionEvent> {
    @Override
    public final void handle(ActionEvent event) {
    }
}
