/*
 * Copies the combo box selection into a plugin value, then calls the owning action's setValues
 * with that action's current value list, so the action is handed its values again after every
 * selection.
 */
package app.plugin;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;

final class ComboBoxChangeHandler implements javafx.event.EventHandler<ActionEvent> {
    private PluginAction action;
    private final PluginValue value;
    private final ComboBox comboBox;

    ComboBoxChangeHandler(PluginAction action, PluginValue value, ComboBox comboBox) {
        this.action = action;
        this.value = value;
        this.comboBox = comboBox;
    }

    @Override
    public void handle(ActionEvent event) {
        this.value.setValue(this.comboBox.getValue());
        this.action.setValues(this.action.values);
    }
}
