package app.obs.event;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Copies the chosen frame rate label into the source-to-icon event.
 */
final class TimingChangeHandler implements EventHandler<ActionEvent> {
    private final ObsSourceToIcon owner;

    TimingChangeHandler(ObsSourceToIcon owner) {
        this.owner = owner;
    }

    @Override
    public void handle(ActionEvent event) {
        String value = owner.timingBox.getValue();
        if (value != null) {
            owner.setTiming(value);
        }
    }
}
