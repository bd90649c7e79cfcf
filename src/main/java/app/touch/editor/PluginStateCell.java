/*
 * List cell for state names that paints each filled row with the color passed in; empty or null
 * rows drop text and style, so a reused cell shows no leftover background.
 */
package app.touch.editor;

import javafx.scene.control.ListCell;

/**
 * Applies color for the plugin state entries in the DropDown
 */
final class PluginStateCell extends ListCell<String> {
    private final String backgroundColor;

    PluginStateCell(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) {
            setText(null);
            setStyle(null);
        } else {
            setText(item);
            setStyle("-fx-background-color: " + backgroundColor + ";");
        }
    }

}
