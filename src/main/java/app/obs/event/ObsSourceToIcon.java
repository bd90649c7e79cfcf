/*
 * Holds the settings for an event action that sends the output of a chosen OBS scene to a button
 * icon: a source name, a timing label and a numeric quality id. The settings are saved as JSON
 * under short keys, and older files that stored quality as a name are still read. buildPane builds
 * a row with a source dropdown, a timing combo and a quality combo; their listeners write the
 * user's choices back into the fields. getOnIcon turns the timing label into a frame delay, and
 * getOffIcon passes on the quality id. buildPane must run before chooseScene or
 * QualityChangeHandler, because both use controls that buildPane creates.
 */
package app.obs.event;

import app.core.action.BaseAction;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.frames.ListPickerDialog;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.obs.ObsConnection;
import app.obs.QualityUtil;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsSourceToIcon extends BaseAction{

    /**
     * The scene name exactly as picked in the dialog; it is empty until the user picks one, and
     * fromJson sets it to "error" when the key is missing.
     */
    private String sourceName = "";
    /**
     * Only the eight labels tested in getFrameDelay give their own delay; any other text gives the
     * same 1000 ms as this default.
     */
    private String timing = "1 Frames per second";
    /**
     * fromJson uses -1 here to mean the numeric key was absent.
     */
    private int quality = 2;
    /**
     * Created in buildPane and null until then; it is package-visible so the change handler can
     * read it.
     */
    ComboBox<String> timingBox;
    /**
     * QualityChangeHandler reads the current selection from this field, so the handler only works
     * once buildPane has assigned it.
     */
    ComboBox<OptionItem> qualityBox;
    private DropdownField sourcePicker;
    
    /**
     * Filled once when the class loads and shared by all instances; the sibling actions use the
     * same three values.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(3);
    }
    public ObsSourceToIcon(){
        super();
        
        putAttribute("link_ref", "obs-scene-to-button");
    }

    /**
     * The body is empty, so running the action has no effect of its own.
     */
    @Override
    public void execute(StringStore stringStore) {
    }

    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        // "kQ2" holds the numeric quality id, so it is kept separate from the older "kQ" key,
        // which held a name.
        json.put("KEY_TYPE", "ON_SOURCE_OUTPUT_TO_ICON");
        json.put("kS", sourceName);
        json.put("kT", timing);
        json.put("kQ2", quality);
        return json;
    }

    @Override
    public void fromJson(String s) {
        JSONObject json = new JSONObject(s);
        // Missing keys fall back to "error" for the source and "" for the timing; getFrameDelay
        // maps "" to 1000 ms.
        sourceName = json.optString("kS", "error");
        timing = json.optString("kT", "");
        // A missing "kQ2" gives -1, and that value triggers the fallback to the legacy name key on
        // the next line.
        quality = json.optInt("kQ2", -1);
        // For a file that has only the old key, QualityUtil turns the stored name, or "medium" if
        // that is also absent, into the numeric id.
        if(quality==-1) quality = QualityUtil.qualityFromName(json.optString("kQ","medium")); //read old file.
    }
    

    @Override
    public String getLegacyName() {
        // For a source named "Cam" this gives "[OBS source to Icon] Cam is ".
        return "["+getDisplayName()+"] "+getRawName();
    }

    @Override
    public String getDisplayName() {
        return "OBS source to Icon";
    }

    @Override
    public String getRawName() {
        return sourceName+" is ";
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
        return false;
    }

    @Override
    public boolean isEventAction() {
        return true;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    
    
    
    /**
     * The icon slots of ObsSourceToIconEvent carry the frame delay in milliseconds, so the OBS
     * worker knows how often to fetch a new image for this button.
     */
    public String getOnIcon() {
        // For example, a timing of "5 Frames per second" makes this slot the string "200".
        return String.valueOf(getFrameDelay());
    }

    /**
     * The second icon slot of ObsSourceToIconEvent carries the image quality id.
     */
    public String getOffIcon() {
        return String.valueOf(quality);
    }

    /**
     * The labels are compared case-insensitively against the same strings that buildPane puts in
     * timingBox. Each delay is 1000 ms divided by the frame rate, so "12 Frames per second" gives
     * 1000/12 = 83.3, cut to 83 ms.
     */
    public long getFrameDelay(){
        if(timing.equalsIgnoreCase("Max Speed")){
            return 50L;
        }
        else if(timing.equalsIgnoreCase("12 Frames per second")){
            return 83L;
        }
        else if(timing.equalsIgnoreCase("5 Frames per second")){
            return 200L;
        }
        else if(timing.equalsIgnoreCase("1 Frames per second")){
            return 1000L;
        }
        else if(timing.equalsIgnoreCase("1 Frame per 2 seconds")){
            return 2000L;
        }
        else if(timing.equalsIgnoreCase("1 Frame per 5 seconds")){
            return 5000L;
        }
        else if(timing.equalsIgnoreCase("1 Frame per 10 seconds")){
            return 10000L;
        }
        else if(timing.equalsIgnoreCase("1 Frame per 1 minute")){
            return 60000L;
        }
        // Any unknown, empty or mistyped label falls back to one frame per second.
        return 1000L;
    }

    /**
     * Opens a list dialog of scenes for the user to pick from. It uses sourcePicker both to place
     * the dialog and to show the result, so buildPane must have run first.
     */
    final void chooseScene(){
        String bG = ColorUtil.toHex(ColorScheme.ColorPalette.getPrimary(0));
        String fG = ColorUtil.toHex(ColorScheme.ColorPalette.getSecondary(0));

        ArrayList<String> values = new ArrayList<>();
        // The three localized special entries come first, ahead of the real scene names. Whichever
        // entry is picked, its display text is stored as sourceName.
        values.add(Messages.getMessage("OnSourceOutputToIconEvent.current_scene"));
        values.add(Messages.getMessage("OnSourceOutputToIconEvent.current_preview_scene"));
        values.add(Messages.getMessage("OnSourceOutputToIconEvent.previous_scene"));
        values.addAll(ObsConnection.getInstance().getSceneNames());
        // The callback updates both the stored name and the visible dropdown text, so the two stay
        // in step without rebuilding the pane.
        ListPickerDialog dialog = new ListPickerDialog(400,200, bG,fG, values, (selected) -> {
            this.sourceName = selected;
            sourcePicker.setText(selected);
        });
        // The dialog is centred on the dropdown and owned by the main stage, so it opens over the
        // editor window.
        WindowUtil.centerOn(dialog, sourcePicker);
        dialog.initOwner(MainStage.instance);
        dialog.show();
    }
    
    
    
    /**
     * Lays the controls out left to right: source label, source picker, timing label, timing
     * combo, quality label, quality combo. The first label rounds the left corners and the quality
     * wrapper rounds the right corners, so the row looks like one pill.
     */
    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        String bG = ColorUtil.toHex(ColorScheme.ColorPalette.getPrimary(0));
        String fG = ColorUtil.toHex(ColorScheme.ColorPalette.getSecondary(0));
        HBox mainPanel = new HBox(0);
        
        Label lblPrefix = new Label( Messages.getMessage("OnSourceOutputToIconEvent.prefix_source") );
        lblPrefix.setStyle("-fx-background-color: "+bG+";-fx-background-radius: 10 0 0 10; -fx-pref-height: 36px;" +
                    "-fx-padding: 0 0 0 20;" +
                    "-fx-text-fill: #ffffff;");
        mainPanel.getChildren().add(lblPrefix);
        
        StackPane bPicker = new StackPane(); //For style
        bPicker.setStyle("-fx-background-color: "+bG+";"+
                "\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
        
        // The field is reassigned on every build, so chooseScene always targets the dropdown in
        // the most recently built pane.
        sourcePicker = new DropdownField(new ScenePickerClickListener(this));
        sourcePicker.setColors(fG, bG);
        sourcePicker.setText(sourceName);
        bPicker.getChildren().add(sourcePicker);
        mainPanel.getChildren().add(bPicker);
        
        Label lblPrefix2 = new Label(Messages.getMessage("OnSourceOutputToIconEvent.prefix_timing"));
        lblPrefix2.setStyle("-fx-background-color: "+bG+";-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;" +
                    "-fx-padding: 0 0 0 0;" +
                    "-fx-text-fill: #ffffff;");
        mainPanel.getChildren().add(lblPrefix2);
        
        StackPane bRepeater = new StackPane(); //For style
        bRepeater.setStyle("-fx-background-color: "+bG+";"+
                "\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;"+
                "-fx-text-fill: #ffffff;");
        
        
        timingBox = new ComboBox<String>();
        timingBox.setStyle("-fx-background-color: "+fG+";"+
		"-fx-background-radius: 10 10 10 10;"+
		"-fx-border-width: 0px;"+
		"-fx-text-fill: #ffffff;"+"-fx-font-size: 13px;");
        timingBox.setCellFactory((ListView<String> c)->{
            return new TimingCell(fG);
        });
        timingBox.setOnAction(new TimingChangeHandler(this));
        // The stored timing is set as the value before the list is filled, so a saved label that
        // is not in the list still appears as the current value.
        timingBox.setValue(timing);
        
        // These labels must stay identical to the cases in getFrameDelay, or a choice made here
        // will fall back to 1000 ms.
        timingBox.getItems().add("Max Speed");
        timingBox.getItems().add("12 Frames per second");
        timingBox.getItems().add("5 Frames per second");
        timingBox.getItems().add("1 Frames per second");
        timingBox.getItems().add("1 Frame per 2 seconds");
        timingBox.getItems().add("1 Frame per 5 seconds");
        timingBox.getItems().add("1 Frame per 10 seconds");
        timingBox.getItems().add("1 Frame per 1 minute");
        
        bRepeater.getChildren().add(timingBox);
        mainPanel.getChildren().add(bRepeater);
        
        
        
        Label lblPrefix3 = new Label(Messages.getMessage("OnSourceOutputToIconEvent.prefix_quality"));
        lblPrefix3.setStyle("-fx-background-color: "+bG+";-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;" +
                    "-fx-padding: 0 0 0 0;" +
                    "-fx-text-fill: #ffffff;");
        mainPanel.getChildren().add(lblPrefix3);
        
        StackPane bQuality = new StackPane(); //For style
        bQuality.setStyle("-fx-background-color: "+bG+";"+
                "\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 10 0;"+
                "-fx-text-fill: #ffffff;");
        
        
        qualityBox = new ComboBox<>();
        qualityBox.setStyle("-fx-background-color: "+fG+";"+
		"-fx-background-radius: 10 10 10 10;"+
		"-fx-border-width: 0px;"+
		"-fx-text-fill: #ffffff;"+"-fx-font-size: 13px;");
        qualityBox.setCellFactory((ListView<OptionItem> c)->{
            return new QualityCell(fG);
        });
        qualityBox.setOnAction(new QualityChangeHandler(this));
        // The initial selection comes from the stored quality id and QUALITY_OPTIONS; the option
        // list itself is filled on the next line.
        qualityBox.setValue(WindowUtil.optionAt(quality, QualityUtil.QUALITY_OPTIONS));
        
        qualityBox.getItems().addAll(QualityUtil.QUALITY_OPTIONS);
        
        bQuality.getChildren().add(qualityBox);
        mainPanel.getChildren().add(bQuality);
        // Only the six direct children of the HBox get the top and bottom margins; the combos and
        // the dropdown sit inside their styled wrappers.
        HBox.setMargin(lblPrefix, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(lblPrefix2, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(lblPrefix3, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(bPicker, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(bQuality, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(bRepeater, new Insets(marginTop, 0, marginBottom, 0));
        
        return mainPanel;
    }

}
