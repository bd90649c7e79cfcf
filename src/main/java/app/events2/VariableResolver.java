package app.events2;

import app.core.actions.ActionFactory;
import app.core.actions.ActionManager;
import app.core.log.Logger;
import app.core.model3.Position;
import app.core.model3.StringStore;
import app.core.state.LocalStateManager;
import app.core.state.ObsStateTrigger;
import app.core.state.State;
import app.core.state.StateInfo;
import app.core.state.StateManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fills texts for use: "$local{...}" from the run's StringStore, "${value:id}" from StateManager,
 * then every registered dynamic text (date/time, Twitch, OBS, audio ...). It also keeps the
 * built-in trigger states that the integrations set by id ("STATE_ID_ON_OBS_SCENE_CHANGED",
 * "STATE_OBS_CPU", "STATE_ID_OBS_PREFIX" + source ...) and the on/off state of the buttons.
 */
public final class VariableResolver {

    private static final VariableResolver instance = new VariableResolver();

    private static final String LOCAL_START = "$local{";
    private static final String VALUE_START = "${value:";

    /** On/off of each button, by page name and button id (or position when it has no id). */
    private final Map<String, Boolean> buttonValues = new ConcurrentHashMap<>();

    private VariableResolver() {
    }

    public static VariableResolver getInstance() {
        return instance;
    }

    // Texts

    /**
     * The text with every token replaced. Without a store (null) local values stay as written. A
     * token nobody knows stays as written.
     */
    public static String resolve(String text, StringStore store) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        String result = resolveLocals(text, store);
        result = resolveValues(result);
        if (result.indexOf('$') < 0) {
            return result;
        }
        List<ActionFactory> texts = new ArrayList<>(ActionManager.getInstance().getDynamicTexts());
        // Longer tokens first, so a token that starts another one cannot cut into it.
        texts.sort(Comparator.comparingInt((ActionFactory f) -> f.getToken().length()).reversed());
        for (ActionFactory dynamicText : texts) {
            result = dynamicText.apply(result);
        }
        return result;
    }

    private static String resolveLocals(String text, StringStore store) {
        if (store == null || !text.contains(LOCAL_START)) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        int from = 0;
        int start;
        while ((start = text.indexOf(LOCAL_START, from)) >= 0) {
            int end = text.indexOf('}', start);
            if (end < 0) {
                break;
            }
            String token = text.substring(start, end + 1);
            out.append(text, from, start);
            String value = localValue(token, store);
            out.append(value == null ? token : value);
            from = end + 1;
        }
        out.append(text.substring(from));
        return out.toString();
    }

    /**
     * A local value is kept under its token ("$local{Value1}") or under the id of the local state
     * that token belongs to (the Twitch event states). A known local state not set in this run is
     * empty.
     */
    private static String localValue(String token, StringStore store) {
        String value = store.getValue(token);
        if (value != null) {
            return value;
        }
        StateInfo local = LocalStateManager.getInstance().findState(token);
        if (local == null) {
            return null;
        }
        value = store.getValue(local.id);
        return value == null ? "" : value;
    }

    private static String resolveValues(String text) {
        if (!text.contains(VALUE_START)) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        int from = 0;
        int start;
        while ((start = text.indexOf(VALUE_START, from)) >= 0) {
            int end = text.indexOf('}', start);
            if (end < 0) {
                break;
            }
            out.append(text, from, start);
            State<String> state = StateManager.getInstance().getState(text.substring(start + VALUE_START.length(), end));
            out.append(state == null ? text.substring(start, end + 1) : nullToEmpty(state.getValue()));
            from = end + 1;
        }
        out.append(text.substring(from));
        return out.toString();
    }

    // Built-in trigger states

    /**
     * Sets a built-in trigger state. It is kept in StateManager (so the dynamic texts bound to it
     * show it) and, on a change, sent to the events as an ObsStateTrigger.
     */
    public void set(String id, String value) {
        String newValue = nullToEmpty(value);
        boolean changed = !newValue.equals(get(id)) || StateManager.getInstance().getState(id) == null;
        StateManager.getInstance().setValue(id, newValue, false);
        if (changed) {
            EventBus2.getInstance().post(new ObsStateTrigger(id, newValue));
        }
    }

    public void setVariable(String id, String value) {
        set(id, value);
    }

    public void setState(String id, String value) {
        set(id, value);
    }

    public void setValue(String id, String value) {
        set(id, value);
    }

    /** The current value of a state; "" when it was never set. */
    public String get(String id) {
        State<String> state = StateManager.getInstance().getState(id);
        return state == null ? "" : nullToEmpty(state.getValue());
    }

    public String resolve(String id) {
        return get(id);
    }

    /**
     * True when the state holds the value (ignoring case). A "$local{...}" id is looked up in the
     * run's store.
     */
    public boolean matchesState(String id, String value, StringStore store) {
        if (id == null || value == null) {
            return false;
        }
        String current;
        if (id.contains(LOCAL_START)) {
            current = store == null ? null : localValue(id, store);
        } else {
            current = get(id);
        }
        return current != null && current.equalsIgnoreCase(value);
    }

    public boolean matches(String id, String value, StringStore store) {
        return matchesState(id, value, store);
    }

    public boolean applyState(String id, String value, StringStore store) {
        return matchesState(id, value, store);
    }

    // Buttons

    /** True when the button is on; a button never switched is off. */
    public boolean getButtonValue(String pageName, Position position, String buttonId) {
        return buttonValues.getOrDefault(buttonKey(pageName, position, buttonId), false);
    }

    /**
     * Records a button's on/off state (set by the button state actions). True when it changed: the
     * caller, who knows the device, then sends the button trigger.
     */
    public boolean setButtonValue(String pageName, Position position, String buttonId, boolean on) {
        Boolean old = buttonValues.put(buttonKey(pageName, position, buttonId), on);
        return old == null ? on : old != on;
    }

    private static String buttonKey(String pageName, Position position, String buttonId) {
        String button = buttonId == null || buttonId.isBlank()
                ? (position == null ? "" : position.column + "," + position.row) : buttonId;
        return (pageName == null ? "" : pageName.toLowerCase()) + "|" + button;
    }

    // Pages

    /** The start page set for a device does not exist: the device gets the main page instead. */
    public void reportMissingPage(String startPage) {
        Logger.getInstance().logWarning("Pages", "Start page " + startPage
                + " could not be found, the main page is shown instead.");
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
