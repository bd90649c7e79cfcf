package app.integrations.alvobex.actions;

import app.core.action.BaseAction;
import app.core.connection.DeviceConnection;
import app.core.model.Option;
import app.core.model3.ActionContext;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.core.state.ObsSceneItemState;
import app.core.text.OptionRow;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

/**
 * Event block ("when ...") on one of the seven SE.Live On/Off states that LiveConnection keeps up to
 * date (state ids com.melnolor.alvobex.*). "kO" holds the chosen option id; DeviceConnection reads it
 * through getData("kO") and compares it with the current value of getStateId(): when a page loads,
 * and through calculate when the state changes.
 */
public abstract class AlvoBexStateTrigger extends BaseAction {

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(3);
    }

    private final String stateId;
    private final String prefixKey;
    private final OptionItem[] options;

    /**
     * option1/option2 are the labels of option ids 1 and 2, in the order DeviceConnection maps them
     * to the state's On/Off value.
     */
    protected AlvoBexStateTrigger(String type, String name, String menuKey, String stateId, String prefixKey,
                                  String option1Key, String option2Key) {
        this.stateId = stateId;
        this.prefixKey = prefixKey;
        this.options = new OptionItem[]{
                new OptionItem(1, Messages.getString(option1Key)),
                new OptionItem(2, Messages.getString(option2Key))};
        putAttribute("kActionType", type);
        putAttribute("kName", name);
        putAttribute("kMN", Messages.getString(menuKey));
        putAttribute("kCI", 18);
        putAttribute("kColorIndex", 14);
        putAttribute("kIsEvent", true);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);

        putProperty("kO", 1);
    }

    public final String getStateId() {
        return stateId;
    }

    /**
     * The stored setting under key; "kO" is the selected option id (an Integer).
     */
    public final Object getData(String key) {
        Object value = getProperty(key);
        // fromJson may hand back a Long or String for a loaded value.
        if ("kO".equals(key) && !(value instanceof Integer)) {
            try {
                return Integer.parseInt(String.valueOf(value));
            } catch (NumberFormatException e) {
                return 1;
            }
        }
        return value;
    }

    @Override
    public final String getType() {
        return (String) getAttribute("kActionType");
    }

    @Override
    public final void execute(StringStore kv) {
        // An event block runs nothing itself; DeviceConnection decides whether the actions after it run.
    }

    /** 1 when the watched state changed and now matches (the page-load rule), else 2. */
    @Override
    public final int calculate(Option option, ActionContext context, int x, int y, StringStore kv, DeviceConnection device) {
        return option instanceof ObsSceneItemState && stateId.equalsIgnoreCase(((ObsSceneItemState) option).getStateId())
                && DeviceConnection.matchesState(this) ? 1 : 2;
    }

    @Override
    public final String getNameOrEmpty() {
        return Messages.getString(prefixKey) + " " + optionFor((Integer) getData("kO")).getText();
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        ArrayList<OptionItem> list = new ArrayList<>();
        list.add(options[0]);
        list.add(options[1]);

        OptionRow panel = new OptionRow(this);
        panel.addLabelWithRadius(1, Messages.getString(prefixKey));
        panel.addComboBox(
                3,
                optionFor((Integer) getData("kO")),
                list,
                (newValue) -> setProperty("kO", ((OptionItem) newValue).getItemId())
        );
        return panel;
    }

    private OptionItem optionFor(int id) {
        return id == 2 ? options[1] : options[0];
    }
}
