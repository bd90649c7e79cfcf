/*
 * Menu action that paints every value selected in the owning pane with one palette color. It sets
 * the color on each entry's state and saves it through StateRegistry.updateValue, then clears the
 * selection and queues a refresh of the pane.
 */
package app.values.ui;

import app.state.model.StateNode;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class ApplyColorHandler implements EventHandler<ActionEvent> {

	private ValueListPane	owner;
	/**
	 * Index into StateRegistry.colorHexes, fixed when the menu item is built.
	 */
	private final int		colorIndex;

	ApplyColorHandler(ValueListPane valueListPane, int i) {
		this.owner = valueListPane;
		this.colorIndex = i;
	}

	@Override
	public final void handle(ActionEvent event) {
		for (StateNode entry : owner.selectedValues) {
			entry.getState().setColor(StateRegistry.colorHexes[colorIndex]);
			StateRegistry.getInstance().updateValue(entry.getState().getId(), entry.getState().getColor());
		}

		owner.clearSelection();

		Platform.runLater(() -> {
			owner.refresh();
		});
	}
}
