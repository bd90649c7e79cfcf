/*
 * Draws each name in the name combo list on the given accent background, clearing text and style
 * for empty cells, since list cells get reused.
 */
package app.hue.action;

import javafx.scene.control.ListCell;

final class NameCell extends ListCell<String> {
	private final String color;

	NameCell(String color) {
		this.color = color;
	}

	@Override
	protected void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		if (empty || item == null) {
			setText(null);
			setStyle(null);
		} else {
			setText(item);
			setStyle("-fx-background-color: " + color + ";");
		}
	}
}
