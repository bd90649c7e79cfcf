/*
 * Defines a parameterless action that sends "TZ|" through the DevelopBridge instance whenever it
 * is executed, regardless of the StringStore passed in. Having no properties, its editor row is a
 * single styled label in column 5. The constructor only registers the type key and localized
 * names.
 */
package app.develop.actions;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.frames.Messages;
import app.lightroom.DevelopBridge;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class ToggleZoomAction extends BaseAction {
    /**
     * Holds four integer codes shared with the sibling actions. It is not read within this class.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public ToggleZoomAction() {
        putAttribute("kActionType", "LR_TOGGLE_ZOOM_ACTION");
        putAttribute("kName", Messages.getString("Lightroom.menu_item_toggle_zoom"));
        putAttribute("kMN", Messages.getString("Lightroom.menu_item_toggle_zoom"));
        putAttribute("kCI", 20);
        putAttribute("kColorIndex", 0x0f);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kISC", false);
    }

    @Override
    public final void execute(StringStore ss) {
        DevelopBridge.getInstance().send("TZ|");
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        OptionRow pane = new OptionRow(this);
        pane.addLabelStyled(5, Messages.getString("LightroomToggleZoomAction.action_label_toggle_zoom"), true);
        return pane;
    }

}
