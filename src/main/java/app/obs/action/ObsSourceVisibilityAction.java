/*
 * Shows, hides or toggles one named source inside one named OBS scene, going through the
 * ObsConnection singleton on every call. In scene-item mode it looks up the scene and then its
 * item by name; otherwise it looks up the source and passes the scene name along. The scene name,
 * source name and numeric action type are the only settings; they round-trip through JSON and are
 * edited in either of two panes. createPane uses dropdown fields that open picker dialogs through
 * chooseScene and chooseSource, while createTopPane uses combo boxes wired to the change handlers.
 * Both panes cache into container5, so whichever is built first is what both return.
 */
package app.obs.action;

import app.core.action.BaseAction;
import app.core.dialogs.AlertDialogs;
import app.core.model3.StringStore;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.frames.ListPickerDialog;
import app.frames.Messages;
import app.obs.ObsConnection;
import app.obs.ObsScene;
import app.plugins.obs.v5.ObsSceneV5;
import app.integrations.obs.protocol.ObsSource;
import app.mainwindow.MainStage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import org.json.JSONObject;

public class ObsSourceVisibilityAction extends BaseAction {
	
	/**
	 * Filled once at class load with five integer codes; a HashSet keeps no order, so the order of
	 * the add calls has no effect.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(2);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	/**
	 * Names are matched as plain strings at execute time; both stay empty until fromJson, a
	 * setter, a picker or a combo box sets them.
	 */
	private String sceneName = "";
	private String sourceName = "";
	
	/**
	 * Package-private so the handler classes can read them; actionBox exists only after createPane
	 * and sourceBox only after createTopPane, and dispose sets all three back to null.
	 */
	ComboBox<String> actionBox;
	ComboBox<String> sceneBox = new ComboBox<>();
	ComboBox<String> sourceBox;
	
	public ObsSourceVisibilityAction() {
		putAttribute("link_ref", "obs-set-source-visibility");
	}

	// 1 = show, 2 = hide, 3 = toggle
	private int actionType = 3;

	/**
	 * Detaches cell factories and empties each combo box before dropping it, then lets the base
	 * class finish; the null checks let dispose run when a pane was never built.
	 */
	@Override
	public void dispose() {
		
		if(sceneBox != null) {
			sceneBox.setCellFactory(null);
			sceneBox.getItems().clear();
			sceneBox = null;
		}
		
		if(sourceBox != null) {
			sourceBox.setCellFactory(null);
			sourceBox.getItems().clear();
			sourceBox = null;
		}
		
		if(actionBox != null) {
			actionBox.getItems().clear();
			actionBox = null;
		}
		
		super.dispose();
	}
	
	/**
	 * Picks the call by actionType and by the connection's mode: for example, type 2 outside
	 * scene-item mode becomes getSource(sourceName).setVisible(sceneName, false), while in
	 * scene-item mode it becomes getScene(sceneName).getItem(sourceName).hide().
	 */
	@Override
	public void execute(StringStore stringStore) {
		switch(actionType) {
		case 1:
			
			if(ObsConnection.getInstance().isSceneItemMode()) {
				ObsConnection.getInstance().getScene(sceneName).getItem(sourceName).show();
			}else ObsConnection.getInstance().getSource(sourceName).setVisible(sceneName, true);
			break;
		case 2:
			
			if(ObsConnection.getInstance().isSceneItemMode()) {
				ObsConnection.getInstance().getScene(sceneName).getItem(sourceName).hide();
			} else ObsConnection.getInstance().getSource(sourceName).setVisible(sceneName, false);
			
			break;
		case 3:
			if(ObsConnection.getInstance().isSceneItemMode()) {
				ObsConnection.getInstance().getScene(sceneName).getItem(sourceName).toggle();
			} else {
				ObsConnection.getInstance().getSource(sourceName).toggleVisible(sceneName);
			}
			break;
		}
	}
	
	/**
	 * Ignores actionType: attaching always shows the source, and onDetach always hides it, through
	 * the same two lookup paths execute uses.
	 */
	@Override
	public void onAttach() {
		if(ObsConnection.getInstance().isSceneItemMode()) {
			ObsConnection.getInstance().getScene(sceneName).getItem(sourceName).show();
		}else ObsConnection.getInstance().getSource(sourceName).setVisible(sceneName, true);
	}
	
	@Override
	public void onDetach() {
		if(ObsConnection.getInstance().isSceneItemMode()) {
			ObsConnection.getInstance().getScene(sceneName).getItem(sourceName).hide();
		} else ObsConnection.getInstance().getSource(sourceName).setVisible(sceneName, false);
	}
	
	@Override
	public String toJsonString() {
		return toJsonObject().toString();
	}

