package app.obs.event;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Stores the filter chosen in the dropdown as the trigger's filter name.
 */
final class FilterSelectionHandler implements EventHandler<ActionEvent> {
    private final ObsFilterTrigger owner;

    FilterSelectionHandler(ObsFilterTrigger owner) {
        this.owner = owner;
    }

    @Override
    public void handle(ActionEvent event) {
        String value = owner.filterBox.getValue();
        if (value != null) {
            owner.setFilterName(value);
        }
    }
}
