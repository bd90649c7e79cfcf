/*
 * List cell for the "is" and "is not" choices of the collection trigger's operator combo; it
 * paints each non-empty entry with the given background.
 */
package app.nornetix.scene;

import javafx.scene.control.ListCell;

final class SceneCollectionOperatorCell extends ListCell<String> {

	private final String background;

	SceneCollectionOperatorCell(String background) {
		super();

		this.background = background;
	}

	@Override
	protected final void updateItem(final String item, final boolean empty) {
		super.updateItem(item, empty);

		// Empty or null items reset text and style for cell reuse.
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