	/**
	 * Writes a fixed type tag and the four keys fromJson reads back: scene, source, action type
	 * under kV, and the enabled flag under kIEn.
	 */
	@Override
	public JSONObject toJsonObject() {
		JSONObject retObj = new JSONObject();
		
		retObj.put("KEY_TYPE", "OBS_SOURCE_SELECTION_ACTION");
		retObj.put("kIEn", isEnabled());
		retObj.put("KEY_SCENE_VALUE", sceneName);
		retObj.put("KEY_SOURCE_VALUE", sourceName);
		retObj.put("kV", actionType);
		
		return retObj;
	}

	/**
	 * A field is overwritten only when its key is present, so missing keys keep current values;
	 * getString and getInt throw on a wrongly typed value, while the enabled flag falls back to
	 * true.
	 */
	@Override
	public void fromJson(String jsonString) {
		JSONObject jsonObj = new JSONObject(jsonString);
		
		if(jsonObj.has("KEY_SCENE_VALUE")) this.sceneName  = jsonObj.getString("KEY_SCENE_VALUE");
		if(jsonObj.has("KEY_SOURCE_VALUE")) this.sourceName  = jsonObj.getString("KEY_SOURCE_VALUE");
		if(jsonObj.has("kV")) this.actionType = jsonObj.getInt("kV");
		if(jsonObj.has("kIEn")) this.setEnabled(jsonObj.optBoolean("kIEn", true));
		
	}
	
