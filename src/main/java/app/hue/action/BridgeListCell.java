/*
 * Drop-down cell for the bridge combo in createConnectorPane, drawn the same way as the one
 * buildPane uses: IP text, the shared bridge icon and the constructor's color as background. Empty
 * rows have text and style cleared.
 */
package app.hue.action;

import app.cyronix.HueBridges;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

final class BridgeListCell extends ListCell<String> {

    private final String color;

    BridgeListCell(final String color) {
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
