/*
 * Shows each String item as its text on a dark background. Empty or null rows get their text and
 * style cleared, so a reused cell shows nothing left over from its previous item.
 */
package app.ui.theme;

import javafx.scene.control.ListCell;

final class StringListCell extends ListCell<String> {

    @Override
    protected final void updateItem(String item, boolean isEmpty) {
        super.updateItem(item, isEmpty);
        if (!isEmpty && item != null) {
            setText(item);
            setStyle("-fx-background-color: #333333;");
        } else {
            setText(null);
            setStyle(null);
        }
    }
}
