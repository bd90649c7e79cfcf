package app.core.actions;

import app.core.state.StateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

/**
 * Builds an {@link ActionFactory} (a dynamic text) step by step. The registrars name the steps
 * differently; each group of names below sets the same thing.
 */
public final class DynamicTextBuilder {

    private String id = "";
    private String name = "";
    private String token = "";
    private BiFunction<ActionFactory, String, String> replacer;
    private int type;
    private Class<?> valueType = String.class;
    private List<Object> values = new ArrayList<>();
    private boolean hidden;
    private boolean selectable;
    private boolean comparable;
    private boolean cached;
    private String stateId;

    public DynamicTextBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public DynamicTextBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public DynamicTextBuilder setLabel(String label) {
        return setName(label);
    }

    /** The token a text holds to show this dynamic text. */
    public DynamicTextBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    public DynamicTextBuilder setKeyword(String keyword) {
        return setToken(keyword);
    }

    public DynamicTextBuilder setText(String text) {
        return setToken(text);
    }

    public DynamicTextBuilder setPlaceholder(String placeholder) {
        return setToken(placeholder);
    }

    public DynamicTextBuilder setVariable(String variable) {
        return setToken(variable);
    }

    /** What puts the content in place of the token: (this dynamic text, text) -> new text. */
    public DynamicTextBuilder setReplacer(BiFunction<ActionFactory, String, String> replacer) {
        this.replacer = replacer;
        return this;
    }

    public DynamicTextBuilder setParser(BiFunction<ActionFactory, String, String> parser) {
        return setReplacer(parser);
    }

    public DynamicTextBuilder setFormatter(BiFunction<ActionFactory, String, String> formatter) {
        return setReplacer(formatter);
    }

    /** Shows the value of a state. */
    public DynamicTextBuilder setBinding(StateTextFormatter binding) {
        return setReplacer(binding);
    }

    public DynamicTextBuilder addVariableBinding(StateTextFormatter binding) {
        return setReplacer(binding);
    }

    /** Kind of value: 0 text, 1 number, 2 one of the values; other codes as the registrar sets. */
    public DynamicTextBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public DynamicTextBuilder setArgCount(int type) {
        return setType(type);
    }

    public DynamicTextBuilder setValueType(Class<?> valueType) {
        this.valueType = valueType;
        return this;
    }

    public DynamicTextBuilder setValueClass(Class<?> valueClass) {
        return setValueType(valueClass);
    }

    @SuppressWarnings("unchecked")
    public DynamicTextBuilder setValues(List<?> values) {
        this.values = new ArrayList<>((List<Object>) values);
        return this;
    }

    /** Everything from a state's descriptor: a dynamic text that shows the state's value. */
    public DynamicTextBuilder fromState(StateInfo state) {
        ActionFactory made = ActionFactory.create(state);
        stateId = made.getStateId();
        setId(state.id);
        setName(state.name);
        setToken(made.getToken());
        setBinding(new StateTextFormatter(made.getToken(), state.id));
        setType(state.type);
        return setValues(state.values);
    }

    public DynamicTextBuilder setCached() {
        this.cached = true;
        return this;
    }

    /** Resolved, but not offered in the insert menus. */
    public DynamicTextBuilder setHidden() {
        this.hidden = true;
        return this;
    }

    public DynamicTextBuilder hidden() {
        return setHidden();
    }

    public DynamicTextBuilder setVisible() {
        this.hidden = false;
        return this;
    }

    public DynamicTextBuilder setSelectable() {
        this.selectable = true;
        return this;
    }

    public DynamicTextBuilder setComparable() {
        this.comparable = true;
        return this;
    }

    /** Fills what was left out: the name falls back to the id, the id to the token. */
    public DynamicTextBuilder withDefaults() {
        if (id == null || id.isBlank()) {
            id = token;
        }
        if (name == null || name.isBlank()) {
            name = id;
        }
        return this;
    }

    public DynamicTextBuilder complete() {
        return withDefaults();
    }

    public DynamicTextBuilder prepare() {
        return withDefaults();
    }

    public ActionFactory build() {
        withDefaults();
        return new ActionFactory(id, name, token, stateId != null ? stateId : id, replacer, type, valueType, values,
                hidden, selectable, comparable, cached);
    }
}
