package app.hue.action;


import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Effect combo of HueEffectAction ("None" / "Colorloop").
 */
final class StateSelectionHandler implements EventHandler<ActionEvent> {
    private HueEffectAction owner;

    StateSelectionHandler(HueEffectAction owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        if (owner.stateCombo.getValue() != null) {
            owner.setLightState(owner.stateCombo.getValue());
        }
    }
}
