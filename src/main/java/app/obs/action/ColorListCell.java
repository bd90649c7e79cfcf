/*
 * Renders dropdown rows with the fixed background color given at construction, and clears text and
 * style for empty or null rows so that reused cells show nothing stale.
 */
package app.obs.action;

import javafx.scene.control.ListCell;

final class ColorListCell extends ListCell<String> {
    private final String color;
    ColorListCell(String accent) {
        super();
        this.color = accent;
    }
    @Override
    protected final void updateItem(String item, final boolean empty) {
        super.updateItem(item, empty);
        if (!empty && item != null) {
            this.setText(item);
            this.setStyle("-fx-background-color: " + color + ";"
            );
        } else {
            this.setText(null);
            this.setStyle(null);
        }
    }
}
