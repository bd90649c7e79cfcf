package app.hue.action;

import javafx.scene.control.ListCell;

/**
 * Drop-down cell for source names, drawn on the accent background.
 */
final class LightCell extends ListCell<String> {

    private final String color;

    LightCell(final String color) {
        super();
        this.color = color;
    }

    @Override
    protected final void updateItem(final String item, final boolean empty) {
        super.updateItem(item, empty);
        // Reset is needed because list cells are recycled.
        if (empty || item == null) {
            setText(null);
            setStyle(null);
        } else {
            setText(item);
            setStyle("-fx-background-color: " + color + ";");
        }
    }
}
