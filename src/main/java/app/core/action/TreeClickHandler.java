package app.core.action;

import javafx.event.EventHandler;
import javafx.scene.control.TreeItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/** Right click on an action of the palette: offers to add it to or remove it from the favourites. */
final class TreeClickHandler implements EventHandler<MouseEvent> {
    private final ActionCategoryPanel panel;

    TreeClickHandler(ActionCategoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public void handle(MouseEvent event) {
        if (event.getButton() != MouseButton.SECONDARY) {
            return;
        }
        TreeItem<ActionItem> item = panel.categoryTree.getSelectionModel().getSelectedItem();
        // Category nodes (image-only or hidden headers) cannot be favourites.
        if (item == null || item.getValue() == null || item.getValue().isImageOnly() || item.getValue().isHidden()) {
            return;
        }
        panel.showFavoriteMenu(item.getValue());
    }
}
