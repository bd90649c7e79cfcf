/*
 * Sets the volume of one OBS source, named by the stored source name, to a stored fraction from 0
 * to 1 when the action runs. The scene, source and volume are written to JSON and read back from
 * it. buildPane makes an inline editor row with scene and source pickers that open list dialogs
 * filled from the shared ObsConnection, plus a text field whose listener turns a typed percentage
 * into the stored fraction. Choosing a scene clears the chosen source, because the source picker
 * only lists sources of scenes whose name matches the chosen scene, ignoring case.
 */
package app.obs.action;

import app.obs.ObsConnection;
import app.obs.ObsScene;
import app.integrations.obs.protocol.ObsSource;
import app.plugins.obs.v5.ObsSceneV5;
import app.frames.Messages;
import app.frames.ListPickerDialog;
import app.core.action.BaseAction;
import app.core.dialogs.AlertDialogs;
import app.core.tagedit.DropdownField;
import app.core.tagedit.DropdownClickListener;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.mainwindow.MainStage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.beans.value.ChangeListener;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class SetSourceVolumeAction extends BaseAction {   
	
    /**
     * Holds four integer codes, added once in the static block below.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();
    static {
	IS_ALLOWED_IN.add(0);
	IS_ALLOWED_IN.add(1);
	IS_ALLOWED_IN.add(5);
	IS_ALLOWED_IN.add(4);
    }
	
    /**
     * Holds a fraction, not a percentage: typing 75 in the field stores 0.75, and getRawName
     * multiplies by 100 again for display.
     */
    private float volumePercent = 0.0f;
    /**
     * Both start empty. execute looks up the source by sourceName alone, and sceneName only
     * narrows the list that pickSource offers.
     */
    private String sceneName = "", sourceName = "";
    
    private ComboBox<String> sceneComboBox; 
    private ComboBox<String> sourceComboBox = new ComboBox<>();
    private TextField volumeField = new TextField();
    /**
     * Created in buildPane. pickScene and pickSource call setText on them without null checks, so
     * they rely on buildPane having run; their click listeners are what call those pickers.
     */
    private DropdownField sceneSelector;
    private DropdownField sourceSelector;
	
    public SetSourceVolumeAction() {
	putAttribute("link_ref", "obs-set-volume-scene-source");
    }
    
    @Override
    public final void dispose() {
	// The listener is removed before the field is nulled because it reads volumeField.getText(). A
	// text change after nulling would otherwise fail inside the listener.
	if (volumeField != null) {
	    volumeField.textProperty().removeListener(volumeListener);
	    volumeField = null;
	}    
	
	if (sceneComboBox != null) {
	    sceneComboBox.getItems().clear();
	    sceneComboBox.setCellFactory(null);
	    sceneComboBox = null;
	}
	
	if (sourceComboBox != null) {
	    sourceComboBox.getItems().clear();
	    sourceComboBox.setCellFactory(null);
	    sourceComboBox = null;
	}
	
	super.dispose();
    }
	
    @Override
    public final void execute(StringStore stringStore) {
	// The scene name plays no part here; only the source name and the stored fraction reach the
	// connection.
	ObsConnection.getInstance().getSource(sourceName).setVolume(volumePercent);
    }
	
    @Override
    public final String toJsonString() {
	return toJsonObject().toString();
    }
	
    @Override
    public final JSONObject toJsonObject() {
	// The volume is saved as the fraction, such as 0.5, under the same keys that fromJson reads
	// back.
	JSONObject json=new JSONObject();
	json.put("KEY_TYPE", "OBS_SET_SOURCE_VOLUME_ACTION");
	json.put("kIEn", isEnabled());
	json.put("KEY_VOLUME_PERCENTAGE", volumePercent);
	json.put("KEY_SCENE", sceneName);
	json.put("KEY_SOURCE", sourceName);
	return json;
    }
	
    @Override
    public final void fromJson(String jsonString) {
	// Each key is optional. A missing key leaves the current value in place, so partial JSON only
	// overwrites what it contains.
	JSONObject json = new JSONObject(jsonString);
	if (json.has("KEY_VOLUME_PERCENTAGE"))
	    volumePercent = json.getFloat("KEY_VOLUME_PERCENTAGE");
	
	if (json.has("KEY_SCENE"))
	    sceneName = json.getString("KEY_SCENE");
		
	if (json.has("KEY_SOURCE"))
	    sourceName = json.getString("KEY_SOURCE");
	
	if(json.has("kIEn"))
	    this.setEnabled(json.optBoolean("kIEn", true));
    }/// end of fromJson
    
    @Override
    public final String getLegacyName() {
	// For source "Mic" at 0.5 this gives "[OBS] Set Volume Mic to 50.0%". The percentage is a
	// float concatenated as is, so a decimal part is always shown.
	return "[" + getDisplayName() + "] " + getRawName();
    }
    
    @Override
    public final String getDisplayName() {
	return "OBS";
    }
    
    @Override
    public final String getRawName() {
	return "Set Volume " + sourceName + " to " + (volumePercent * 100) + "%";
    }
	
    @Override
    public final Color getThemeColor() {
	// Palette index 9 is also used by both pickers, so the dialogs match the editor row.
	return ColorScheme.ColorPalette.themeColor(9);
    }
    
    @Override
    public final Color getAccentColor() {
	return ColorScheme.ColorPalette.accentColor(9);
    }
    
    @Override
    public final boolean isEdit() {
	return false;
    }/// end of isEdit
    
    final void pickScene() {
	// If there are no scene names, this is reported as not connected, and no dialog opens.
	int count = ObsConnection.getInstance().getSceneNames().size();
	if (count <= 0) {
	    AlertDialogs.showError(Messages.get("Obs.error_option_dropdown_listboxes_not_connected"));
	    return;
	}
	
	String lightHex = ColorUtil.toHex(ColorScheme.ColorPalette.themeColor(9));
	String darkHex = ColorUtil.toHex(ColorScheme.ColorPalette.accentColor(9));
	
	// The handler runs later, when the user picks a value. It updates the stored name and the
	// selector text, then clears the source so a source from another scene is not kept.
	ListPickerDialog dialog = new ListPickerDialog(400, 200, lightHex, darkHex, ObsConnection.getInstance().getSceneNames(), new ListPickerDialog.ResultHandler() {
	@Override
	public void onSelected(String selectedValue) {
	    sceneName = selectedValue;
	    sceneSelector.setText(selectedValue);
	    
	    // Clear downstream selection
	    sourceName = "";
	    if (sceneComboBox != null) sceneComboBox.setValue("");
	    if (sourceSelector != null) sourceSelector.setText("");
	}
	});
	
	// The dialog is placed under the scene selector, owned by the main window, and shown without
	// blocking, so this method returns before any choice is made.
	WindowUtil.positionBelow(dialog, sceneSelector);
	dialog.initOwner(MainStage.instance);
	dialog.show();
    }
    
    protected final void pickSource() {
	// Only the scene count is checked. If no scene matches sceneName, the dialog still opens with
	// an empty list.
	int count = ObsConnection.getInstance().getSceneNames().size();
	if (count <= 0) {
	    AlertDialogs.showError(Messages.get("Obs.error_option_dropdown_listboxes_not_connected"));
	    return;
	}
	
	ArrayList<String> sources = new ArrayList<>();
	// The match ignores case, so "main" selects scene "Main". Every matching scene adds its
	// sources, so names can repeat.
	for (ObsScene scene : ObsConnection.getInstance().getScenes()) {
	    if (scene.getSceneName().equalsIgnoreCase(sceneName)) {
		// In group mode only scenes that are ObsSceneV5 instances contribute sources. Any
		// other matching scene adds nothing.
		if (ObsConnection.getInstance().isGroupMode()) {
		    if (scene instanceof ObsSceneV5) {
			ObsSceneV5 group = (ObsSceneV5)scene;
			for (ObsSource source : group.getSources()) 
			    sources.add(source.getName());
		    } 
		} 
		else {
		    // Outside group mode every matching scene contributes its plain source names.
		    for (String source : scene.getSourceNames()) 
			sources.add(source);
		}
	    }
	}
	
	String lightHex = ColorUtil.toHex(ColorScheme.ColorPalette.themeColor(9));
	String darkHex = ColorUtil.toHex(ColorScheme.ColorPalette.accentColor(9));

	// Choosing a source changes only sourceName and its selector; the scene stays as it was.
	ListPickerDialog dialog = new ListPickerDialog(400, 200, lightHex, darkHex, sources, new ListPickerDialog.ResultHandler() {
	@Override
	public void onSelected(String selectedValue) {
	    sourceName = selectedValue;
	    sourceSelector.setText(selectedValue);
	}
	});
	
	WindowUtil.positionBelow(dialog, sourceSelector);
	dialog.initOwner(MainStage.instance);
	dialog.show();
    }
    
    // Builds the inline editor row: scene picker, source picker and volume field
    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
    	
    	// The anonymous click listeners below call back into this action through this alias.
    	SetSourceVolumeAction self = this;

    	String lightHex = ColorUtil.toHex(getThemeColor());
    	String darkHex = ColorUtil.toHex(getAccentColor());

    	// The row is built once and cached. Later calls return the same pane and ignore the new
    	// size, margin and radius arguments.
    	if(self.container != null) 
    		return self.container;
    	self.container = new HBox(0.0);
    	
    	Label sceneLabel = new Label(Messages.get("ObsSetVolumeSourceAction.scene_prefix"));
    	String standardStyle = "-fx-background-color: " + lightHex + ";";
    	
    	// Only the left corners use the given radii. The percent label at the other end rounds the
    	// right corners by 10, so the row reads as one rounded bar.
    	sceneLabel.setStyle(standardStyle + "-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + "; -fx-pref-height: 36px;-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");
   	
    	self.container.getChildren().add(sceneLabel);

    	StackPane sceneListBoxHolder = new StackPane();      
    	sceneListBoxHolder.setStyle(standardStyle + "\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;"); 
  
    	self.sceneSelector = new DropdownField(new DropdownClickListener() {
    		@Override
    		public void onClick(DropdownField source) {
    			self.pickScene();
    		}
    	});
      
    	self.sceneSelector.setColors(darkHex, lightHex);
    	// Selectors show the current names, so values restored by fromJson appear in the editor.
    	self.sceneSelector.setText(self.sceneName);
    	
    	sceneListBoxHolder.getChildren().add(self.sceneSelector);
    	self.container.getChildren().add(sceneListBoxHolder);

    	Label sep1 = new Label(Messages.get("ObsSourceToggleAction.label_source"));
    	sep1.setStyle(standardStyle + "-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");
    	self.container.getChildren().add(sep1);

    	StackPane sourceListBoxHolder = new StackPane();      
    	sourceListBoxHolder.setStyle(standardStyle + "\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
    	
    	self.sourceSelector = new DropdownField(new DropdownClickListener() {
    		@Override
    		public void onClick(DropdownField source) {
    			self.pickSource();
    		}
    	});
      
    	self.sourceSelector.setColors(darkHex, lightHex);
    	self.sourceSelector.setText(self.sourceName);
    
    	sourceListBoxHolder.getChildren().add(self.sourceSelector);
    	self.container.getChildren().add(sourceListBoxHolder);

    	Label sep2 = new Label(Messages.get("OBSActions.set_volume"));
    	sep2.setStyle(standardStyle + "-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");
    	self.container.getChildren().add(sep2);

    	StackPane textFieldHolder = new StackPane();      
    	textFieldHolder.setStyle(standardStyle + "\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
    	
    	self.volumeField = new TextField();
    	// Consuming the request stops any context menu from opening on the volume field.
    	self.volumeField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, Event::consume);
      
    	self.volumeField.setStyle("-fx-background-color: " + darkHex + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-pref-width: 50px;" + "-fx-text-fill: #ffffff;-fx-font-size: 13px;");
      
    	// The listener is attached before the initial text is set, so that setText runs it. For
    	// example, 0.756 becomes "76" after rounding, and the listener then stores 0.76.
    	self.volumeField.textProperty().addListener(self.volumeListener);

    	self.volumeField.setText("" + Math.round(self.volumePercent * 100.0f));    
     
    	textFieldHolder.getChildren().add(self.volumeField);    
    	self.container.getChildren().add(textFieldHolder);
    
    	Label percentSignLabel = new Label("%");
       
    	percentSignLabel.setStyle(standardStyle + "-fx-background-radius: 0 10 10 0;-fx-pref-height: 36px;-fx-padding: 0 20 0 0;" + "-fx-text-fill: #ffffff;");
    	self.container.getChildren().add(percentSignLabel);
                
    	// Every piece gets the same top and bottom margin and no side margin, so the pieces sit
    	// flush against each other.
    	HBox.setMargin(sceneLabel, new Insets(marginTop, 0, marginBottom, 0));
    	HBox.setMargin(sep1, new Insets(marginTop, 0, marginBottom, 0));
    	HBox.setMargin(sceneListBoxHolder, new Insets(marginTop, 0, marginBottom, 0));    
    	HBox.setMargin(sourceListBoxHolder, new Insets(marginTop, 0, marginBottom, 0));
    	HBox.setMargin(textFieldHolder, new Insets(marginTop, 0, marginBottom, 0));        
    	HBox.setMargin(sep2, new Insets(marginTop, 0, marginBottom, 0));
    	HBox.setMargin(percentSignLabel, new Insets(marginTop, 0, marginBottom, 0));
    
    	return self.container;
    }/// end of buildPane()

    // Converts the entered percentage into a volume clamped to 0..1
    private ChangeListener<String> volumeListener = (observable, oldValue, newValue) -> {
	// Input "150" gives 1.5, clamped to 1.0. Input "-20" gives 0. Empty text fails to parse.
	if (!oldValue.equalsIgnoreCase(newValue)) {
	    float percentage = 0.0f;
	    try {
		percentage = Float.parseFloat(volumeField.getText());
		percentage *= 0.01f;
		percentage = Math.max(0.0f, percentage);
		percentage = Math.min(1.0f, percentage);
	    }
	    catch (NumberFormatException ex) {
		// invalid input leaves the volume at 0
	    }
	    // This runs for unparsable text too, so clearing the field sets the stored volume to 0.
	    volumePercent = percentage;
	}
    };

}/// end of class SetSourceVolumeAction
