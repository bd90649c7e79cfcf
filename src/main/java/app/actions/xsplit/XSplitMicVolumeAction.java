/*
 * Defines an action that holds a microphone volume in the kV property, starting at 100, and passes
 * it to ActionCatalog.postIndexChanged when executed. Three pane builders let the user edit kV.
 * createTopPane offers a slider from -20 to 20. createConnectorPane and buildPane share the cached
 * childPane, so whichever runs first decides what that pane contains. onAttach holds the calling
 * thread until onDetach clears the shared running flag.
 */
package app.actions.xsplit;

import app.actions2.ActionCatalog;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.events2.WindowUtil;
import app.frames.Messages;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.layout.Pane;

public class XSplitMicVolumeAction extends BaseAction {
    /**
     * Filled once at class load with the codes 0, 1, 4 and 5; the other XSplit actions use the
     * same four.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Shared by onAttach and onDetach. The atomic type makes the cleared flag visible to the
     * thread polling in onAttach.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /** The on-hold row of createTopPane, kept apart from childPane. */
    private OptionRow topPane;

    public XSplitMicVolumeAction() {
        putAttribute("kActionType", "XSPLIT_SET_VOLUME_MIC_ACTION");
        putAttribute("kName", "XSplit Mic Volume");
        putAttribute("kMN", Messages.get("Action.xsplit_set_volume_default_mic"));
        putAttribute("kCI", 8);
        putAttribute("kColorIndex", 18);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("kISC", false);
        putAttribute("link_ref", "xsplit-set-volume-main-mic");

        // kV starts at 100, the top of buildPane's 0 to 100 slider. createTopPane's slider covers
        // only -20 to 20.
        putProperty("kV", 100);
    }

    @Override
    public final void execute(StringStore cache) {
        int newVolume = (int) getProperty("kV");

        // Passes kV unchanged; with the default value this is postIndexChanged(100).
        ActionCatalog.getInstance().postIndexChanged(newVolume);
    }

    /**
     * Returns only after onDetach sets running to false, so onDetach must be called from another
     * thread. It checks every 50 ms and calls super.onAttach only once released.
     */
    @Override
    public final void onAttach() {
        int newVolume = (int) getProperty("kV");

        running.set(true);

        // blocks until onDetach clears the flag
        while (running.get()) {
            WindowUtil.sleep(50);
        }

        super.onAttach();
    }

    @Override
    public final void onDetach() {
        // Clears the flag before the base detach runs, which releases a thread waiting in
        // onAttach.
        running.set(false);

        super.onDetach();
    }

    @Override
    public final String getSubtitle() {
        return "xsplit_mic_volume_";
    }

    @Override
    public final Pane createConnectorPane() {
        // createConnectorPane and buildPane share childPane, so whichever runs first fixes the
        // pane the other returns.
        if (childPane != null) return childPane;

        childPane = new OptionRow(this);
        childPane.addLabelStyled(4, Messages.get("XSplit.label_control_volume_of_default_mic"),
                true);
        return childPane;
    }

    @Override
    public final Pane createTopPane() {
        // Built once and then reused, so later calls return the same row, whose slider listener
        // keeps writing kV.
        if (topPane != null) return topPane;

        topPane = new OptionRow(this);

        topPane.addLabelStyled(1, Messages.get("XSplit.label_increase_volume_of_default_mic"),
                true);
        // Slot 2 holds a slider from -20 to 20 in steps of 1, started at the current kV; each
        // change is written back to kV as an int.
        topPane.addSlider(
                2,
                (int) getProperty("kV"),
                -20, 20, 1, v -> {
                    setProperty("kV", (int) v);

                });
        topPane.addLabelStyled(3, "%",
                true);

        return topPane;
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        if (childPane != null) return childPane;

        childPane = new OptionRow(this);
        childPane.addLabelStyled(1, Messages.get("XSplit.label_set_volume_of_default_mic"), true);

        // Same as the top pane's slider but over 0 to 100, so both sliders edit the one kV
        // property.
        childPane.addSlider(
                2,
                (int) getProperty("kV"),
                0, 100, 1, v -> {
                    setProperty("kV", (int) v);

                });
        childPane.addLabelStyled(3, "%",
                true);
        return childPane;
    }
}
