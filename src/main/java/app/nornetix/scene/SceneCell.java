/*
 * Renders SceneRef entries in the scene combo's list using their toString text, on the background
 * color given at construction.
 */
package app.nornetix.scene;

import app.integrations.streaming.streamlabs.SceneRef;

import javafx.scene.control.ListCell;

final class SceneCell extends ListCell<SceneRef> {

	private final String background;

	SceneCell(String background) {
		super();

		this.background = background;
	}

	@Override
	protected final void updateItem(final SceneRef item, final boolean empty) {
		super.updateItem(item, empty);

		// Resetting text and style keeps a reused cell from showing a previous item.
		if (empty || item == null) {
			setText(null);
			setStyle(null);
		} else {
			setText(item.toString());
			// Set the background color for the cell
			setStyle("-fx-background-color: " + background + ";");
		}
	}
}
