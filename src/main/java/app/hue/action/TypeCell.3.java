package app.hue.action;

import javafx.scene.control.ListCell;

/**
 * Drop-down cell for the room and zone labels with the accent background.
 */
final class TypeCell extends ListCell<String> {
	private final String color;

	TypeCell(String color) {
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
