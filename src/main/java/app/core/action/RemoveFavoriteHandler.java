package app.core.action;

import app.core.utilities.Pref;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/** Takes the palette action out of the favourites and redraws the palette. */
final class RemoveFavoriteHandler implements EventHandler<ActionEvent> {
    private final ActionCategoryPanel panel;
    private final ActionItem item;

    RemoveFavoriteHandler(ActionCategoryPanel panel, ActionItem item) {
        this.panel = panel;
        this.item = item;
    }

    @Override
    public void handle(ActionEvent event) {
        Pref.getInstance().setFavorite(item.getName(), false);
        panel.setCategory(panel.category);
    }
}
