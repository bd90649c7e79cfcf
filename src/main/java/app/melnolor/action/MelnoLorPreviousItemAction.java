/*
 * Defines a parameterless action: execute calls LiveActions' sendMediaRequestPrevItem and reads no
 * stored property. buildPane shows only static text: the bold shared prefix followed by this
 * action's postfix message. Nothing editable is kept, so every instance behaves the same way.
 */
package app.melnolor.action;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.core.text.TextRowBuilder;
import app.frames.Messages;
import app.alvobex.LiveActions;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class MelnoLorPreviousItemAction extends BaseAction {

    public static String actionType = "STREAM_ELEMENTS_PREVIOUS_ITEM_ACTION";

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * No property is seeded, because neither execute nor the pane reads one.
     */
    public MelnoLorPreviousItemAction() {
        putAttribute("kActionType", actionType);
        putAttribute("kName", "MelnoLor - Previous Media Request item");
        putAttribute("kMN", Messages.get("TouchObjectFrame.MenuItem_melnolor_previous_media_request_item"));
        putAttribute("kCI", 18);
        putAttribute("kColorIndex", 14);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
    }

    @Override
    public final void execute(StringStore rs) {
        // The StringStore argument is not used.
        LiveActions.getInstance().sendMediaRequestPrevItem();
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        OptionRow panel = new OptionRow(this);

        TextRowBuilder row = new TextRowBuilder();
        row.addBoldText(Messages.get("MelnoLor.generic_prefix"));

        row.addText(Messages.get("MelnoLorPreviousItemAction.postfix"));

        // The text row's node is appended to the OptionRow, and that OptionRow is returned as the
        // method's Pane.
        panel.getChildren().add(row.getNode());

        return panel;
    }

}
