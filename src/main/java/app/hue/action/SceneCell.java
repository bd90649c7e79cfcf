/*
 * Draws each HueScene in the scene combo list with its toString text on the given accent
 * background; empty or null cells get their text and style cleared, because cells are reused.
 */
package app.hue.action;

import app.cyronix.HueScene;

import javafx.scene.control.ListCell;

final class SceneCell extends ListCell<HueScene> {
	private final String color;

	SceneCell(String color) {
		this.color = color;
	}

	@Override
	protected void updateItem(HueScene item, boolean empty) {
		super.updateItem(item, empty);
		if (empty || item == null) {
			setText(null);
			setStyle(null);
		} else {
			setText(item.toString());
			setStyle("-fx-background-color: " + color + ";");
		}
	}
}
