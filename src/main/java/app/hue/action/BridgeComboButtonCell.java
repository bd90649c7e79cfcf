/*
 * Draws the closed bridge combo's button: a filled cell shows the bridge IP with the shared bridge
 * icon, while an empty cell has its text and style cleared.
 */
package app.hue.action;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

import app.cyronix.HueBridges;

final class BridgeComboButtonCell extends ListCell<String> {

    @Override
    protected final void updateItem(final String item, final boolean empty) {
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
