/*
 * Defines a parameterless action that, on each execute call, sends the fixed message "SDAWB|"
 * through the DevelopBridge instance and ignores the passed StringStore. Its constructor sets
 * attributes but no properties, so buildPane shows a single styled label with nothing to edit.
 */
package app.develop.actions;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.frames.Messages;
import app.lightroom.DevelopBridge;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class DevelopSetAutoWhiteBalanceAction extends BaseAction {
    /**
     * Holds the same four integer codes as the other actions in this package. It is not read
     * within this class.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public DevelopSetAutoWhiteBalanceAction() {
        putAttribute("kActionType", "LR_SET_DEVELOP_AUTO_WHITE_BALANCE_ACTION");
        putAttribute("kName", Messages.getString("Lightroom.menu_item_auto_white_balance"));
        putAttribute("kMN", Messages.getString("Lightroom.menu_item_auto_white_balance"));
        putAttribute("kCI", 20);
        putAttribute("kColorIndex", 0x0f);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kISC", false);
    }

    @Override
    public final void execute(StringStore ss) {
        // Nothing follows the separator because this action carries no parameter.
        DevelopBridge.getInstance().send("SDAWB|");
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        OptionRow pane = new OptionRow(this);
        pane.addLabelStyled(5, Messages.getString("LightroomDevelopSetAutoWhiteBalanceAction.action_label_develop_apply_auto_white_balance"), true);
        return pane;
    }

}
