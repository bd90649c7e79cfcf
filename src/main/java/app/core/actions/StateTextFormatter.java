package app.core.actions;

import app.core.state.State;
import app.core.state.StateManager;

import java.util.function.BiFunction;

/**
 * Replacer of a dynamic text that shows a state: puts the current value of the state with the
 * given id in place of the token. An unknown state leaves the text as it is.
 */
public final class StateTextFormatter implements BiFunction<ActionFactory, String, String> {

    private final String token;
    private final String stateId;

    public StateTextFormatter(String token, String stateId) {
        this.token = token;
        this.stateId = stateId;
    }

    public String getToken() {
        return token;
    }

    public String getStateId() {
        return stateId;
    }

    @Override
    public String apply(ActionFactory dynamicText, String text) {
        State<String> state = StateManager.getInstance().getState(stateId);
        if (state == null || text == null) {
            return text;
        }
        String value = state.getValue();
        return text.replace(token, value == null ? "" : value);
    }
}
