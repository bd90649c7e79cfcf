/*
 * Defines an XSplit recording action that keeps one of five mode codes in the recordingMode field
 * rather than in the property map. The combo box in buildPane shows localized labels and turns the
 * picked label back into a code through modeFromLabel, while labelFor does the reverse for display
 * and naming. execute posts a RecordingStateEvent carrying the code on the JavaFX thread, and
 * toJsonObject and fromJson persist the code under kV and the enabled flag under kIEn.
 */
package app.actions.xsplit;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.EventBus2;
import app.frames.Messages;
import app.actions.xsplit.events.RecordingStateEvent;

import java.awt.Color;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class RecordingAction extends BaseAction {

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();


    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);

    }


    /**
     * Replaced with a fresh combo box on every buildPane call, so it refers to the most recently
     * built pane.
     */
    ComboBox<String> comboBox;
    private int recordingMode = 1; /* 1 = START, 2 = STOP, 3 = TOGGLE, 4 = PAUSE, 5 = RESUME */

    public RecordingAction() {
        putAttribute("link_ref", "xsplit-set-recording");
        putAttribute("kCI", Integer.valueOf(8)); // the XSplit palette category

    }


    @Override
    public final void execute(StringStore StringStore) {
        // The lambda reads recordingMode when it runs on the JavaFX thread, not at the moment
        // execute is called.
        Platform.runLater(() -> EventBus2.getInstance().post(new RecordingStateEvent(recordingMode)));
    }

    @Override
    public final String toJsonString() {

        return this.toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        JSONObject jo = new JSONObject();
        // The same type key is written for every mode; the mode itself travels in kV.
        jo.put("KEY_TYPE", "XSPLIT_START_RECORDING_ACTION");
        jo.put("kIEn", isEnabled());
        jo.put("kV", recordingMode);
        return jo;
    }

    @Override
    public final void fromJson(String payload) {
        // Missing keys leave the current values in place, so an empty object keeps the current
        // mode and enabled state; getInt throws if kV is present but not numeric.
        JSONObject jo = new JSONObject(payload);
        if (jo.has("kV"))
            recordingMode = jo.getInt("kV");
        // optBoolean falls back to true only when kIEn exists but does not hold a boolean.
        if (jo.has("kIEn"))
            this.setEnabled(jo.optBoolean("kIEn", true));
    }

    @Override
    public final String getLegacyName() {
        // For mode 2 this yields "[XSplit Recording] " followed by the stop label and then
        // "Recording", with no space between label and suffix.
        return new StringBuilder().append("[").append(getDisplayName()).append("] ").append(getRawName()).toString();
    }

    @Override
    public final String getDisplayName(){
        return "XSplit Recording";
    }

    @Override
    public final String getRawName(){
        return labelFor(recordingMode) + "Recording";
    }

    @Override
    public final Color getThemeColor(){
        return ColorScheme.ColorPalette.themeColor(18);
    }
    @Override
    public final Color getAccentColor(){
        return ColorScheme.ColorPalette.accentColor(18);

    }

    @Override
    public final boolean isEdit(){
        return false;
    }

    public final void setRecordingMode(int modeCode) {
        this.recordingMode = modeCode;
    }

    /**
     * Codes outside 1 to 5 fall through to null.
     */
    private static String labelFor(int code) {
        switch (code) {
            case 1: return Messages.get("General_start");
            case 2: return Messages.get("General_stop");
            case 3: return Messages.get("General_toggle");
            case 4: return Messages.get("General.pause");
            case 5: return Messages.get("General.resume");
        }
        return null;
    }

    public static int modeFromLabel(String s) {
        if (Messages.get("General_start").equalsIgnoreCase(s)) return 1;
        if (Messages.get("General_stop").equalsIgnoreCase(s)) return 2;
        if (Messages.get("General_toggle").equalsIgnoreCase(s)) return 3;
        if (Messages.get("General.pause").equalsIgnoreCase(s)) return 4;
        if (Messages.get("General.resume").equalsIgnoreCase(s)) return 5;

        // Any text that matches none of the five labels, null included, maps to 2. Comparisons
        // ignore case, and the first match in start, stop, toggle, pause, resume order wins.
        return 2;
    }

    @Override
    public final Pane buildPane(int marginTop, int marginBottom, int marginBottom2, int radiusTopLeft, int radiusBottomLeft) {

        RecordingAction act = this;


        String backgroundColor = ColorUtil.toHex(getThemeColor());
        String accentColor = ColorUtil.toHex(getAccentColor());
        // Builds a two-part pill: the combo wrapper is rounded on its left edge, then the postfix
        // label is rounded on its right edge, and both use the theme background.
        HBox tempUIView = new HBox(0.0D);
        StackPane wrapper = new StackPane();
        StringBuilder buttonStyleSB = new StringBuilder();
        buttonStyleSB.append("-fx-background-color: ").append(backgroundColor).append(";");
        buttonStyleSB.append("\t-fx-pref-height: 36px;");
        buttonStyleSB.append("-fx-padding: 0 10 0 10;");
        buttonStyleSB.append("-fx-background-radius: 10 0 0 10;");
        buttonStyleSB.append("-fx-text-fill: #ffffff;");

        wrapper.setStyle(buttonStyleSB.toString());
        act.comboBox = new ComboBox<>();

        {

            StringBuilder comboBoxSB = new StringBuilder();
            comboBoxSB.append("-fx-background-color: ").append(accentColor).append(";");

            comboBoxSB.append("-fx-background-radius: 10 10 10 10;");
            comboBoxSB.append("-fx-border-width: 0px;");
            comboBoxSB.append("-fx-text-fill: #ffffff;");
            comboBoxSB.append("-fx-font-size: 13px;");
            act.comboBox.setStyle(comboBoxSB.toString());

        }

        // Cells are reused, so empty cells clear both text and style; otherwise they would keep a
        // previous item's accent background.
        act.comboBox.setCellFactory(param -> new ListCell<String>() {
            @Override
            protected final void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);

                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item);
                    setStyle(new StringBuilder().append("-fx-background-color: ").append(accentColor)
                    .append(";").toString());
                }
            }
        });

        act.comboBox.setOnAction(e -> {
            // Maps the displayed label back to a code. For codes 1 to 5, labelFor followed by
            // modeFromLabel returns the same code as long as the five labels differ when case is
            // ignored.
            setRecordingMode(RecordingAction.modeFromLabel(
                    act.comboBox.getValue()));
        });
        act.comboBox.getItems().add(Messages.get("General_start"));
        act.comboBox.getItems().add(Messages.get("General_stop"));
        act.comboBox.getItems().add(Messages.get("General_toggle"));
        act.comboBox.getItems().add(Messages.get("General.pause"));
        act.comboBox.getItems().add(Messages.get("General.resume"));
        act.comboBox.setValue(RecordingAction.labelFor(recordingMode));
        wrapper.getChildren().add(act.comboBox);



        tempUIView.getChildren().add(wrapper);
        Label l;

        l = new Label(Messages.get("XSplitRecordingAction.postfix"));

        buttonStyleSB = new StringBuilder();
        buttonStyleSB.append("-fx-background-color: ").append(backgroundColor).append(";");
        buttonStyleSB.append("-fx-background-radius: 0 10 10 0;");
        buttonStyleSB.append(" -fx-pref-height: 36px;");
        buttonStyleSB.append("-fx-padding: 0 20 0 0;");
        buttonStyleSB.append("-fx-text-fill: #ffffff;");
        l.setStyle(buttonStyleSB.toString());
        tempUIView.getChildren().add(l);
        // Both nodes get the same top and bottom insets from the marginTop and marginBottom
        // parameters.
        HBox.setMargin(l, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(wrapper, new Insets(marginTop, 0, marginBottom, 0));



        return tempUIView;
    }

}
