/*
 * On a combo box selection, stores the selection in a plugin value and posts a "listChange" plugin
 * message on the event bus. It then calls the action's setValues with its value list.
 */
package app.plugin;

import app.events2.EventBus2;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;

/**
 * A class to handle the selection change of a ListBox/ComboBox.
 */
final class ListChangeHandler implements javafx.event.EventHandler<ActionEvent> {
    private PluginAction action;
    private final PluginValue value;
    private final ComboBox comboBox;

    ListChangeHandler(PluginAction action, PluginValue value, ComboBox comboBox) {
        this.action = action;
        this.value = value;
        this.comboBox = comboBox;
    }

    @Override
    public void handle(ActionEvent event) {
        this.value.setValue(this.comboBox.getValue());
        PluginMessage msg;
        (msg = new PluginMessage(this.action.getPluginId(), "listChange")).put("actionId", this.action.getActionId());
        msg.put("instanceId", this.action.defaultCategory);
        msg.put("listId", this.value.getId());
        // The cast requires the combo box to hold String items; any other item type throws
        // ClassCastException here.
        msg.put("value", (String)this.comboBox.getValue());
        msg.putValues(this.action.values);
        EventBus2.getInstance().post(msg);
        this.action.setValues(this.action.values);
    }
}
