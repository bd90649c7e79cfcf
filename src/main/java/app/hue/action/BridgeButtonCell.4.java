package app.hue.action;

import app.cyronix.HueBridges;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

/**
 * Cell shown in the closed combo; it has no background style, unlike the list cells.
 */
final class BridgeButtonCell extends ListCell<String> {
	@Override
	protected void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		if (empty || item == null) {
			setText(null);
			setStyle(null);
		} else {
			setText(item);
			setGraphic(new ImageView(HueBridges.icon));
		}
	}
}
