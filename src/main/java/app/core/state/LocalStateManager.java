package app.core.state;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Knows the local states: the ten local values and the states that events hand to the actions
 * they run (registered through LocalStateRegistry). Local states are found by their "$local{...}"
 * token or by their id.
 */
public final class LocalStateManager {

    private static final LocalStateManager instance = new LocalStateManager();

    private final List<StateInfo> states = new CopyOnWriteArrayList<>(List.of(
            LocalValues.first, LocalValues.second, LocalValues.third, LocalValues.fourth,
            LocalValues.fifth, LocalValues.sixth, LocalValues.seventh, LocalValues.eighth,
            LocalValues.ninth, LocalValues.tenth));

    private LocalStateManager() {
    }

    public static LocalStateManager getInstance() {
        return instance;
    }

    /** For LocalStateRegistry. */
    void add(StateInfo state) {
        states.add(state);
    }

    /** Matches ignoring case; null when no local state has that token or id. */
    public StateInfo findState(String name) {
        for (StateInfo state : states) {
            if (name.equalsIgnoreCase(state.placeholder) || name.equalsIgnoreCase(state.id)) {
                return state;
            }
        }
        return null;
    }
}
