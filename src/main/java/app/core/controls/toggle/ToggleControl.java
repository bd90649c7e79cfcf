package app.core.controls.toggle;

import app.core.action.ActionList;
import app.core.capture.CaptureMode;
import app.core.controls.base.ControlBase;
import app.core.model3.ButtonModel;
import app.events2.ColorUtil;
import app.frames.Messages;
import app.frames.TouchObjectFrame;

import java.util.ArrayList;

import javafx.scene.Node;
import javafx.scene.control.ColorPicker;
import javafx.scene.layout.VBox;

/**
 * The slider in the button editor (button type 2): its connectors (what the slider value drives)
 * in one list, from the connector palette, plus the slider colours.
 */
public final class ToggleControl extends ControlBase {

    public static final String DISPLAY_NAME = Messages.getString("TouchObjectFrame.control_slider");

    private ActionList connectors = new ActionList(new ArrayList<>());
    private final VBox center = new VBox(connectors);
    private final ColorPicker valueColor = new ColorPicker();
    private final ColorPicker activeColor = new ColorPicker();
    private final ColorPicker controlColor = new ColorPicker();

    public ToggleControl(TouchObjectFrame frame) {
        super(frame, 6);
    }

    @Override
    protected void addLookControls(VBox box) {
        box.getChildren().addAll(label("TouchObjectFrame.label_slider_value_color"), valueColor,
                label("TouchObjectFrame.label_slider_active_color"), activeColor,
                label("TouchObjectFrame.label_slider_control_color"), controlColor);
    }

    @Override
    protected void loadActions(ButtonModel profile) {
        connectors.release();
        connectors = new ActionList(profile.getConnectors(), CaptureMode.FOR_RANGE_CONNECTORS);
        center.getChildren().setAll(connectors);
        valueColor.setValue(ColorUtil.toFxColor(profile.getSliderValueColor()));
        activeColor.setValue(ColorUtil.toFxColor(profile.getSliderActiveColor()));
        controlColor.setValue(ColorUtil.toFxColor(profile.getSliderControlColor()));
    }

    @Override
    protected void applyActions(ButtonModel profile) {
        connectors.save();
        profile.setSliderValueColor(ColorUtil.toAwtColor(valueColor.getValue()));
        profile.setSliderActiveColor(ColorUtil.toAwtColor(activeColor.getValue()));
        profile.setSliderControlColor(ColorUtil.toAwtColor(controlColor.getValue()));
    }

    /** Shows the slider again (after a new icon was picked). */
    public void reload() {
        if (profile != null) {
            showIcon(chosenImage != null ? chosenImage : profile.getImageName());
            connectors.redraw();
        }
    }

    @Override
    public Node getCenterNode() {
        return center;
    }

    public Node getNode() {
        return center;
    }

    public ActionList getActionList() {
        return connectors;
    }

    @Override
    public ActionList getMainList() {
        return connectors;
    }

    @Override
    public ActionList getSecondaryList() {
        return connectors;
    }
}
