package app.core.state;

import app.core.model3.OptionItem;

import java.util.ArrayList;

/**
 * A state that an integration declares in code (the Twitch event and chat-mode states): a
 * descriptor with a placeholder and, for flags and kinds, options stored by id. Without options
 * it holds free text.
 */
public class StateVariable extends StateInfo {

    /** The starting value as a number; the chat-mode states start at 0 (off). */
    public int defaultValue;

    public StateVariable(String id, String name, String placeholder) {
        super(id, name);
        this.placeholder = placeholder;
        this.type = 1;
    }

    public StateVariable(String id, String name, String placeholder, ArrayList<OptionItem> options) {
        super(id, name);
        this.placeholder = placeholder;
        this.options.addAll(options);
    }

    /** Makes this a two-value state that holds one of the given labels. */
    public final StateVariable withOnOffLabels(String on, String off) {
        setValues(on, off);
        this.type = 0;
        return this;
    }
}
