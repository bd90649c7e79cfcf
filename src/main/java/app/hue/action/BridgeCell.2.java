package app.hue.action;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

import app.cyronix.HueBridges;

/**
 * Bridge drop-down row: shows the bridge IP with the Hue icon on the accent background.
 */
final class BridgeCell extends ListCell<String> {

	private final String color;

	BridgeCell(String color) {
		this.color = color;
	}

	@Override
	protected final void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);

		// Clearing text and style on empty cells stops recycled cells from showing stale rows.
		if (empty || item == null) {
			setText(null);
			setStyle(null);
		} else {
			setText(item);

			setGraphic(new ImageView(HueBridges.icon));

			setStyle("-fx-background-color: " + color + ";");
		}
	}

}
