package app.action.state.model;

import app.action.customstate.SetCustomStateAction;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.state.model.StateEntry;
import app.ui.popups.ValueSelector;

import java.util.HashSet;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Copies a text (with its value tokens resolved) into a target value. The write itself, with its
 * Pro check, is {@link SetCustomStateAction}'s. The target is stored as StateEntry JSON under
 * "kS", the text under "kV".
 */
public class ValueToStateAction extends BaseAction {

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    private DropdownField anchor = null;

    public ValueToStateAction() {
        putAttribute("kActionType", "VALUE_TO_STATE_ACTION");
        putAttribute("kName", "Copy to value");
        putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_value_to_state"));
        putAttribute("kCI", 17003);
        putAttribute("kColorIndex", 1);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("link_ref", "value_to_state");
        putProperty("kS", "");
        putProperty("kV", "");
    }

    @Override
    public final void execute(StringStore store) {
        StateEntry target = getTargetState();
        if (target == null) {
            Logger.getInstance().logError("State System", "Cannot copy to a Value when no Value has been chosen, skipping action");
            return;
        }
        SetCustomStateAction set = new SetCustomStateAction();
        set.fromJson(new JSONObject().put("kSI", target.getId()).put("kSV", (String) getProperty("kV")).toString());
        set.execute(store);
    }

    /** The target value, or null when "kS" is empty or cannot be parsed. */
    public final StateEntry getTargetState() {
        try {
            return StateEntry.fromJson((String) getProperty("kS"));
        } catch (Exception ignored) {
        }
        return null;
    }

    public final void setTargetState(StateEntry target) {
        setProperty("kS", target.toJson().toString());
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        if (childPane != null) return childPane;
        childPane = new OptionRow(this);
        childPane.addLabelWithRadius(1, Messages.getString("ValueToStateAction.label_copy"));
        childPane.addTextField(2, (String) getProperty("kV"), value -> setProperty("kV", (String) value));
        childPane.addLabelWithRadius(2, Messages.getString("ValueToStateAction.label_store_in"));
        StateEntry target = getTargetState();
        anchor = childPane.addActionButton(3, target == null ? "" : target.getPrettyName(), event -> {
            String bg = ColorUtil.toHexString(ColorScheme.ColorPalette.getBackgroundColor((int) getAttribute("kColorIndex")));
            String txt = ColorUtil.toHexString(ColorScheme.ColorPalette.getTextColor((int) getAttribute("kColorIndex")));
            ValueSelector selector = new ValueSelector(400, 400, bg, txt, true, selected -> {
                setTargetState(selected.getState());
                anchor.setText(selected.getState().getPrettyName());
                updateLink(link);
            });
            WindowUtil.positionNear(selector, anchor);
            selector.initOwner(MainStage.instance);
            selector.show();
        });
        return childPane;
    }
}
