/*
 * Drop-down cell for the type combo in createConnectorPane, matching the one buildPane uses:
 * filled rows show the type name on the accent color passed in, and empty rows have their text and
 * style cleared.
 */
package app.hue.action;

import javafx.scene.control.ListCell;

final class LightTypeListCell extends ListCell<String> {

    private final String color;

    LightTypeListCell(final String color) {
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
