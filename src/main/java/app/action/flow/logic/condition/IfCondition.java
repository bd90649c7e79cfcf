package app.action.flow.logic.condition;

import app.core.model3.StringStore;
import app.core.state.State;
import app.core.state.StateManager;
import app.events2.VariableResolver;
import app.state.model.StateEntry;

import org.json.JSONObject;

/**
 * One condition of an IF with several conditions: a value (global or $local{..}), a compare
 * option (0 =, 1 !=, 2 >, 3 <, 4 contains, 5 does not contain, 6 starts with, 7 ends with,
 * 8 regex, as in the value trigger) and the text compared with (placeholders allowed).
 */
public class IfCondition {
    private StateEntry state;
    private int compareOption = 0;
    private String value = "";

    public IfCondition() {
    }

    public IfCondition(StateEntry state, int compareOption, String value) {
        this.state = state;
        this.compareOption = compareOption;
        this.value = value == null ? "" : value;
    }

    public final StateEntry getState() {
        return state;
    }

    public final void setState(StateEntry state) {
        this.state = state;
    }

    public final int getCompareOption() {
        return compareOption;
    }

    public final void setCompareOption(int compareOption) {
        this.compareOption = compareOption;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    /** Current value of the linked state: locals from the run's store, globals from StateManager. */
    private String currentValue(StringStore store) {
        if (state == null) {
            return null;
        }
        String id = state.getId();
        if (id.contains("$local{")) {
            return store == null ? null : store.getValue(id);
        }
        State<?> s = StateManager.getInstance().getState(id);
        return s == null || s.getValue() == null ? null : String.valueOf(s.getValue());
    }

    public final boolean matches(StringStore store) {
        String current = currentValue(store);
        if (current == null) {
            return false;
        }
        String wanted = VariableResolver.resolve(value, store);
        switch (compareOption) {
            case 0:
                return current.equals(wanted);
            case 1:
                return !current.equals(wanted);
            case 2:
            case 3:
                try {
                    double a = Double.parseDouble(current.trim());
                    double b = Double.parseDouble(wanted.trim());
                    return compareOption == 2 ? a > b : a < b;
                } catch (NumberFormatException ex) {
                    return false;
                }
            case 4:
                return current.contains(wanted);
            case 5:
                return !current.contains(wanted);
            case 6:
                return current.startsWith(wanted);
            case 7:
                return current.endsWith(wanted);
            case 8:
                try {
                    return current.matches(wanted);
                } catch (Exception ex) {
                    return false;
                }
            default:
                return false;
        }
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        if (state != null) {
            json.put("state", state.toJson());
        }
        json.put("kCSC", compareOption);
        json.put("kV", value);
        return json;
    }

    public static IfCondition fromJson(JSONObject json) {
        IfCondition c = new IfCondition();
        if (json.has("state")) {
            c.state = StateEntry.fromJson(json.getJSONObject("state").toString());
        }
        c.compareOption = json.optInt("kCSC", 0);
        c.value = json.optString("kV", "");
        return c;
    }
}
