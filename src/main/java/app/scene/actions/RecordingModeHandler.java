/*
 * Combo box action handler that reads the label currently selected in RecordingAction.modeSelector
 * and stores the mode that parseMode derives from it; an unknown label sets mode 2.
 */
package app.scene.actions;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class RecordingModeHandler implements EventHandler<ActionEvent> {
    private RecordingAction action;

    RecordingModeHandler(final RecordingAction a) {
        super();
        action = a;
    }

    @Override
    public void handle(final ActionEvent e) {
        final String mode = action.modeSelector.getValue();

        action.setMode(RecordingAction.parseMode(mode));
    }
}
