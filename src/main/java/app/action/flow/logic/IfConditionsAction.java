package app.action.flow.logic;

import app.action.flow.logic.condition.IfCondition;
import app.actions.logic.flow.LogicBranchAction;
import app.core.model3.StringStore;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IF with several conditions: the block runs when all conditions hold (or any one, when
 * "match any" is set). Closed by END IF like IF state; an ELSE in between runs otherwise.
 */
public class IfConditionsAction extends LogicBranchAction {
    public static final String TYPE = "LOGIC_IF_CONDITIONS_ACTION";
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(4);
        IS_ALLOWED_IN.add(5);
    }

    private final ArrayList<IfCondition> conditions = new ArrayList<>();
    private boolean matchAny = false;

    public IfConditionsAction() {
        putAttribute("kActionType", TYPE);
        putAttribute("kName", "IF");
        putAttribute("kIsEvent", false);
        putAttribute("link_ref", "logic_if_default");
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public final ArrayList<IfCondition> getConditions() {
        return conditions;
    }

    public final boolean isMatchAny() {
        return matchAny;
    }

    public final void setMatchAny(boolean matchAny) {
        this.matchAny = matchAny;
    }

    @Override
    public boolean matches(StringStore store) {
        if (conditions.isEmpty()) {
            return false;
        }
        for (IfCondition c : conditions) {
            boolean ok = c.matches(store);
            if (matchAny && ok) {
                return true;
            }
            if (!matchAny && !ok) {
                return false;
            }
        }
        return !matchAny;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        json.put("KEY_TYPE", TYPE);
        json.put("kIEn", isEnabled());
        json.put("kMA", matchAny);
        JSONArray arr = new JSONArray();
        for (IfCondition c : conditions) {
            arr.put(c.toJson());
        }
        json.put("kConditions", arr);
        return json;
    }

    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public void fromJson(String jsonString) {
        JSONObject json = new JSONObject(jsonString);
        if (json.has("kIEn")) {
            setEnabled(json.optBoolean("kIEn", true));
        }
        matchAny = json.optBoolean("kMA", false);
        conditions.clear();
        JSONArray arr = json.optJSONArray("kConditions");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                conditions.add(IfCondition.fromJson(arr.getJSONObject(i)));
            }
        }
    }

    @Override
    public String getDisplayName() {
        return "IF";
    }

    @Override
    public String getRawName() {
        return conditions.size() + (matchAny ? " (any)" : " (all)");
    }

    @Override
    public boolean isEdit() {
        return false;
    }
}
