package app.obs.event;

import app.core.state.Channels;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Copies the chosen mute state (Channels.MUTED or UNMUTED) into the trigger.
 */
final class MuteSelectionHandler implements EventHandler<ActionEvent> {
    private final ObsSourceMuteTrigger owner;

    MuteSelectionHandler(ObsSourceMuteTrigger owner) {
        this.owner = owner;
    }

    @Override
    public void handle(ActionEvent event) {
        String value = owner.muteBox.getValue();
        if (value != null) {
            owner.setMuted(Channels.MUTED.equals(value));
        }
    }
}
