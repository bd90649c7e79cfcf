/*
 * Runs when the category window's title bar action fires. It joins the text of every category
 * whose enabled flag is false into one comma-separated string, passes it to the listener and
 * closes the stage. For example, if only items A and C are not enabled, the listener gets "A,C".
 */
package app.frames;

import app.events2.TextItem;

import javafx.event.Event;
import javafx.event.EventHandler;

final class CategoryDoneHandler implements EventHandler<Event> {

    private CategorySelectionStage stage;
    private final ActionRepository listener;

    CategoryDoneHandler(CategorySelectionStage stage, ActionRepository listener) {
        this.stage = stage;
        this.listener = listener;
    }

    @Override
    public final void handle(Event arg0) {

        String enabledCategories = "";
        boolean firstVisibleCategoryAdded = true;
        for (TextItem category : stage.categories) {
            if (!category.isEnabled()) {
                // The flag keeps a leading comma off the first name; every later name gets one.
                if (firstVisibleCategoryAdded) {
                    enabledCategories += category.getText();
                    firstVisibleCategoryAdded = false;
                } else {
                    enabledCategories += "," + category.getText();
                }
            }
        }
        listener.onSelectionChanged(enabledCategories);
        stage.close();
    }
}
