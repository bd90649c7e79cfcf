/*
 * Defines an action that sends a signed volume step, stored in the "kV" property, to LiveActions'
 * sendMediaRequestNudgeVolume. The constructor seeds kV with 0. The pane's slider edits kV from
 * -30 to 30 in steps of 1, and getNameOrEmpty shows it as a percentage. The slider limits only
 * values set through the pane; execute forwards whatever integer kV holds.
 */
package app.melnolor.action;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.frames.Messages;
import app.alvobex.LiveActions;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class MelnoLorChangeVolumeAction extends BaseAction {

    public static String actionType = "STREAM_ELEMENTS_CHANGE_VOLUME_ACTION";

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public MelnoLorChangeVolumeAction() {
        putAttribute("kActionType", actionType);
        putAttribute("kName", "MelnoLor - Change Volume Action");
        putAttribute("kMN", Messages.get("TouchObjectFrame.MenuItem_melnolor_change_volume"));
        putAttribute("kCI", 18);
        putAttribute("kColorIndex", 14);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);

        // Starting at 0 means an unedited action sends a zero step.
        putProperty("kV", 0);
    }

    @Override
    public final String getNameOrEmpty() {
        int v = (Integer) getProperty("kV");
        // For example, kV = -5 renders "Change SE.Live Volume with -5%".
        return "Change SE.Live Volume with " + v + "%";
    }

    @Override
    public final void execute(StringStore rs) {
        int v = (Integer) getProperty("kV");
        LiveActions.getInstance().sendMediaRequestNudgeVolume(v);
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

        OptionRow panel = new OptionRow(this);

        panel.addLabelWithRadius(1, Messages.get("MelnoLorChangeVolume.prefix"));

        // After the column index come the current value, the minimum -30, the maximum 30 and the
        // step 1. The callback stores each new slider value straight into kV.
        panel.addSlider(
                3,
                (Integer) getProperty("kV"),
                -30,
                30,
                1,
                (newValue) -> {
                    setProperty("kV", newValue);
                }
        );
        return panel;
    }

}
