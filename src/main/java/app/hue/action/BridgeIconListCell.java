/*
 * Drop-down cell for the bridge combo that buildPane creates. Each filled row shows the bridge IP,
 * the shared bridge icon and a background in the color given at construction; empty rows have
 * their text and style cleared.
 */
package app.hue.action;

import app.cyronix.HueBridges;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

final class BridgeIconListCell extends ListCell<String> {

    private final String color;

    BridgeIconListCell(final String color) {
        super();
        this.color = color;
    }

    @Override
    protected final void updateItem(final String item, final boolean empty) {
        super.updateItem(item, empty);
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
