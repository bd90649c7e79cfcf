/*
 * Draws the "is" and "is not" operator choices of the scene trigger's combo on a background color
 * supplied by the caller.
 */
package app.nornetix.scene;

import javafx.scene.control.ListCell;

final class SceneOperatorCell extends ListCell<String> {

	private final String background;

	SceneOperatorCell(String background) {
		super();

		this.background = background;
	}

	@Override
	protected final void updateItem(final String item, final boolean empty) {
		super.updateItem(item, empty);

		// Clears both text and style so that a recycled cell shows nothing stale.
		if (empty || item == null) {
			setText(null);
			setStyle(null);
		} else {
			setText(item);
			// Set the background color for the cell
			setStyle("-fx-background-color: " + background + ";");
		}
	}
}
