/*
 * Defines a configurable action that, when run, looks up the adjustment type whose id is stored in
 * property "kT" and sends its name to the DevelopBridge instance in an "RA|"-prefixed message. The
 * editor row built by buildPane writes the selected choice's id back into "kT", which execute then
 * reads. The constructor seeds "kT" with 0.
 */
package app.develop.actions;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.Choice;
import app.core.model3.StringStore;
import app.frames.Messages;
import app.lightroom.DevelopBridge;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class DevelopResetAdjustmentAction extends BaseAction {
    /**
     * Holds four integer codes (0, 1, 4, 5). Nothing in this class reads the set.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public DevelopResetAdjustmentAction() {
        putAttribute("kActionType", "LR_DEVELOP_RESET_ADJUSTMENT_ACTION");
        putAttribute("kName", Messages.getString("Lightroom.reset_adjustment"));
        putAttribute("kMN", Messages.getString("Lightroom.reset_adjustment"));
        putAttribute("kCI", 20);
        putAttribute("kColorIndex", 0x0f);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kISC", false);
        putProperty("kT", 0);
    }

    @Override
    public final void execute(StringStore ss) {
        // The cast unboxes the stored property, so "kT" must hold an Integer. A null result is
        // caught by the check below and logged.
        Choice item = Choice.findById((int) getProperty("kT"), DevelopBridge.colorToneChoices);
        // A blank name is treated like a missing choice. For example, an entry named "  " is
        // logged as an error instead of being sent as "RA|  ".
        if (item != null && !item.getName().isBlank()) {
            DevelopBridge.getInstance().send("RA|" + item.getName());
        } else {
            Logger.getInstance().logError("Lightroom", "Could not set Developer Color Tone adjustment as the chosen type could not be determined.");
        }
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        OptionRow pane = new OptionRow(this);
        pane.addLabelWithRadius(1, Messages.getString("LightroomDevelopResetSingleAdjustmentAction.prefix_adjustment_type"));
        pane.addComboBox(3,
                Choice.<Integer>findById((int) getProperty("kT"), DevelopBridge.colorToneChoices),
                DevelopBridge.colorToneChoices,
                (Object result) -> {
                    // Stores only the id, not the Choice, so execute resolves the name again from
                    // colorToneChoices on each run.
                    setProperty("kT", ((Choice)result).getId());
                });

        return pane;
    }

}
