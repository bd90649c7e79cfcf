/*
 * Defines a two-choice action: the "kO" property holds 1 or 2, and execute forwards it to
 * LiveActions' sendMediaRequestPauseToggle. The constructor seeds kO with 1. The pane's combo box
 * lists pause and resume items and stores the chosen item's id back into kO. getNameOrEmpty maps
 * kO through optionFor and appends " Media Request" to the label.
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

public class MelnoLorMediaRequestPausePlayAction extends BaseAction {

    public static String actionType = "STREAM_ELEMENTS_MEDIA_REQUEST_PAUSE_PLAY_ACTION";

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public MelnoLorMediaRequestPausePlayAction() {
        putAttribute("kActionType", actionType);
        putAttribute("kName", "MelnoLor - Media Request PAUSE Action");
        putAttribute("kMN", Messages.get("TouchObjectFrame.MenuItem_melnolor_pause_media_request"));
        putAttribute("kCI", 18);
        putAttribute("kColorIndex", 14);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);

        // Default 1 selects the pause choice.
        putProperty("kO", 1);
    }

    @Override
    public final String getNameOrEmpty() {
        int o = (Integer) getProperty("kO");
        // For example, kO = 2 gives the resume label followed by " Media Request".
        return optionFor(o).getText() + " Media Request";
    }

    @Override
    public final void execute(StringStore rs) {
        int o = (Integer) getProperty("kO");
        // The stored id goes out as it is; optionFor's fallback changes only the text shown.
        LiveActions.getInstance().sendMediaRequestPauseToggle(o);
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        ArrayList<OptionItem> volumeOptions = new ArrayList();

        volumeOptions.add(new OptionItem(1, Messages.get("General.pause")));
        volumeOptions.add(new OptionItem(2, Messages.get("General.resume")));

        OptionRow panel = new OptionRow(this);

        // The combo box sits in column 1, before the postfix label in column 3. Choosing an item
        // writes its id, 1 or 2, into kO.
        panel.addComboBox(
                1,
                optionFor((Integer) getProperty("kO")),
                volumeOptions,
                (newValue) -> setProperty("kO", ((OptionItem)newValue).getItemId())
        );

        panel.addLabelWithRadius(3, Messages.get("MelnoLorMediaRequestPausePlayAction.postfix"));

        return panel;
    }

    /**
     * Only id 1 yields the pause item. Id 2, and any other value such as 0 or 3, falls out of the
     * switch to the resume item with id 2.
     */
    private static OptionItem optionFor(int o) {
        switch (o) {
            case 1:
                return new OptionItem(1, Messages.get("General.pause"));
        }
        return new OptionItem(2, Messages.get("General.resume"));
    }

}
