package app.touch.editor;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * the handler which is executed when the dropdown
 * of selection is changed
 */
final class TypeChangeHandler implements EventHandler<ActionEvent>{
    private PluginVisualsChangeAction action;
    /**
     * Holds the action so combo changes write straight into its mode.
     */
    TypeChangeHandler(PluginVisualsChangeAction action) {
        this.action = action;
    }
    @Override
    public void handle(ActionEvent event) {
        // The combo's label is converted through typeFromLabel. An unrecognized label therefore
        // becomes mode 3.
        this.action.setMode(PluginVisualsChangeAction.typeFromLabel(this.action.typeCombo.getValue()));
    }
}
