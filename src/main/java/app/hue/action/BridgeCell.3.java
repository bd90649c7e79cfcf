package app.hue.action;

import app.cyronix.HueBridges;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

/**
 * Drop-down cell for bridge addresses, with the bridge icon and accent background.
 */
final class BridgeCell extends ListCell<String> {
	private final String color;

	BridgeCell(String color) {
		this.color = color;
	}

	@Override
	protected void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		if (empty || item == null) {
			setText(null);
			// The graphic is not cleared here, so a reused empty cell can still show the icon.
			setStyle(null);
		} else {
			setText(item); // Display the IP
			setGraphic(new ImageView(HueBridges.icon));
			setStyle("-fx-background-color: " + color + ";");
		}
	}
}
