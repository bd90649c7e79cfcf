package app.actions.general;

import app.core.action.BaseAction;
import app.core.connection.DeviceConnection;
import app.core.model.Option;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.state.ObsSceneItemState;
import app.core.state.ObsStateTrigger;
import app.core.theme.ColorScheme;

import java.awt.Color;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * "When a value changes" trigger: fires on every change of the chosen state (value, plugin or
 * built-in), whatever the new value is. The new value is handed to the actions as a local
 * through the trigger's store.
 */
public class GeneralEvent extends BaseAction {
    public static final String TYPE = "GENERAL_VALUE_CHANGED_EVENT";
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(3);
    }

    private String stateId = "";
    private String stateName = "";

    public GeneralEvent() {
        putAttribute("kActionType", TYPE);
        putAttribute("kName", "When value changes");
        putAttribute("kIsEvent", true);
        putAttribute("link_ref", "when-value-changes");
    }

    @Override
    public final void execute(StringStore store) {
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public final String getStateId() {
        return stateId;
    }

    public final void setStateId(String stateId) {
        this.stateId = stateId == null ? "" : stateId;
    }

    public final String getStateName() {
        return stateName;
    }

    public final void setStateName(String stateName) {
        this.stateName = stateName == null ? "" : stateName;
    }

    @Override
    public int calculate(Option option, ActionContext context, int x, int y, StringStore kv, DeviceConnection device) {
        String id = null;
        if (option instanceof ObsSceneItemState) {
            id = ((ObsSceneItemState) option).getStateId();
        } else if (option instanceof ObsStateTrigger) {
            id = ((ObsStateTrigger) option).getStateId();
        }
        return id != null && !stateId.isEmpty() && id.equals(stateId) ? 1 : 2;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        json.put("KEY_TYPE", TYPE);
        json.put("kIEn", isEnabled());
        json.put("kS", stateId);
        json.put("kSd", stateName);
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
        setStateId(json.optString("kS", ""));
        setStateName(json.optString("kSd", ""));
    }

    @Override
    public String getDisplayName() {
        return "When value changes";
    }

    @Override
    public String getRawName() {
        return stateName;
    }

    @Override
    public Color getThemeColor() {
        return ColorScheme.getColor(0);
    }

    @Override
    public Color getAccentColor() {
        return ColorScheme.getAccent(0);
    }

    @Override
    public boolean isEdit() {
        return false;
    }
}
