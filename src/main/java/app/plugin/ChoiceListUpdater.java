package app.plugin;

import app.core.state.event.ChoiceListUpdateEvent;

import java.util.ArrayList;

import javafx.scene.control.ComboBox;

/**
 * Puts a choice list a plugin sent ("choiceUpdate") into an action: the choice data with the
 * event's id gets the new choices, and so does its open combo box (kept selection when still
 * offered). A non-blank instance id limits the update to the action editor that sent it.
 * Runs on the FX thread.
 */
final class ChoiceListUpdater implements Runnable {
	private final PluginAction action;
	private final ChoiceListUpdateEvent event;

	ChoiceListUpdater(PluginAction action, ChoiceListUpdateEvent event) {
		this.action = action;
		this.event = event;
	}

	@Override
	public void run() {
		String instanceId = event.getInstanceId();
		if (instanceId != null && !instanceId.isBlank() && !instanceId.equalsIgnoreCase(action.defaultCategory)) {
			return;
		}
		ArrayList<String> list = event.getList();
		for (PluginField field : action.getDataItems()) {
			if (field instanceof ChoiceField && field.getId().equalsIgnoreCase(event.getId())) {
				ArrayList<String> choices = ((ChoiceField) field).getValueChoices();
				choices.clear();
				choices.addAll(list);
			}
		}
		for (ComboBox<String> box : action.comboBoxes) {
			if (event.getId().equalsIgnoreCase(box.getId())) {
				String selected = box.getValue();
				box.getItems().setAll(list);
				if (selected != null && list.contains(selected)) {
					box.setValue(selected);
				}
			}
		}
	}
}
