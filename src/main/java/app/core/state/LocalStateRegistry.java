package app.core.state;

import app.core.actions.ActionCategory;
import app.core.actions.ActionFactory;

import java.util.List;

/**
 * Registers the local states an event hands to the actions it runs ("$local{...}" values in the
 * run's StringStore): LocalStateManager then knows them, and the event's group lists them.
 */
public final class LocalStateRegistry {

    private LocalStateRegistry() {
    }

    public static void register(ActionCategory category, StateVariable state) {
        LocalStateManager.getInstance().add(state);
        category.add(ActionFactory.create(state));
    }

    /** A local state that holds one of the given values (such as "1" and "0" for a flag). */
    public static void registerWithValues(ActionCategory category, StateVariable state, List<String> values) {
        state.setValues(values.toArray(new String[0]));
        state.type = 0;
        register(category, state);
    }
}
