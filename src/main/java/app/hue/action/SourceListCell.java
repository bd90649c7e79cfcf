/*
 * Drop-down cell for the source combo in createConnectorPane: filled rows show a light, room or
 * zone name on the accent background passed in; empty rows have their text and style cleared.
 */
package app.hue.action;

import javafx.scene.control.ListCell;

final class SourceListCell extends ListCell<String> {

    private final String color;

    SourceListCell(final String color) {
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
