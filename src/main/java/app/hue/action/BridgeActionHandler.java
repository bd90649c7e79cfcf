package app.hue.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Editor-pane bridge handler; choosing a bridge stores nothing.
 */
final class BridgeActionHandler implements EventHandler<ActionEvent> {
    @Override
    public final void handle(final ActionEvent event) {
    }
}
