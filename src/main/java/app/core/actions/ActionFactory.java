package app.core.actions;

import app.core.state.StateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

/**
 * One dynamic text: a token (such as "$time_24h" or "${value:id}") that a button title or an
 * action's text can hold, and the replacer that puts the current content in its place. Built by
 * DynamicTextBuilder or made for a state by {@link #create(StateInfo)}.
 */
public final class ActionFactory {

    private final String id;
    private final String name;
    private final String token;
    private final String stateId;
    private final BiFunction<ActionFactory, String, String> replacer;
    private final int type;
    private final Class<?> valueType;
    private final List<Object> values;
    private final boolean hidden;
    private final boolean selectable;
    private final boolean comparable;
    private final boolean cached;

    ActionFactory(String id, String name, String token, String stateId,
                  BiFunction<ActionFactory, String, String> replacer, int type, Class<?> valueType,
                  List<Object> values, boolean hidden, boolean selectable, boolean comparable, boolean cached) {
        this.id = id == null ? "" : id;
        this.name = name == null ? "" : name;
        this.token = token == null ? "" : token;
        this.stateId = stateId == null || stateId.isBlank() ? this.id : stateId;
        this.replacer = replacer;
        this.type = type;
        this.valueType = valueType;
        this.values = values == null ? new ArrayList<>() : values;
        this.hidden = hidden;
        this.selectable = selectable;
        this.comparable = comparable;
        this.cached = cached;
    }

    /**
     * The dynamic text of a state: its placeholder (or "${value:id}" when it has none) shows the
     * state's current value. A local state's text is its "$local{...}" token, filled from the run.
     */
    public static ActionFactory create(StateInfo state) {
        String token = state.placeholder == null || state.placeholder.isBlank()
                ? "${value:" + state.id + "}" : state.placeholder;
        String stateId = token.contains("$local{") ? token : state.id;
        return new ActionFactory(state.id, state.name, token, stateId,
                new StateTextFormatter(token, state.id), state.type, String.class,
                new ArrayList<>(state.values), false, true, true, false);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return getName();
    }

    /** The token a text holds to show this dynamic text. */
    public String getValue() {
        return token;
    }

    public String getKeyword() {
        return getValue();
    }

    public String getToken() {
        return getValue();
    }

    /**
     * The id a condition stores when this text is picked: the "$local{...}" token for a local
     * state (the run's store is searched by it), the state id otherwise.
     */
    public String getStateId() {
        return stateId;
    }

    /** Kind of value: 0 text, 1 number, 2 one of {@link #getValues()}, others as the registrar set. */
    public int getType() {
        return type;
    }

    public Class<?> getValueType() {
        return valueType;
    }

    public List<Object> getValues() {
        return values;
    }

    /** Hidden texts are resolved but not offered in the insert menus. */
    public boolean isHidden() {
        return hidden;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isComparable() {
        return comparable;
    }

    public boolean isCached() {
        return cached;
    }

    /**
     * Replaces this text's token in the given text. The token is looked for by its start, so a
     * token with an argument ("$DateTimeCustom{HH:mm}") is found by "$DateTimeCustom{". A failing
     * replacer leaves the text as it was.
     */
    public String apply(String text) {
        if (text == null || replacer == null || token.isEmpty() || !text.contains(token)) {
            return text;
        }
        try {
            String result = replacer.apply(this, text);
            return result == null ? text : result;
        } catch (RuntimeException e) {
            return text;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
