/*
 * A list cell that paints each filled row with one fixed background colour and resets empty rows.
 */
package app.hue.action;

import javafx.scene.control.ListCell;

final class ItemCell extends ListCell<String> {

	private final String color;

	ItemCell(String color) {
		this.color = color;
	}

	@Override
	protected final void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);

		// Cells are reused, so empty rows clear both text and style; otherwise a recycled cell
		// would keep an earlier item's label and colour.
		if (empty || item == null) {
			setText(null);
			setStyle(null);
		} else {
			setText(item);

			setStyle("-fx-background-color: " + color + ";");
		}
	}

}
