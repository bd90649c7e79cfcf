package app.core.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/** Settings button of the palette: opens the show/hide dialog of the panel's categories. */
final class CategoryButtonHandler implements EventHandler<ActionEvent> {
    private final ActionCategoryPanel panel;

    CategoryButtonHandler(ActionCategoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public void handle(ActionEvent event) {
        panel.showSelector(panel.category);
    }
}
