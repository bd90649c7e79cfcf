package app.core.state;

import app.core.model.Option;

/**
 * Trigger message: a state kept by StateManager (a value, a plugin state, an audio state or an
 * OBS source, filter or scene item state) got a new value. Events test it in calculate().
 */
public class ObsSceneItemState extends Option {

    private final String stateId;
    private final String value;

    public ObsSceneItemState(String stateId, String value) {
        this.stateId = stateId;
        this.value = value;
    }

    public final String getStateId() {
        return stateId;
    }

    public final String getSourceId() {
        return getStateId();
    }

    public final String getKey() {
        return getStateId();
    }

    public final String getName() {
        return getStateId();
    }

    public final String getValue() {
        return value;
    }

    public final String getState() {
        return getValue();
    }
}
