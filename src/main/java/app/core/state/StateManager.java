package app.core.state;

import app.core.events.page.PageDynamicActionUpdaterSendEvent;
import app.core.state.event.NumericValueChangedEvent;
import app.events2.EventBus2;
import app.values.ui.StateRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps every global state (built-in, integration, plugin and user value states) with its current
 * value, and the numeric values of the connectors. A real change of a state is stored, then sent
 * out as a trigger (ObsSceneItemState on the bus, which the events and buttons test in calculate())
 * and as a request to re-send the dynamic texts the devices show. Local "$local{...}" values never
 * come here: they live in the run's StringStore.
 */
public final class StateManager {

    private static final StateManager instance = new StateManager();

    /** By id in lower case (ids are matched ignoring case), in the order they were registered. */
    private final Map<String, State<String>> states = new LinkedHashMap<>();
    private final Map<String, Double> numericValues = new ConcurrentHashMap<>();

    private StateManager() {
        for (Map.Entry<StateInfo, String> builtIn : Channels.getBuiltInStates().entrySet()) {
            register(builtIn.getKey(), builtIn.getValue());
        }
    }

    public static StateManager getInstance() {
        return instance;
    }

    // Registration

    /**
     * Makes a state known with its starting value. A state that is already known gets the new
     * descriptor (a renamed value) but keeps its current value; a descriptor that does not say
     * where it comes from keeps the origin the state had.
     */
    public void register(StateInfo info, String defaultValue) {
        String key = key(info.id);
        synchronized (states) {
            State<String> known = states.get(key);
            if (known != null) {
                if (info.source == StateInfo.SOURCE_OTHER) {
                    info.source = known.getInfo().source;
                }
                states.put(key, new State<>(info, known.getValue()));
            } else {
                states.put(key, new State<>(info, defaultValue == null ? "" : defaultValue));
            }
        }
    }

    public void registerState(StateInfo info, String defaultValue) {
        register(info, defaultValue);
    }

    public void addState(StateInfo info, String defaultValue) {
        register(info, defaultValue);
    }

    /** A plugin state, filled field by field by the plugin; it starts at the given value. */
    public void addState(State<String> state, String defaultValue) {
        state.setValue(defaultValue == null ? "" : defaultValue);
        synchronized (states) {
            states.put(key(state.getInfo().id), state);
        }
    }

    /** A plugin dropped a state it created: it is no longer known. */
    public void removeState(String id) {
        synchronized (states) {
            states.remove(key(id));
        }
    }

    // Reading

    /** Null when no state has this id. */
    public State<String> getState(String id) {
        if (id == null) {
            return null;
        }
        synchronized (states) {
            return states.get(key(id));
        }
    }

    public State<String> getItem(String id) {
        return getState(id);
    }

    /** The values a choice state can take; null for an unknown state or one without a list. */
    public ArrayList<String> getStateChoices(String id) {
        State<String> state = getState(id);
        if (state == null || state.getValues().isEmpty()) {
            return null;
        }
        return new ArrayList<>(state.getValues());
    }

    // Writing

    /**
     * Sets a state. Only a real change (or force) is stored and sent on: the trigger for the
     * events and buttons that wait for this state, and the refresh of the dynamic texts shown on
     * the devices. An id nobody registered becomes an internal state (left out of the menus).
     */
    public void setValue(String id, String value, boolean force) {
        if (id == null) {
            return;
        }
        String newValue = value == null ? "" : value;
        synchronized (states) {
            String key = key(id);
            State<String> state = states.get(key);
            if (state == null) {
                state = new State<>(new StateInfo(id, ""), newValue);
                states.put(key, state);
            } else if (newValue.equals(state.getValue()) && !force) {
                return;
            } else {
                state.setValue(newValue);
            }
        }
        EventBus2.getInstance().post(new ObsSceneItemState(id, newValue));
        EventBus2.getInstance().post(new PageDynamicActionUpdaterSendEvent());
    }

    public void setState(String id, String value, boolean force) {
        setValue(id, value, force);
    }

    public void setStateValue(String id, String value, boolean force) {
        setValue(id, value, force);
    }

    public void set(String id, String value, boolean force) {
        setValue(id, value, force);
    }

    public void updateState(String id, String value, boolean force) {
        setValue(id, value, force);
    }

    public void writeValue(String id, String value, boolean force) {
        setValue(id, value, force);
    }

