/*
 * Combo box action handler that takes the label selected in ReplayBufferAction.modeSelector and
 * stores the mode that parseMode derives from it, where an unrecognized label becomes 2.
 */
package app.scene.actions;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class ReplayBufferModeHandler implements EventHandler<ActionEvent> {
    private ReplayBufferAction action;

    ReplayBufferModeHandler(final ReplayBufferAction a) {
        super();
        action = a;
    }

    @Override
    public void handle(final ActionEvent e) {
        final String mode = action.modeSelector.getValue();

        action.setMode(ReplayBufferAction.parseMode(mode));
    }
}
