/*
 * Shows the closed bridge combo box's selected IP next to the shared bridge icon. Empty cells drop
 * their text and style.
 */
package app.hue.action;

import app.cyronix.HueBridges;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

final class BridgeButtonCell extends ListCell<String> {
    @Override
    protected final void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) {
            setText(null);
            setStyle(null);
        } else {
            setText(item);

            // A new ImageView is made on each update because a JavaFX node can sit in only one
            // parent, while the image itself is shared.
            ImageView graphic = new ImageView(HueBridges.icon);
            setGraphic(graphic);
        }
    }
}
