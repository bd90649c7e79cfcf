package app.scene.actions;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Stores the source chosen in the dropdown as the source the mute action works on.
 */
final class MuteSourceChangeHandler implements EventHandler<ActionEvent> {
    private final SourceMuteAction action;

    MuteSourceChangeHandler(SourceMuteAction action) {
        this.action = action;
    }

    @Override
    public void handle(ActionEvent event) {
        action.setSource(action.sourceBox.getValue());
    }
}
