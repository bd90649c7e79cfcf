/*
 * List cell that shows each non-empty item as text over a fixed CSS background color given at
 * construction; empty or null rows get text and style cleared, so reused cells keep no color.
 */
package app.touch.editor;

import javafx.scene.control.ListCell;

/**
 * Applies the color to the container
 */
final class BackgroundColorCell extends ListCell<String> {
    private final String backgroundColor;
    BackgroundColorCell(String backgroundColor) {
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
