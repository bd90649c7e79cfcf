/*
 * Shows each OptionItem as its text on a dark background. Empty or null rows get their text and
 * style cleared, so a reused cell shows nothing left over from its previous item.
 */
package app.ui.theme;

import app.core.model3.OptionItem;

import javafx.scene.control.ListCell;

final class PluginListCell extends ListCell<OptionItem> {

    @Override
    protected final void updateItem(OptionItem item, boolean isEmpty) {
        super.updateItem(item, isEmpty);
        if (!isEmpty && item != null) {
            setText(item.getText());
            setStyle("-fx-background-color: #333333;");
        } else {
            setText(null);
            setStyle(null);
        }
    }
}
