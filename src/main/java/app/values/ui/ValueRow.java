/*
 * Table row that tints itself when its node is in the owning pane's selectedValues and clears its
 * style otherwise. The style is also cleared for empty rows, because a row object is reused for
 * different items.
 */
package app.values.ui;

import app.state.model.StateNode;

import javafx.scene.control.TableRow;

final class ValueRow extends TableRow<StateNode> {

	private ValueListPane	owner;

	ValueRow(ValueListPane valueListPane) {
		this.owner = valueListPane;
	}

	@Override
	protected final void updateItem(StateNode item, boolean empty) {
		super.updateItem(item, empty);
		if (item != null) {
			// Highlight selected rows
			if (owner.selectedValues.contains(item)) {
				setStyle("-fx-background-color: #ffffff44;");
			} else {
				setStyle("");
			}
		} else {
			setStyle("");
		}
	}
}