	/**
	 * For example, scene Main and source Cam give "[OBS Source Toggle] Scene: Main     Source:
	 * Cam".
	 */
	@Override
	public String getLegacyName() {
		return "["+ getDisplayName() +"] "+ getRawName();
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	@Override
	public String getDisplayName() {
		return "OBS Source Toggle";
	}

	@Override
	public String getRawName() {
		return "Scene: "+ sceneName +"     Source: "+ sourceName;
	}

	@Override
	public Color getThemeColor() {
		return ColorScheme.ColorPalette.themeColor(9);
	}

	@Override
	public Color getAccentColor() {
		return ColorScheme.ColorPalette.accentColor(9);
	}

	@Override
	public boolean isEdit() {
		return false;
	}
	
	/**
	 * Built by whichever of createPane or createTopPane runs first and returned by both
	 * afterwards; the two dropdown fields exist only once createPane has run.
	 */
	private HBox container5;
	private DropdownField sceneToggle;
	private DropdownField sourceToggle;
	
	/**
	 * resetPosition runs on every call, before the cache check, but the controls are built only
	 * once. The row reads as one strip, with only the first and last panes rounded on their outer
	 * sides.
	 */
	@Override
	public Pane createPane(Hyperlink _link) {
		resetPosition(0);

		final String themeCssColor = ColorUtil.toCss(getThemeColor());
		final String accentCssColor = ColorUtil.toCss(getAccentColor());
		
		if(container5 != null) return container5;
		
		container5 = new HBox(0);
		
		StackPane ifPane = new StackPane();
		ifPane.setStyle("-fx-background-color: "+ themeCssColor +";"
				+ "\t-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-background-radius: 10 0 0 10;"
				+ "-fx-text-fill: #ffffff;");

		actionBox = new ComboBox<String>();
		actionBox.setStyle("-fx-background-color: "+ accentCssColor +";"
				+ "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;"
				+ "-fx-font-size: 13px;");
		actionBox.setCellFactory(new Callback<ListView<String>, ListCell<String>>(){
			@Override
			public ListCell<String> call(ListView<String> p) {
				return new ActionColorCell(accentCssColor);
			}
		});
		
		// Registered before the value is set, so the setValue call below also fires it; for types
		// 1 to 3 the label parses back to the same number, leaving actionType unchanged.
		actionBox.setOnAction(new ActionChangeHandler(this));
		actionBox.getItems().add(Messages.getString("General.show"));
		actionBox.getItems().add(Messages.getString("General.hide"));
		actionBox.getItems().add(Messages.getString("General_toggle"));
		
		// Inverse of parseAction: maps the stored type to its localized label so the combo box
		// opens on the saved choice.
		String actionString = null;
		
		switch (actionType) {
		case 1:
			actionString = Messages.getString("General.show");
			break;
		case 2:
			actionString = Messages.getString("General.hide");
			break;
		case 3:
			actionString = Messages.getString("General_toggle");
			break;
		}
		actionBox.setValue(actionString);
		ifPane.getChildren().add(actionBox);
		container5.getChildren().add(ifPane);
		
		Label ifLabel = new Label(Messages.getString("ObsSourceVisibilityAction.scene_prefix"));
		ifLabel.setStyle("-fx-background-color: "+ themeCssColor +";"
				+ "-fx-background-radius: 0 0 0 0;"
				+ " -fx-pref-height: 36px;"
				+ "-fx-padding: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;");
		
		container5.getChildren().add(ifLabel);
		
		StackPane scenePane = new StackPane();
		scenePane.setStyle("-fx-background-color: "+ themeCssColor +";"
				+ "\t-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-background-radius: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;");

		// Clicking the field opens the scene picker through chooseScene; the field only shows the
		// text and does not hold the scene itself.
		sceneToggle = new DropdownField(new SceneButtonHandler(this));
		sceneToggle.setColors(accentCssColor, themeCssColor);
		sceneToggle.setText(sceneName);
		scenePane.getChildren().add(sceneToggle);
		container5.getChildren().add(scenePane);
		
		Label sourceLabel = new Label(Messages.getString("ObsSourceToggleAction.label_source"));
		sourceLabel.setStyle("-fx-background-color: "+ themeCssColor +";"
				+ "-fx-background-radius: 0 0 0 0;"
				+ " -fx-pref-height: 36px;"
				+ "-fx-padding: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;");
		container5.getChildren().add(sourceLabel);
		
		StackPane actionPane = new StackPane();
		actionPane.setStyle("-fx-background-color: "+ themeCssColor +";"
				+ "\t-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-background-radius: 0 10 10 0;"
				+ "-fx-text-fill: #ffffff;");

		sourceToggle = new DropdownField(new SourceButtonHandler(this));
		sourceToggle.setColors(accentCssColor, themeCssColor);
		sourceToggle.setText(sourceName);
		actionPane.getChildren().add(sourceToggle);
		container5.getChildren().add(actionPane);
		
		HBox.setMargin(ifPane, new Insets(0, 0, 0, 0));
		HBox.setMargin(ifLabel, new Insets(0, 0, 0, 0));
		HBox.setMargin(sourceLabel, new Insets(0, 0, 0, 0));
		HBox.setMargin(scenePane, new Insets(0, 0, 0, 0));
		HBox.setMargin(actionPane, new Insets(0, 0, 0, 0));
		
		return container5;
	}
	
	/**
	 * Alternative editor with plain combo boxes filled from the live connection instead of picker
	 * dialogs; returns the cached pane unchanged if createPane already built it.
	 */
	@Override
	public Pane createTopPane() {
		
		final String themeCssColor = ColorUtil.toCss(getThemeColor());
		final String accentCssColor = ColorUtil.toCss(getAccentColor());
		
		if(container5 != null) return container5;
		
		container5 = new HBox(0);

		Label sceneLabel = new Label(Messages.getString("ObsSourceVisibilityAction.hold_scene_prefix"));
		sceneLabel.setStyle("-fx-background-color: "+ themeCssColor +";"
				+ "-fx-background-radius: 10 0 0 10;"
				+ " -fx-pref-height: 36px;"
				+ "-fx-padding: 0 0 0 20;"
				+ "-fx-text-fill: #ffffff;");
		container5.getChildren().add(sceneLabel);
		
		StackPane scenePane = new StackPane();
		scenePane.setStyle("-fx-background-color: "+ themeCssColor +";"
				+ "\t-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-background-radius: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;");
		
		sceneBox = new ComboBox<String>();
		sceneBox.setStyle("-fx-background-color: "+ accentCssColor +";"
				+ "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;"
				+ "-fx-font-size: 13px;");
		sceneBox.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
			@Override
			public ListCell<String> call(ListView<String> p) {
				return new SceneColorCell(accentCssColor);
			}
		});
		// The handler is set before the saved scene goes in, while sourceBox is still null, so
		// this setValue does not clear the loaded source name.
		sceneBox.setOnAction(new SceneChangeHandler(this));
		
		sceneBox.setValue(sceneName);
		sceneBox.getItems().addAll(ObsConnection.getInstance().getSceneNames());
		
		scenePane.getChildren().add(sceneBox);
		container5.getChildren().add(scenePane);
		
		Label sourceLabel = new Label(Messages.getString("ObsSourceToggleAction.label_source"));
		sourceLabel.setStyle("-fx-background-color: "+ themeCssColor +";"
				+ "-fx-background-radius: 0 0 0 0;"
				+ " -fx-pref-height: 36px;"
				+ "-fx-padding: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;");
		container5.getChildren().add(sourceLabel);
		
		StackPane sourcePane = new StackPane();
		sourcePane.setStyle("-fx-background-color: "+ themeCssColor +";"
				+ "\t-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-background-radius: 0 10 10 0;"
				+ "-fx-text-fill: #ffffff;");
		
