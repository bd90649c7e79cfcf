/*
 * Renders SceneCollectionRef entries in the collection combo's list using their toString text, on
 * a background color supplied by the caller.
 */
package app.nornetix.scene;

import app.integrations.streaming.streamlabs.SceneCollectionRef;

import javafx.scene.control.ListCell;

final class SceneCollectionCell extends ListCell<SceneCollectionRef> {

	private final String background;

	SceneCollectionCell(String background) {
		super();

		this.background = background;
	}

	@Override
	protected final void updateItem(final SceneCollectionRef item, final boolean empty) {
		super.updateItem(item, empty);

		// A reused empty cell must drop its old text and style, or the previous entry would still
		// show.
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