    // Numeric values (connectors)

    /**
     * Stores the value a connector shows (0..100 for sliders) and, on a change, tells the devices
     * through a NumericValueChangedEvent.
     */
    public void setNumericValue(String id, double value) {
        Double old = numericValues.put(id, value);
        if (old == null || old != value) {
            EventBus2.getInstance().post(new NumericValueChangedEvent(id, value));
        }
    }

    public void setNumericState(String id, double value) {
        setNumericValue(id, value);
    }

    public void storeValue(String id, double value) {
        setNumericValue(id, value);
    }

    public void updateState(String id, int value) {
        setNumericValue(id, value);
    }

    /**
     * Stores a value that came from the device itself (Photoshop reports a change the device
     * made): the device already shows it, so nothing is sent back.
     */
    public void updateValue(String id, double value) {
        numericValues.put(id, value);
    }

    /** -1 when the connector never got a value. */
    public double getNumericValue(String id) {
        Double value = numericValues.get(id);
        return value == null ? -1 : value;
    }

    // Menus

    public ArrayList<State<String>> getStates() {
        synchronized (states) {
            return new ArrayList<>(states.values());
        }
    }

    public ArrayList<State<String>> getTwitchStates() {
        return statesFrom(StateInfo.SOURCE_TWITCH);
    }

    public ArrayList<State<String>> getObsStates() {
        return statesFrom(StateInfo.SOURCE_OBS);
    }

    public ArrayList<State<String>> getXSplitStates() {
        return statesFrom(StateInfo.SOURCE_XSPLIT);
    }

    public ArrayList<State<String>> getNornetixStates() {
        return statesFrom(StateInfo.SOURCE_NORNETIX);
    }

    /** The user's values. */
    public ArrayList<State<String>> getValueStates() {
        return statesFrom(StateInfo.SOURCE_VALUE);
    }

    /** Plugin, audio, Photoshop, Lightroom and the other integrations' states. */
    public ArrayList<State<String>> getOtherStates() {
        return statesFrom(StateInfo.SOURCE_OTHER);
    }

    private ArrayList<State<String>> statesFrom(int source) {
        ArrayList<State<String>> result = new ArrayList<>();
        for (State<String> state : getStates()) {
            if (sourceOf(state.getInfo()) == source) {
                result.add(state);
            }
        }
        return result;
    }

    /**
     * States set before anyone described them carry no source: the values tree (values the
     * StateRegistry registered itself) or their id prefix tells it.
     */
    private static int sourceOf(StateInfo info) {
        if (info.source != StateInfo.SOURCE_OTHER) {
            return info.source;
        }
        if (StateRegistry.getInstance().findValue(info.id) != null) {
            return StateInfo.SOURCE_VALUE;
        }
        String id = info.id.toUpperCase();
        if (id.startsWith("STATE_TWITCH_")) {
            return StateInfo.SOURCE_TWITCH;
        } else if (id.startsWith("STATE_OBS_")) {
            return StateInfo.SOURCE_OBS;
        } else if (id.startsWith("STATE_XSPLIT_")) {
            return StateInfo.SOURCE_XSPLIT;
        } else if (id.startsWith("STATE_NORNETIX_")) {
            return StateInfo.SOURCE_NORNETIX;
        }
        return StateInfo.SOURCE_OTHER;
    }

    // Lifecycle

    /**
     * At start: loads the user's values (StateRegistry registers each one here with its default)
     * and publishes them as "${value:id}" dynamic texts.
     */
    public void restoreStates() {
        reloadStates();
        StateRegistry.getInstance().recordAddedState();
    }

    /**
     * Makes sure every value of the values tree is known here (after an import or a move), without
     * touching the current value of the ones already known.
     */
    public void reloadStates() {
        for (app.state.model.StateEntry entry : StateRegistry.getInstance().getRootFolder().getAllStates()) {
            if (getState(entry.getId()) == null) {
                StateInfo info = new StateInfo(entry.getId(), entry.getPrettyName());
                info.source = StateInfo.SOURCE_VALUE;
                info.type = 1;
                register(info, entry.getDefaultValue());
            }
        }
    }

    /** After a batch of new states (a plugin's): the dynamic texts the devices show are re-sent. */
    public void refresh() {
        EventBus2.getInstance().post(new PageDynamicActionUpdaterSendEvent());
    }

    private static String key(String id) {
        return id.toLowerCase();
    }
}
