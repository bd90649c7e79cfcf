package app.hue.action;

import javafx.scene.control.ListCell;

/**
 * Drop-down row for the type choice, painted in the accent colour passed in.
 */
final class TypeCell extends ListCell<String> {

	private final String color;

	TypeCell(String color) {
		this.color = color;
	}

	@Override
	protected final void updateItem(String item, boolean empty) {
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
