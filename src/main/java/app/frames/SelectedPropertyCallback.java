package app.frames;

import app.events2.TextItem;

import javafx.beans.value.ObservableValue;
import javafx.util.Callback;

/**
 * The check state of an item in the category selection frame
 */
final class SelectedPropertyCallback
        implements Callback<TextItem, ObservableValue<Boolean>> {
    /**
     * Binds each check box to the item's enabled property, so toggling edits the item directly.
     */
    @Override
    public final ObservableValue<Boolean> call(
            final TextItem item) {

        return item.enabledProperty();
    }
}
