package app.hue.action;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

import app.cyronix.HueBridges;

/**
 * Shows the chosen bridge in the closed combo box with the icon, keeping the default background.
 */
final class BridgeButtonCell extends ListCell<String> {
    @Override
    protected final void updateItem(String item, boolean empty) {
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
