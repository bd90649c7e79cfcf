/*
 * Gives each filled scene entry in the list the fixed background color, resetting text and style
 * when a cell is emptied and reused.
 */
package app.obs.action;

import javafx.scene.control.ListCell;

final class SceneColorCell extends ListCell<String> {
	private final String color;

	SceneColorCell(String color) {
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
