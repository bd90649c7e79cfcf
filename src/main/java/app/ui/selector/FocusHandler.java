package app.ui.selector;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Closes the selector when it loses the focus.
 */
final class FocusHandler implements ChangeListener<Boolean> {

    private final ValueSelector owner;

    FocusHandler(ValueSelector owner) {
        this.owner = owner;
    }

    @Override
    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        if (!newValue) {
            owner.hide();
        }
    }
}
