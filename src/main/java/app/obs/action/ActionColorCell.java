/*
 * Paints one action-list entry with the given CSS background color, and clears text and style on
 * empty cells so reused cells keep nothing stale.
 */
package app.obs.action;

import javafx.scene.control.ListCell;

final class ActionColorCell extends ListCell<String> {
	private final String color;

	ActionColorCell(String color) {
		this.color = color;
	}
	@Override
	protected void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);

		if (empty || item == null) {
			setText(null);
			setStyle(null);
			return;
		}
		setText(item);
		setStyle("-fx-background-color: "+ color +";");
	}
}
