package app.obs.event;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Stores the filter chosen in the dropdown as the event's filter name.
 */
final class FilterChangeHandler implements EventHandler<ActionEvent> {
    private final ObsSceneFilterEvent owner;

    FilterChangeHandler(ObsSceneFilterEvent owner) {
        this.owner = owner;
    }

    @Override
    public void handle(ActionEvent event) {
        String value = owner.filterCombo.getValue();
        if (value != null) {
            owner.setFilterName(value);
        }
    }
}
