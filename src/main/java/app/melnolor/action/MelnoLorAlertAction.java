/*
 * Defines an action that passes a stored option id to the shared LiveActions instance's
 * sendAlertCommand when it is executed. The constructor sets fixed attributes and seeds the "kO"
 * property with 1. buildPane offers a combo box whose listener writes the chosen item's id back
 * into "kO". Both getNameOrEmpty and the pane turn "kO" into a localized label through optionFor,
 * so this one property is the only state that editing, naming and execution share.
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

public class MelnoLorAlertAction extends BaseAction {

    public static String actionType = "STREAM_ELEMENTS_ALERT_ACTION";

    /**
     * Holds four integers: 0, 1, 4 and 5. A HashSet keeps no insertion order, so the order of the
     * add calls below has no effect.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Attributes are written once here and never changed. Only the property seeded last is
     * rewritten by the pane.
     */
    public MelnoLorAlertAction() {
        putAttribute("kActionType", actionType);
        putAttribute("kName", "MelnoLor - Alert Action");
        putAttribute("kMN", Messages.get("TouchObjectFrame.MenuItem_melnolor_alert"));
        putAttribute("kCI", 18);
        putAttribute("kColorIndex", 14);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);

        // Seeding 1 lets a fresh action name itself and preselect the first choice without any
        // edit.
        putProperty("kO", 1);
    }

    @Override
    public final String getNameOrEmpty() {
        // The value is unboxed from Integer, so a null property would throw NullPointerException
        // here.
        int o = (Integer) getProperty("kO");
        return "Set Alerts to " + optionFor(o).getText();
    }

    @Override
    public final void execute(StringStore rs) {
        int o = (Integer) getProperty("kO");
        LiveActions.getInstance().sendAlertCommand(o);
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        ArrayList<OptionItem> volumeOptions = new ArrayList();

        volumeOptions.add(new OptionItem(1, Messages.get("General.mute")));
        volumeOptions.add(new OptionItem(2, Messages.get("General.unmute")));
        volumeOptions.add(new OptionItem(3, Messages.get("General_pause")));
        volumeOptions.add(new OptionItem(4, Messages.get("General_play")));
        volumeOptions.add(new OptionItem(5, Messages.get("General_skip")));

        OptionRow panel = new OptionRow(this);

        // The combo box goes in column 1, ahead of the postfix label in column 3. Its listener
        // stores only the item id, so choices made here always leave kO at one of the five listed
        // ids.
        panel.addComboBox(
                1,
                optionFor((Integer) getProperty("kO")),
                volumeOptions,
                (newValue) -> setProperty("kO", ((OptionItem)newValue).getItemId())
        );

        panel.addLabelWithRadius(3, Messages.get("MelnoLorAlertAction.alert_postfix"));

        return panel;
    }

    /**
     * Builds a new item for the id. Ids 1 to 4 each have their own case. Every other value, such
     * as 5, 0 or 9, falls out of the switch to the skip item with id 5. For example, optionFor(9)
     * shows the skip label, while execute still sends 9.
     */
    private static OptionItem optionFor(int o) {
        switch (o) {
            case 1:
                return new OptionItem(1, Messages.get("General.mute"));
            case 2:
                return new OptionItem(2, Messages.get("General.unmute"));
            case 3:
                return new OptionItem(3, Messages.get("General_pause"));
            case 4:
                return new OptionItem(4, Messages.get("General_play"));
        }
        return new OptionItem(5, Messages.get("General_skip"));
    }

}
