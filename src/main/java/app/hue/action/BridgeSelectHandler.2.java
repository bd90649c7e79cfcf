package app.hue.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Bridge selection handler; choosing a bridge does not update kB.
 */
final class BridgeSelectHandler implements EventHandler<ActionEvent> {
    @Override
    public final void handle(final ActionEvent event) {
    }
}
