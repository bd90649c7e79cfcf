package app.hue.action;

import app.cyronix.HueBridges;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

/**
 * Button cell in the editor pane showing the selected bridge IP with its icon.
 */
final class BridgeButtonCell extends ListCell<String> {

    @Override
    protected final void updateItem(final String item, final boolean empty) {
        super.updateItem(item, empty);
        // The graphic from an earlier item remains on empty.
        if (empty || item == null) {
            setText(null);
            setStyle(null);
        } else {
            setText(item);
            setGraphic(new ImageView(HueBridges.icon));
        }
    }
}
