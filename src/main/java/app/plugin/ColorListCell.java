/*
 * Renders string items in a JavaFX list on one fixed background color given at construction; empty
 * cells are shown with no text and no style.
 */
package app.plugin;

import javafx.scene.control.ListCell;

/**
 * A list cell shown on a given background color.
 *
 */
final class ColorListCell extends ListCell<String> {
    private final String color;

    ColorListCell(String color) {
        super();
        this.color = color;
    }

    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        // Cells are reused, so the else branch clears text and style; without it a recycled empty
        // cell would keep the last item's colored look.
        if (!empty && item != null) {
            setText(item);
            setStyle("-fx-background-color: " + color + ";");
        } else {
            setText(null);
            setStyle(null);
        }
    }
}
