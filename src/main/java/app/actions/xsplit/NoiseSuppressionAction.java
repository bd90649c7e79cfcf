/*
 * Defines an on/off XSplit noise-suppression action whose state is the integer property kV, with 0
 * for off and 1 for on. A combo row writes the chosen item id into kV. execute and onAttach then
 * post kV != 0 through ActionCatalog.postFlagSet, and onDetach posts the opposite value before
 * calling the base class. The two pane builders share one cached row.
 */
package app.actions.xsplit;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.frames.Messages;
import app.actions2.ActionCatalog;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class NoiseSuppressionAction extends BaseAction {

    /**
     * Filled once at class load with the codes 0, 1, 2, 4 and 5; the order of insertion does not
     * matter to a HashSet.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();


    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(2);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);

    }

    public NoiseSuppressionAction() {
        putAttribute("kActionType", "XSPLIT_SET_NOISE_SUPPRESSION_ACTION");
        putAttribute("kName", "XSplit Noise Suppression");
        putAttribute("kMN", Messages.get("Action.xsplit_set_noise_suppression"));
        putAttribute("kCI", Integer.valueOf(8));
        putAttribute("kColorIndex", Integer.valueOf(18));
        putAttribute("kIsEvent", Boolean.FALSE);
        putAttribute("kIsEdit", Boolean.FALSE);
        putAttribute("kIsOnHoldReady", Boolean.TRUE);
        putAttribute("kISC", Boolean.FALSE);
        putAttribute("link_ref", "xsplit-set-noise-suppression");
        // Starts off: with kV at 0, execute posts false until the user picks on.
        putProperty("kV", Integer.valueOf(0));

    }

    @Override
    public final void execute(StringStore StringStore) {

        int option = ((Integer) getProperty("kV")).intValue();
        ActionCatalog.getInstance();
        // Any nonzero kV counts as on, so a stored 1 posts true and a stored 0 posts false.
        ActionCatalog.postFlagSet((option != 0));
    }


    @Override
    public final void onDetach() {
        int option = ((Integer) getProperty("kV")).intValue();
        ActionCatalog.getInstance();
        // Posts the negation of what execute sends: with kV 1, attach posts true and detach posts
        // false.
        ActionCatalog.postFlagSet((option == 0));
        super.onDetach();
    }

    @Override
    public final void onAttach() {
        int option = ((Integer) getProperty("kV")).intValue();
        ActionCatalog.getInstance();
        ActionCatalog.postFlagSet((option != 0));
        super.onAttach();
    }



    @Override
    public final Pane createTopPane() {
        // createTopPane and buildPane both cache into childPane, so whichever runs first fixes
        // which postfix label appears, and later calls to either return that same row.
        if (null != childPane) {
            return childPane;
        }

        ArrayList<OptionItem> vls = new ArrayList<>();

        vls.add(new OptionItem(Integer.valueOf(0), Messages.get("General.turn_off")));
        vls.add(new OptionItem(Integer.valueOf(1), Messages.get("General.turn_on")));


        childPane = new OptionRow(this);
        // Selecting an item stores its id as kV, so this row can only set 0 or 1.
        childPane.addComboBox(1,
                optionFor(((Integer) getProperty("kV")).intValue()),
                vls, (oi)->{setProperty("kV", Integer.valueOf(((OptionItem)oi).getItemId()));});
        childPane.addLabelStyled(3, Messages.get("XSplit.label_switch_on_hold_noise_suppression_enabled_postfix"), true);

        return childPane;
    }


    /**
     * Only code 1 maps to "on"; every other value shows "off", with item id 0 as used in the
     * option list.
     */
    private static OptionItem optionFor(int li) {
        switch (li) {
            case 1: return new OptionItem(1, Messages.get("General.turn_on"));
        }

        return new OptionItem(0, Messages.get("General.turn_off"));
    }


    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

        if (childPane != null) return childPane;
        ArrayList<OptionItem> vls = new ArrayList<>();

        vls.add(new OptionItem(Integer.valueOf(0), Messages.get("General.turn_off")));
        vls.add(new OptionItem(Integer.valueOf(1), Messages.get("General.turn_on")));
        childPane = new OptionRow(this);

        childPane.addComboBox(1,
                optionFor(((Integer) getProperty("kV")).intValue()),
                vls, (oi)->{setProperty("kV", Integer.valueOf(((OptionItem)oi).getItemId()));});
        // Same row layout as createTopPane except for the postfix text.
        childPane.addLabelStyled(3, Messages.get("XSplit.label_switch_noise_suppression_enabled_postfix"), true);

        return childPane;
    }




}