		sourceBox = new ComboBox<String>();
		sourceBox.setStyle("-fx-background-color: "+ accentCssColor +";"
				+ "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;"
				+ "-fx-font-size: 13px;");
		sourceBox.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
			@Override
			public ListCell<String> call(ListView<String> p) {
				return new SourceColorCell(accentCssColor);
			}
		});
		
		// Items are filled before the saved source is selected; that setValue fires
		// SourceChangeHandler, which writes the same name back and updates the link.
		sourceBox.setOnAction(new SourceChangeHandler(this));
		
		refreshSourceItems();
		sourceBox.setValue(sourceName);
		
		sourcePane.getChildren().add(sourceBox);
		container5.getChildren().add(sourcePane);
		
		return container5;
	}

	/**
	 * Rebuilds the source list for the current scene; scene names match ignoring case, and in
	 * scene-item mode only ObsSceneV5 scenes contribute sources.
	 */
	protected final void refreshSourceItems() {
		sourceBox.getItems().clear();
		// Every scene whose name matches ignoring case adds its sources, so two scenes differing
		// only in case both contribute.
		for(ObsScene ls : ObsConnection.getInstance().getScenes()) {
			if(ls.getSceneName().equalsIgnoreCase(sceneName)) {
				// in scene-item mode the sources come from the scene group
				if(ObsConnection.getInstance().isSceneItemMode()) {
					// Other scene types add nothing in this mode, leaving the list empty.
					if(ls instanceof ObsSceneV5) {
						ObsSceneV5 sg = (ObsSceneV5) ls;
						for(ObsSource s : sg.getSources()) {
							sourceBox.getItems().add(s.getName());
						} 
					}
				} else {
					for(String ss : ls.getSourceNames()) {
						sourceBox.getItems().add(ss);
					}
				}
				
				
			}
		}
	}
	
	/**
	 * Compares case-insensitively against the localized labels; an unknown or null label falls
	 * back to 1, so the hide label gives 2 and any other text gives 1.
	 */
	public static int parseAction(String lbl){
		if(Messages.getString("General.show").equalsIgnoreCase(lbl)){
			return 1;
		}else if(Messages.getString("General.hide").equalsIgnoreCase(lbl)){
			return 2;
		}else if(Messages.getString("General_toggle").equalsIgnoreCase(lbl)){
			return 3;
		} else return 1;
	}
	
	/**
	 * Opens the picker only when the connection reports at least one scene; otherwise it shows a
	 * not-connected message and changes nothing.
	 */
	final void chooseScene(){
		if(ObsConnection.getInstance().getSceneNames().size() > 0){
			String themeCssColor = ColorUtil.toCss(ColorScheme.ColorPalette.themeColor(9));
			String accentCssColor = ColorUtil.toCss(ColorScheme.ColorPalette.accentColor(9));
			
			int th = 200;
			int tw = 400;
			
			// On a pick the source is reset in the fields and in any combo box, since the old
			// source may not belong to the new scene.
			ListPickerDialog lp = new ListPickerDialog(tw, th, themeCssColor, accentCssColor, ObsConnection.getInstance().getSceneNames(), result -> {
				sceneName = result;
				sceneToggle.setText(result);
				sourceName = "";
				if(sourceBox != null) sourceBox.setValue("");
				if(sourceToggle != null) sourceToggle.setText("");
			});
			// Placed beside the scene field and owned by the main window; sceneToggle must already
			// exist, which createPane ensures.
			WindowUtil.placeNear(lp, sceneToggle);
			lp.initOwner(MainStage.instance);
			lp.show();
		} else AlertDialogs.showMessage(Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"));
	}
	
	/**
	 * Gathers sources with the same matching as refreshSourceItems but into a local list, so it
	 * needs no sourceBox; a scene name matching none opens an empty picker.
	 */
	protected final void chooseSource(){
		if(ObsConnection.getInstance().getSceneNames().size() > 0){
			List<String> sourcesInScene = new ArrayList<>();
			for(ObsScene ls : ObsConnection.getInstance().getScenes()) {
				if(ls.getSceneName().equalsIgnoreCase(sceneName)) {
					if(ObsConnection.getInstance().isSceneItemMode()) {
						if(ls instanceof ObsSceneV5) {
							ObsSceneV5 sg = (ObsSceneV5) ls;
							for(ObsSource s : sg.getSources()) {
								sourcesInScene.add(s.getName());
							}
						}
					} else {
						for(String ss : ls.getSourceNames()) {
							sourcesInScene.add(ss);
						}
					}
					
					
				}
			}
			
			String themeCssColor = ColorUtil.toCss(ColorScheme.ColorPalette.themeColor(9));
			String accentCssColor = ColorUtil.toCss(ColorScheme.ColorPalette.accentColor(9));
			
			int th = 200;
			int tw = 400;
			
			ListPickerDialog lp = new ListPickerDialog(tw, th, themeCssColor, accentCssColor, sourcesInScene, result -> {
				sourceName = result;
				sourceToggle.setText(result);
			});
			WindowUtil.placeNear(lp, sourceToggle);
			lp.initOwner(MainStage.instance);
			lp.show();
		} else AlertDialogs.showMessage(Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"));
	}
}
