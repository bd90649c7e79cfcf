package app.core.state;

import app.core.model.Option;

/**
 * Trigger message: a built-in state (one of the fixed "STATE_ID_ON_..." and "STATE_OBS_..."
 * ids, or a "STATE_ID_OBS_PREFIX" source visibility) got a new value. Events test it in
 * calculate(). A button's own on/off change travels as app.core.triggers.obs.ObsStateTrigger.
 */
public class ObsStateTrigger extends Option {

    private final String stateId;
    private final String stateValue;

    public ObsStateTrigger(String stateId, String stateValue) {
        this.stateId = stateId;
        this.stateValue = stateValue;
    }

    public final String getStateId() {
        return stateId;
    }

    public final String getState() {
        return getStateId();
    }

    public final String getStateValue() {
        return stateValue;
    }

    public final String getData() {
        return getStateValue();
    }
}
