/*
 * Defines an XSplit action that holds an integer kV, shown as a percentage and starting at 100,
 * and passes it to ActionCatalog.postSelectedIndex on execute. Two sliders edit kV: a 0 to 100 row
 * cached in childPane and a -20 to 20 on-hold row cached in topPane. onAttach sets a running flag
 * and calls the base attach only after onDetach has cleared that flag.
 */
package app.actions.xsplit;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.actions2.ActionCatalog;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.layout.Pane;

public class SpeakerVolumeAction extends BaseAction {
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();


    static {
        // Codes are added once at class load; 2 is not among them.
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);

    }



    /**
     * AtomicBoolean lets the loop in onAttach see the false written by onDetach.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /** The on-hold row of createTopPane, kept apart from childPane. */
    private OptionRow topPane;

    public SpeakerVolumeAction() {


        putAttribute("kActionType", "XSPLIT_SET_VOLUME_ACTION");
        putAttribute("kName", "XSplit Speaker Volume");
        putAttribute("kMN", Messages.get("Action.xsplit_set_volume_default_speaker"));
        putAttribute("kCI", Integer.valueOf(8));
        putAttribute("kColorIndex", Integer.valueOf(18));
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("kISC", false);
        putAttribute("link_ref", "xsplit-set-volume-main-speaker");
        putProperty("kV", Integer.valueOf(100));
    }

    @Override
    public final void execute(StringStore StringStore) {

        // The current kV, 100 by default, is posted unchanged.
        int i = ((Integer) getProperty("kV")).intValue();
        ActionCatalog.getInstance();
        ActionCatalog.postSelectedIndex(i);
    }


    @Override
    public final String getSubtitle() {
        return "xsplit_speaker_volume_";
    }
    @Override
    public final void onDetach() {


        this.running.set(false);
        // Clearing running lets a waiting onAttach leave its loop after at most about one more 50
        // ms pause.
        super.onDetach();
    }

    @Override
    public final void onAttach() {
        int index = ((Integer) getProperty("kV")).intValue();

        this.running.set(true);

        // Blocks until onDetach clears the flag.
        while (this.running.get()) {
            WindowUtil.pause(50L);
        }

        super.onAttach();
    }


    @Override
    public final Pane createConnectorPane() {

        // createConnectorPane and buildPane share childPane, so only the first one called
        // determines the label and slider range.
        if (null != this.childPane) {
            return this.childPane;
        }

        this.childPane = new OptionRow(this);
        this.childPane.addLabelStyled(4, Messages.get("XSplit.label_control_volume_of_default_speaker"), true);


        return this.childPane;
    }



    @Override
    public final Pane createTopPane() {
        if (null != this.topPane) {
            return this.topPane;
        }

        this.topPane = new OptionRow(this);

        this.topPane.addLabelStyled(1, Messages.get("XSplit.label_increase_volume_of_default_speaker"), true);
     // Edits the same kV as buildPane's 0 to 100 slider, so a value set in one row is the value
     // the other row starts from.
     this.   topPane.addSlider(2,((Integer)this.getProperty("kV")).intValue(), -20, 20, 1, (v)->{
            setProperty("kV",((Integer)v).intValue());
        } );
     this.   topPane.addLabelStyled(3, "%", true);
        return this.topPane;
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

        if (null != this.childPane) {
            return this.childPane;
        }

        this.childPane = new OptionRow(this);

        this.childPane.addLabelStyled(1, Messages.get("XSplit.label_set_volume_of_default_speaker"), true);
        // The slider runs from 0 to 100 in steps of 1, and the chosen integer is written straight
        // to kV.
        this.childPane.addSlider(2,((Integer)this.getProperty("kV")).intValue(), 0, 100, 1, (v)->{
            setProperty("kV",((Integer)v).intValue());
        } );

        this.childPane.addLabelStyled(3, "%", true);
        return this.childPane;
    }
}
