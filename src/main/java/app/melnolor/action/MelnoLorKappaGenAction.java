/*
 * Defines an action whose "kO" property picks one of four sizes, ids 1 to 4, which execute hands
 * to LiveActions' sendKappagen. The constructor seeds kO with 1. The pane shows a prefix label in
 * column 1 and a combo box in column 3, and the combo box writes the selected item's id back to
 * kO. getNameOrEmpty and the combo box's initial choice both get their label from kO through
 * optionFor.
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

public class MelnoLorKappaGenAction extends BaseAction {

    public static String actionType = "STREAM_ELEMENTS_KAPPA_GEN_ACTION";

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public MelnoLorKappaGenAction() {
        putAttribute("kActionType", actionType);
        putAttribute("kName", "MelnoLor - KappaGen Action");
        putAttribute("kMN", Messages.get("TouchObjectFrame.MenuItem_melnolor_kappagen"));
        putAttribute("kCI", 18);
        putAttribute("kColorIndex", 14);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);

        // Default id 1 selects the small option.
        putProperty("kO", 1);
    }

    @Override
    public final String getNameOrEmpty() {
        int o = (Integer) getProperty("kO");
        // For example, kO = 3 gives "KappaGen " followed by the large option's localized text.
        return "KappaGen " + optionFor(o).getText();
    }

    @Override
    public final void execute(StringStore rs) {
        int o = (Integer) getProperty("kO");
        // The stored id is sent as it is; optionFor's fallback affects only the displayed label.
        LiveActions.getInstance().sendKappagen(o);

    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

        // The list order sets the dropdown order. Its ids match the cases in optionFor, so a
        // selection maps back to the same label.
        ArrayList<OptionItem> options = new ArrayList();
        options.add(new OptionItem(1, Messages.get("MelnoLorKappaGenAction.option_small")));
        options.add(new OptionItem(2, Messages.get("MelnoLorKappaGenAction.option_medium")));
        options.add(new OptionItem(3, Messages.get("MelnoLorKappaGenAction.option_large")));
        options.add(new OptionItem(4, Messages.get("MelnoLorKappaGenAction.option_huge")));

        OptionRow panel = new OptionRow(this);

        panel.addLabelWithRadius(1, Messages.get("MelnoLorKappaGenAction.prefix"));

        panel.addComboBox(
                3,
                optionFor((Integer) getProperty("kO")),
                options,
                (newValue) -> setProperty("kO", ((OptionItem)newValue).getItemId())
        );

        return panel;
    }

    /**
     * Builds a new item for the id. Ids 1, 2 and 3 map to small, medium and large. The default
     * branch turns 4, and any other value such as 0 or 9, into the huge item with id 4.
     */
    private static OptionItem optionFor(int o) {
        switch (o) {
            case 1:
                return new OptionItem(1, Messages.get("MelnoLorKappaGenAction.option_small"));
            case 2:
                return new OptionItem(2, Messages.get("MelnoLorKappaGenAction.option_medium"));
            case 3:
                return new OptionItem(3, Messages.get("MelnoLorKappaGenAction.option_large"));
            default:
                return new OptionItem(4, Messages.get("MelnoLorKappaGenAction.option_huge"));
        }
    }

}
