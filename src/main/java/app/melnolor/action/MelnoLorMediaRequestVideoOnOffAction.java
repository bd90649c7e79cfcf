/*
 * Defines a two-choice action: the "kO" property holds 1 or 2, and execute forwards it to
 * LiveActions' sendMediaRequestVideoToggle. The constructor seeds kO with 1. The pane's combo box
 * offers turn-on and turn-off items and writes the selected id back into kO. getNameOrEmpty labels
 * the action from kO through optionFor, adding " Media Request Video".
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

public class MelnoLorMediaRequestVideoOnOffAction extends BaseAction {

    public static String actionType = "STREAM_ELEMENTS_MEDIA_REQUEST_VIDEO_ONOFF_ACTION";

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public MelnoLorMediaRequestVideoOnOffAction() {

        putAttribute("kActionType", actionType);
        putAttribute("kName", "MelnoLor - Media Request Video ON OFF Action");
        putAttribute("kMN", Messages.get("TouchObjectFrame.MenuItem_melnolor_show_media_request_video"));
        putAttribute("kCI", 18);
        putAttribute("kColorIndex", 14);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);

        // Default 1 selects the turn-on choice.
        putProperty("kO", 1);
    }

    @Override
    public final String getNameOrEmpty() {
        int o = (Integer) getProperty("kO");
        // For example, kO = 2 gives the turn-off label followed by " Media Request Video".
        return optionFor(o).getText() + " Media Request Video";
    }

    @Override
    public final void execute(StringStore rs) {
        int o = (Integer) getProperty("kO");
        // The stored id is sent unchanged, even if it lies outside 1 and 2.
        LiveActions.getInstance().sendMediaRequestVideoToggle(o);
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        ArrayList<OptionItem> volumeOptions = new ArrayList();

        volumeOptions.add(new OptionItem(1, Messages.get("General.turn_on")));
        volumeOptions.add(new OptionItem(2, Messages.get("General.turn_off")));

        OptionRow panel = new OptionRow(this);

        // The combo box occupies column 1 and the postfix label column 3. Each selection replaces
        // kO with the item's id, so pane edits keep it at 1 or 2.
        panel.addComboBox(
                1,
                optionFor((Integer) getProperty("kO")),
                volumeOptions,
                (newValue) -> setProperty("kO", ((OptionItem)newValue).getItemId())
        );

        panel.addLabelWithRadius(3, Messages.get("MelnoLorMediaRequestVideoOnOffAction.postfix"));

        return panel;
    }

    /**
     * Only id 1 yields the turn-on item. Every other value, including 2, 0 or 5, falls out of the
     * switch to the turn-off item with id 2.
     */
    private static OptionItem optionFor(int o) {
        switch (o) {
            case 1:
                return new OptionItem(1, Messages.get("General.turn_on"));
        }
        return new OptionItem(2, Messages.get("General.turn_off"));
    }

}
