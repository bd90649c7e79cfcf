/*
 * Defines a two-choice action: the "kO" property holds 1 or 2, and execute passes it to
 * LiveActions' sendMediaRequestMuteToggle. The pane's combo box comes before a postfix label and
 * writes the chosen item's id back into kO. The constructor seeds kO with 1. getNameOrEmpty turns
 * the stored id into a label through optionFor and appends " Media Request".
 */
package app.melnolor.action;

import app.core.action.BaseAction;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.frames.Messages;
import app.alvobex.LiveActions;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class MelnoLorMediaRequestMuteAction extends BaseAction {

    public static String actionType = "STREAM_ELEMENTS_MEDIA_REQUEST_MUTE_ACTION";

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public MelnoLorMediaRequestMuteAction() {
        putAttribute("kActionType", actionType);
        putAttribute("kName", "MelnoLor - Media Request MUTING Action");
        putAttribute("kMN", Messages.get("TouchObjectFrame.MenuItem_melnolor_mute_media_request"));
        putAttribute("kCI", 18);
        putAttribute("kColorIndex", 14);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);

        // Default 1 selects the mute choice.
        putProperty("kO", 1);
    }

    @Override
    public final String getNameOrEmpty() {
        int o = (Integer) getProperty("kO");
        // For example, kO = 2 gives the unmute label followed by " Media Request".
        return optionFor(o).getText() + " Media Request";
    }

    @Override
    public final void execute(StringStore rs) {
        int o = (Integer) getProperty("kO");
        // The raw id is forwarded, even when optionFor would have shown a different label for it.
        LiveActions.getInstance().sendMediaRequestMuteToggle(o);
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        ArrayList<OptionItem> options = new ArrayList();

        options.add(new OptionItem(1, Messages.get("General.mute")));
        options.add(new OptionItem(2, Messages.get("General.unmute")));

        OptionRow panel = new OptionRow(this);

        // Column 1 comes before the postfix label in column 3, so the choice reads first. The
        // listener keeps kO at 1 or 2 for any edit made here.
        panel.addComboBox(
                1,
                optionFor((Integer) getProperty("kO")),
                options,
                (newValue) -> setProperty("kO", ((OptionItem)newValue).getItemId())
        );

        panel.addLabelWithRadius(3, Messages.get("MelnoLorMediaRequestMuteAction.postfix"));

        return panel;
    }

    /**
     * Only id 1 maps to mute. Id 2, and any other value, falls out of the switch to the unmute
     * item with id 2.
     */
    private static OptionItem optionFor(int o) {
        switch (o) {
            case 1:
                return new OptionItem(1, Messages.get("General.mute"));
        }
        return new OptionItem(2, Messages.get("General.unmute"));
    }

}
