package app.hue.action;


import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * On/Off combo of LightOnOffAction.
 */
final class StateChangeHandler implements EventHandler<ActionEvent> {
    private LightOnOffAction owner;

    StateChangeHandler(LightOnOffAction owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        if (owner.stateBox.getValue() != null) {
            owner.setState("On".equals(owner.stateBox.getValue()));
        }
    }
}
