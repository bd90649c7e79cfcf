/*
 * Drop-down cell for the type combo in buildPane: a filled row shows the type name on a background
 * in the color passed in, which is inserted as a CSS value; empty rows have their text and style
 * cleared.
 */
package app.hue.action;

import javafx.scene.control.ListCell;

final class LightTypeCell extends ListCell<String> {

    private final String color;

    LightTypeCell(final String color) {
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
            setStyle("-fx-background-color: " + color + ";");
        }
    }
}
