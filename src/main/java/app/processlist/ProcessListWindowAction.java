package app.processlist;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Click handler of the process list window's title bar button; the window says what it does.
 */
abstract class ProcessListWindowAction implements EventHandler<ActionEvent> {

    abstract void performAction();

    @Override
    public final void handle(ActionEvent event) {
        performAction();
    }
}
