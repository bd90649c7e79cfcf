package app.core.state;

import java.util.ArrayList;

/**
 * A state as StateManager keeps it: its descriptor and its current value. Plugin states are
 * filled field by field (id, description, parentGroup, pluginName, type, choices) and handed to
 * StateManager.addState; their descriptor is made from those fields when first asked for.
 */
public class State<T> {

    public String id = "";
    public String description = "";
    public String parentGroup = "";
    public String pluginName = "";
    /** 0 = one of {@link #choices}, 1 = free text. */
    public int type;
    public ArrayList<String> choices = new ArrayList<>();

    private StateInfo info;
    private volatile T value;

    public State() {
    }

    State(StateInfo info, T value) {
        this.info = info;
        this.value = value;
    }

    public final T getValue() {
        return value;
    }

    public final T get() {
        return getValue();
    }

    /** Only StateManager changes a value, so that every change reaches the triggers. */
    final void setValue(T value) {
        this.value = value;
    }

    public final synchronized StateInfo getInfo() {
        if (info == null) {
            StateInfo made = new StateInfo(id, description);
            made.group = parentGroup;
            made.type = type;
            made.values.addAll(choices);
            info = made;
        }
        return info;
    }

    public final StateInfo getOption() {
        return getInfo();
    }

    /** The values the state can take (empty for free text). */
    public final ArrayList<String> getValues() {
        return getInfo().values;
    }
}
