/*
 * Renders string items on one fixed background color set at construction, and resets text and
 * style for empty cells.
 */
package app.plugin;

import javafx.scene.control.ListCell;

/**
 * Displays a single swatch.
 */
final class SwatchListCell extends ListCell<String> {
    private final String color;

    SwatchListCell(String color) {
        super();
        this.color = color;
    }

    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        // Cells are reused, so clearing text and style in the else branch keeps an emptied cell
        // from showing a stale colored item.
        if (!empty && item != null) {
            setText(item);
            setStyle("-fx-background-color: " + color + ";");
        } else {
            setText(null);
            setStyle(null);
        }
    }
}
