/*
 * Receives the folder path chosen in a list popup and moves values there from the pane's current
 * folder. With no single value it moves the whole selection, otherwise only that value, and then
 * it refreshes the pane.
 */
package app.values.ui;

import app.state.model.StateNode;
import app.values.ui.popups.ListCallback;

final class MoveValuesCallback implements ListCallback {

	private ValueListPane	owner;
	private final StateNode	value;

	MoveValuesCallback(ValueListPane valueListPane, StateNode value) {
		this.owner = valueListPane;
		this.value = value;
	}

	@Override
	public final void onSelected(String path) {
		//Move
		if (value == null) {
			for (StateNode entry : owner.selectedValues) {
				StateRegistry.getInstance().moveValue(entry, path, owner.currentFolder);
			}

			// The selection is cleared only in the bulk case.
			owner.clearSelection();
		} else {
			StateRegistry.getInstance().moveValue(value, path, owner.currentFolder);
		}

		//Refresh
		owner.refresh();
	}
}
