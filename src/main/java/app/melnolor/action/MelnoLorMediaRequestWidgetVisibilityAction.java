/*
 * Defines a two-choice action: the "kO" property holds 1 or 2, and execute forwards it to
 * LiveActions' sendMediaRequestWidgetToggle. The constructor seeds kO with 1. The pane's combo box
 * lists show and hide items, and its block-bodied listener writes the chosen item's id back into
 * kO. getNameOrEmpty turns kO into a label through optionFor and appends " Media Request Widget".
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

public class MelnoLorMediaRequestWidgetVisibilityAction extends BaseAction {

    public static String actionType = "STREAM_ELEMENTS_MEDIA_REQUEST_WIDGET_VISIBILITY_ACTION";

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public MelnoLorMediaRequestWidgetVisibilityAction() {
        putAttribute("kActionType", actionType);
        putAttribute("kName", "MelnoLor - Media Request widget Show/Hide Action");
        putAttribute("kMN", Messages.get("TouchObjectFrame.MenuItem_melnolor_show_media_request_widget"));
        putAttribute("kCI", 18);
        putAttribute("kColorIndex", 14);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);

        // Default 1 selects the show choice.
        putProperty("kO", 1);
    }

    @Override
    public final String getNameOrEmpty() {
        int o = (Integer) getProperty("kO");
        // For example, kO = 2 gives the hide label followed by " Media Request Widget".
        return optionFor(o).getText() + " Media Request Widget";
    }

    @Override
    public final void execute(StringStore rs) {
        int o = (Integer) getProperty("kO");
        // The raw stored id is forwarded; the label fallback in optionFor does not change what is
        // sent.
        LiveActions.getInstance().sendMediaRequestWidgetToggle(o);
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        ArrayList<OptionItem> volumeOptions = new ArrayList();

        volumeOptions.add(new OptionItem(1, Messages.get("General.show")));
        volumeOptions.add(new OptionItem(2, Messages.get("General.hide")));

        OptionRow panel = new OptionRow(this);

        // The combo box is placed in column 1, ahead of the postfix label in column 3. The
        // listener casts the new value to OptionItem and stores its id, 1 or 2, in kO.
        panel.addComboBox(
                1,
                optionFor((Integer) getProperty("kO")),
                volumeOptions,
                (newValue) -> {
                    setProperty("kO", ((OptionItem)newValue).getItemId());
                }
        );

        panel.addLabelWithRadius(3, Messages.get("MelnoLorMediaRequestWidgetShowHideAction.postfix"));

        return panel;
    }

    /**
     * Only id 1 yields the show item. Id 2, and any out-of-range value such as 0 or 7, falls out
     * of the switch to the hide item with id 2.
     */
    private static OptionItem optionFor(int o) {
        switch (o) {
            case 1:
                return new OptionItem(1, Messages.get("General.show"));
        }
        return new OptionItem(2, Messages.get("General.hide"));
    }

}
