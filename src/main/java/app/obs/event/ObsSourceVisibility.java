/*
 * An event condition that reacts to OBS state triggers for one chosen source and a chosen
 * visibility. calculate checks whether the trigger's state id belongs to this source; if so, it
 * asks VariableResolver to apply "visible" or "invisible" and reports 1 on success. The source
 * name and the visibility flag come from JSON or from the pane, where a dialog listing OBS source
 * names fills the picker and a two-entry combo sets the flag. chooseSource relies on the picker
 * that buildPane creates.
 */
package app.obs.event;

import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.connection.DeviceConnection;
import app.core.tagedit.DropdownField;
import app.core.state.ObsStateTrigger;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.ListPickerDialog;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.obs.ObsConnection;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsSourceVisibility extends BaseAction{

    /**
     * The name as picked from the dialog; it becomes "error" when it is missing from loaded JSON.
     */
    private String sourceName = "";
    /**
     * The state this condition writes when it matches; false means "invisible".
     */
    private boolean visible = false;
    ComboBox<String> visibilityBox;
    private DropdownField sourcePicker;
    
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(3);
    }
    public ObsSourceVisibility(){
        super();
        
        putAttribute("link_ref", "obs-when-source-visibility");
    }

    @Override
    public void execute(StringStore stringStore) {
    }

    @Override
    public String getType() {
        // This reports ON_STATE_CHANGE, which is not the same string as the "KEY_TYPE" written to
        // JSON.
        return "ON_STATE_CHANGE";
    }

    @Override
    public int calculate(Option option, ActionContext actionResult, int modifiers, int fireCount, StringStore resolver, DeviceConnection connection) {
        // Any option that is not an ObsStateTrigger skips the check and returns 2.
        if(option instanceof ObsStateTrigger ){
            ObsStateTrigger stateOption = (ObsStateTrigger)option;
            String stateId = stateOption.getStateId();
            // The expected id is a fixed literal followed by the source name, so "Cam" gives
            // "STATE_ID_OBS_PREFIXCam". The case-insensitive comparison means a trigger id in any
            // letter case also matches.
            String stateSuffix = "STATE_ID_OBS_PREFIX"+sourceName;
            if(stateSuffix.equalsIgnoreCase(stateId)){
                
                // The state applied comes from this action's setting, not from the trigger.
                String newState = (visible ? "visible" : "invisible");
                // A matching id still gives 2 if applyState returns false.
                boolean ok = VariableResolver.getInstance().applyState(stateSuffix,newState, resolver);
                if(ok) return 1;
            }
        }
        // 1 when the state was applied, 2 otherwise
        return 2;
    }

    @Override
    public void onRefresh(){
    }

    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        json.put("KEY_TYPE", "ON_OBS_SOURCE_VISIBILITY");
        json.put("KEY_SOURCE_NAME", sourceName);
        json.put("KEY_VISIBILITY", visible);
        return json;
    }

    @Override
    public void fromJson(String s) {
        JSONObject json = new JSONObject(s);
        // A missing visibility key defaults to false, so such an entry reads as "invisible".
        sourceName = json.optString("KEY_SOURCE_NAME", "error");
        visible = json.optBoolean("KEY_VISIBILITY", false);
    }
    

    @Override
    public String getLegacyName() {
        return "["+getDisplayName()+"] "+getRawName();
    }

    @Override
    public String getDisplayName() {
        return "When OBS source";
    }

    @Override
    public String getRawName() {
        // For example, "Cam is visible" or "Cam is invisible".
        return sourceName+" is "+(visible ? "visible" : "invisible");
    }

    @Override
    public Color getThemeColor() {
        return ColorScheme.ColorPalette.getPrimary(0);
    }

    @Override
    public Color getAccentColor() {
        return ColorScheme.ColorPalette.getSecondary(0);
    }

    @Override
    public boolean isEdit() {
        // Returns true, unlike ObsSourceToIcon, which returns false.
        return true;
    }

    @Override
    public boolean isEventAction() {
        return true;
    }

    public String getSourceName() {
        return sourceName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    /**
     * Unlike chooseScene, the list holds only the source names reported by the OBS connection,
     * with no special entries added.
     */
    final void chooseSource(){
        String bG = ColorUtil.toHex(ColorScheme.ColorPalette.getPrimary(0));
        String fG = ColorUtil.toHex(ColorScheme.ColorPalette.getSecondary(0));

        ListPickerDialog dialog = new ListPickerDialog(400,200, bG,fG, ObsConnection.getInstance().getSourceNames(), (selected) -> {
            this.sourceName = selected;
            sourcePicker.setText(selected);
        });
        WindowUtil.centerOn(dialog, sourcePicker);
        dialog.initOwner(MainStage.instance);
        dialog.show();
    }
    
    
    
    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        String bG = ColorUtil.toHex(ColorScheme.ColorPalette.getPrimary(0));
        String fG = ColorUtil.toHex(ColorScheme.ColorPalette.getSecondary(0));
        HBox mainPanel = new HBox(0);
        
        // The label shows the fixed display name rather than a localized message.
        Label lblPrefix = new Label(getDisplayName());
        // Only the top-left corner is rounded; the visibility wrapper rounds the top-right corner
        // to match.
        lblPrefix.setStyle("-fx-background-color: "+bG+";-fx-background-radius: 10 0 0 0; -fx-pref-height: 36px;" +
                    "-fx-padding: 0 0 0 20;" +
                    "-fx-text-fill: #ffffff;");
        mainPanel.getChildren().add(lblPrefix);
        
        StackPane bPicker = new StackPane(); //For style
        bPicker.setStyle("-fx-background-color: "+bG+";"+
                "\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
        
        sourcePicker = new DropdownField(new SourcePickerClickListener(this));
        sourcePicker.setColors(fG, bG);
        sourcePicker.setText(sourceName);
        bPicker.getChildren().add(sourcePicker);
        mainPanel.getChildren().add(bPicker);
        
        Label lblSuffix = new Label("becomes");
        lblSuffix.setStyle("-fx-background-color: "+bG+";-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;" +
                    "-fx-padding: 0 0 0 0;" +
                    "-fx-text-fill: #ffffff;");
        mainPanel.getChildren().add(lblSuffix);
        
        StackPane bRepeater = new StackPane(); //For style
        bRepeater.setStyle("-fx-background-color: "+bG+";"+
                "\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 0 0;"+
                "-fx-text-fill: #ffffff;");
        
        
        visibilityBox = new ComboBox<String>();
        visibilityBox.setStyle("-fx-background-color: "+fG+";"+
		"-fx-background-radius: 10 10 10 10;"+
		"-fx-border-width: 0px;"+
		"-fx-text-fill: #ffffff;"+"-fx-font-size: 13px;");
        visibilityBox.setCellFactory((ListView<String> c)->{
            return new VisibilityCell(fG);
        });
        visibilityBox.setOnAction(new VisibilityChangeHandler(this));
        // The initial value is picked from the flag, using the same two localized strings that
        // fill the list below.
        visibilityBox.setValue(visible ? Messages.getMessage("General_visible") : Messages.getMessage("General_hidden"));
        
        visibilityBox.getItems().add(Messages.getMessage("General_visible"));
        visibilityBox.getItems().add(Messages.getMessage("General_hidden"));
        
        bRepeater.getChildren().add(visibilityBox);
        mainPanel.getChildren().add(bRepeater);
        HBox.setMargin(lblPrefix, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(lblSuffix, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(bPicker, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(bRepeater, new Insets(marginTop, 0, marginBottom, 0));
        
        return mainPanel;
    }

}
