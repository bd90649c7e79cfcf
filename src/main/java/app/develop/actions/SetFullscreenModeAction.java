/*
 * Defines an action that sends "SFM|" followed by a mode word chosen by the integer property "kV":
 * 0 maps to "prev" and 1 maps to "hide". The constructor seeds "kV" with 1, and the combo box in
 * buildPane writes the picked item's id back into it, so both methods must keep the same id
 * numbering.
 */
package app.develop.actions;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.frames.Messages;
import app.lightroom.DevelopBridge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.scene.layout.Pane;

public class SetFullscreenModeAction extends BaseAction {
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public SetFullscreenModeAction() {
        putAttribute("kActionType", "LR_SET_FULLSCREEN_MODE");
        putAttribute("kName", Messages.getString("Lightroom.set_fullscreen_mode"));
        putAttribute("kMN", Messages.getString("Lightroom.set_fullscreen_mode"));
        putAttribute("kCI", 20);
        putAttribute("kColorIndex", 0x0f);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kISC", false);
        putProperty("kV", 1);
    }

    @Override
    public final void execute(StringStore ss) {
        String kVstring;
        // Any value other than 0 or 1 sends "SFM|" with nothing after the separator.
        switch ((int) getProperty("kV")) {
            case 0 -> kVstring = "prev";
            case 1 -> kVstring = "hide";
            default -> kVstring = "";
        }
        DevelopBridge.getInstance().send("SFM|" + kVstring);
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        OptionRow pane = new OptionRow(this);
        pane.addLabelStyled(1, Messages.getString("LightroomSetFullscreenModeAction.prefix_set_fullscreen_mode"), true);
        OptionItem selected;
        // The preselected item is rebuilt from "kV" rather than taken from the options list. Every
        // value but 1, including out-of-range ones, shows as the id 0 entry.
        switch ((int) getProperty("kV")) {
            case 1 -> selected = new OptionItem(1, "Hide Panels");
            default -> selected = new OptionItem(0, "Preview");
        }
        ArrayList<OptionItem> options = new ArrayList<>();
        // These labels are fixed English text, not Messages lookups. Ids 0 and 1 line up with the
        // switch in execute.
        options.add(new OptionItem(0, "Preview"));
        options.add(new OptionItem(1, "Hide Panels"));
        pane.addComboBox(3,
                selected,
                options,
                (Object result) -> {
                    setProperty("kV", ((OptionItem) result).getItemId());
                });
        return pane;
    }

}
