package app.core.state;

import app.core.model3.Choice;
import app.core.model3.OptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one state: its id, its label and the values it can take. The Channels constants and
 * the local values are descriptors too. The fields are public because callers read
 * and fill them directly.
 */
public class StateInfo {

    /** Values of {@link #source}: where a state comes from, so the state menus can group them. */
    public static final int SOURCE_OTHER = 0;
    /** A value the user created (set by StateNode). */
    public static final int SOURCE_VALUE = 1;
    public static final int SOURCE_TWITCH = 2;
    public static final int SOURCE_OBS = 3;
    public static final int SOURCE_XSPLIT = 4;
    public static final int SOURCE_NORNETIX = 5;

    public final String id;
    /** The id under the name the writers of a state use. */
    public final String key;
    /** The id, for descriptors whose id starts the ids of a family of states (a source name follows). */
    public final String prefix;
    public final String name;
    /** The name under the name some readers use. */
    public final String label;

    /** Menu folder the state is listed in; empty for none. */
    public String category = "";
    /** Sub-folder within the category; empty for none. */
    public String group = "";
    /** 1 means free text; any other value means one of {@link #values}. */
    public int type;
    /** The values a choice state can take. */
    public final ArrayList<String> values = new ArrayList<>();
    /** The same list as {@link #values}. */
    public final ArrayList<String> items = values;
    /** Choices stored by id (local states); a stored id stands for the choice's name. */
    public final ArrayList<Choice> choices = new ArrayList<>();
    /** Options stored by id (local states); a stored id stands for the option's text. */
    public final ArrayList<OptionItem> options = new ArrayList<>();
    /** The token a text can hold to show the state's value; empty for none. */
    public String placeholder = "";
    /** One of the SOURCE_ values. */
    public int source = SOURCE_OTHER;

    public StateInfo(String id, String name) {
        this.id = id;
        this.key = id;
        this.prefix = id;
        this.name = name;
        this.label = name;
    }

    public StateInfo(String id, String name, List<String> values) {
        this(id, name);
        this.values.addAll(values);
    }

    /** Replaces the values a choice state can take. */
    public final void setValues(String... values) {
        this.values.clear();
        this.values.addAll(List.of(values));
    }

    public final void setChoices(String... values) {
        setValues(values);
    }

    /**
     * A state without a label (as made for an id that was set before anyone described it) is
     * internal: the state menus leave it out.
     */
    public final boolean isInternal() {
        return name == null || name.isBlank();
    }

    @Override
    public String toString() {
        return id;
    }
}
