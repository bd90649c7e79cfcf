package app.core.tree.view;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/** Closes the flow picker when it loses the focus, like a popup. */
final class FocusHandler implements ChangeListener<Boolean> {
    private final FlowSelectorWindow window;

    FocusHandler(FlowSelectorWindow window) {
        this.window = window;
    }

    @Override
    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        if (!newValue) {
            window.hideLater();
        }
    }
}
