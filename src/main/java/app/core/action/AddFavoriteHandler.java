package app.core.action;

import app.core.utilities.Pref;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/** Marks the palette action as a favourite and redraws the palette. */
final class AddFavoriteHandler implements EventHandler<ActionEvent> {
    private final ActionCategoryPanel panel;
    private final ActionItem item;

    AddFavoriteHandler(ActionCategoryPanel panel, ActionItem item) {
        this.panel = panel;
        this.item = item;
    }

    @Override
    public void handle(ActionEvent event) {
        Pref.getInstance().setFavorite(item.getName(), true);
        panel.setCategory(panel.category);
    }
}
