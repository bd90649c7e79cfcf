/*
 * Draws each bridge IP in the bridge combo's drop-down with the shared icon. The background color
 * is fixed when the cell factory creates the cell, and empty cells clear their text and style.
 */
package app.hue.action;

import app.cyronix.HueBridges;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

final class BridgeCell extends ListCell<String> {
    private final String color;

    BridgeCell(String color) {
        this.color = color;
    }

    @Override
    protected final void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) {
            setText(null);
            setStyle(null);
        } else {
            setText(item);

            ImageView graphic = new ImageView(HueBridges.icon);
            setGraphic(graphic);

            setStyle("-fx-background-color: " + color + ";");
        }
    }
}
