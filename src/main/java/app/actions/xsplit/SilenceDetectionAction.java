/*
 * Defines an on/off XSplit silence-detection action stored in the integer property kV, with 0 for
 * off and 1 for on. The combo row writes the picked item's id into kV. execute and onAttach post
 * kV != 0 through ActionCatalog.postFlagChanged, while onDetach posts the negation before the base
 * class detaches. Both pane builders share one cached row.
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
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.layout.Pane;

public class SilenceDetectionAction extends BaseAction {
    /**
     * Filled once at class load with the codes 0, 1, 2, 4 and 5.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();


    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(2);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);

    }

    public SilenceDetectionAction() {
        new AtomicBoolean(false);
        putAttribute("kActionType", "XSPLIT_SET_SILENCE_DETECTION_ACTION");
        putAttribute("kName", "XSplit Silence Detection");
        putAttribute("kMN", Messages.get("Action.xsplit_set_silence_detection"));
        putAttribute("kCI", Integer.valueOf(8));
        putAttribute("kColorIndex", Integer.valueOf(18));
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", true);
        putAttribute("kISC", false);
        putAttribute("link_ref", "xsplit-set-silence-detection");
        // Defaults to 0, so a new action reports off.
        putProperty("kV", Integer.valueOf(0));

    }

    @Override
    public final void execute(StringStore StringStore) {

        int option = ((Integer) getProperty("kV")).intValue();
        ActionCatalog.getInstance();
        // Nonzero counts as on: kV 1 posts true and kV 0 posts false.
        ActionCatalog.postFlagChanged((option != 0));
    }


    @Override
    public final void onDetach() {

        int option = ((Integer) getProperty("kV")).intValue();
        ActionCatalog.getInstance();
        // Reverses the attach value, so an action left on posts true when attached and false when
        // detached.
        ActionCatalog.postFlagChanged((option == 0));

        super.onDetach();
    }

    @Override
    public final void onAttach() {
        int option = ((Integer) getProperty("kV")).intValue();
        ActionCatalog.getInstance();
        // The flag is posted before super.onAttach runs.
        ActionCatalog.postFlagChanged((option != 0));

        super.onAttach();
    }

    @Override
    public final Pane createTopPane() {
        // createTopPane and buildPane cache into the same childPane. The first one called decides
        // between the on-hold and plain postfix label, and every later call returns that row.
        if (null != childPane) {
            return childPane;
        }

        ArrayList<OptionItem> vls = new ArrayList<>();

        vls.add(new OptionItem(Integer.valueOf(0), Messages.get("General.turn_off")));
        vls.add(new OptionItem(Integer.valueOf(1), Messages.get("General.turn_on")));
        childPane = new OptionRow(this);
        // Stores the chosen item's id, 0 or 1, back into kV.
        childPane.addComboBox(1,
                optionFor(((Integer) getProperty("kV")).intValue()),
                vls, (oi)->{setProperty("kV", Integer.valueOf(((OptionItem)oi).getItemId()));});
        childPane.addLabelStyled(3, Messages.get("XSplit.label_switch_on_hold_silence_detection_enabled_postfix"), true);

        return childPane;
    }

    /**
     * Any value other than 1 displays as "off" with id 0, as in the option list.
     */
    private static OptionItem optionFor(int li) {
        switch (li) {
            case 1: return new OptionItem(1, Messages.get("General.turn_on"));
        }

        return new OptionItem(0, Messages.get("General.turn_off"));
    }


    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

        // Returns the row cached by either builder; otherwise it builds the same two-item combo
        // with the plain postfix.
        if (null != childPane) {
            return childPane;
        }

        ArrayList<OptionItem> vls = new ArrayList<>();
        vls.add(new OptionItem(Integer.valueOf(0), Messages.get("General.turn_off")));
        vls.add(new OptionItem(Integer.valueOf(1), Messages.get("General.turn_on")));
        childPane = new OptionRow(this);
        childPane.addComboBox(1,
                optionFor(((Integer) getProperty("kV")).intValue()),
                vls, (oi)->{setProperty("kV", Integer.valueOf(((OptionItem)oi).getItemId()));});
        childPane.addLabelStyled(3, Messages.get("XSplit.label_switch_silence_detection_enabled_postfix"), true);

        return childPane;
    }
}
