/*
 * Defines a parameterless action that sends the fixed message "SDAT|" through the DevelopBridge
 * instance each time it is executed, ignoring the StringStore it is given. Its editor row shows
 * only a styled label, since there is no setting to choose. The constructor registers the action's
 * type key and localized display names as attributes.
 */
package app.develop.actions;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.frames.Messages;
import app.lightroom.DevelopBridge;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class DevelopSetAutoToneAction extends BaseAction {
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public DevelopSetAutoToneAction() {
        putAttribute("kActionType", "LR_SET_DEVELOP_AUTO_TONE");
        putAttribute("kName", Messages.getString("Lightroom.menu_item_auto_tone"));
        putAttribute("kMN", Messages.getString("Lightroom.menu_item_auto_tone"));
        putAttribute("kCI", 20);
        putAttribute("kColorIndex", 0x0f);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kISC", false);
    }

    @Override
    public final void execute(StringStore ss) {
        DevelopBridge.getInstance().send("SDAT|");
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        OptionRow pane = new OptionRow(this);
        // Column index 5 holds only the label, and no property is stored, so this row has no
        // change callback.
        pane.addLabelStyled(5, Messages.getString("LightroomDevelopSetAutoToneAction.action_label_develop_apply_auto_tone"), true);
        return pane;
    }

}
