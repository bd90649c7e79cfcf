/*
 * Keeps a scene name and activates it through ObsConnection with selectScene(...).apply() when
 * run. createPane caches one pane, whose DropdownField opens a ListPickerDialog over
 * getSceneSelectorNames. The picker callback sets sceneName, turning null into "", and the field's
 * text. If sceneName matches ObsConnection.CURRENT_SCENE_MARKER, execute instead activates a scene
 * name read from a resolver state. The name is saved as KEY_SCENE_VALUE with the enabled flag.
 */
package app.obs.action;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.ListPickerDialog;
import app.mainwindow.MainStage;
import app.obs.ObsConnection;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsSetSceneAction extends BaseAction {
	private ComboBox<String> dropdown;
	/**
	 * Assigned by createPane; the picker callback writes the chosen text into it.
	 */
	private DropdownField selector;
	/**
	 * Kept non-null by its "" default and the callback's null check, which matters because execute
	 * calls equalsIgnoreCase on it.
	 */
	private String sceneName = "";
     public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }
	public ObsSetSceneAction() {
		super();
		this.putAttribute("link_ref", "obs-activate-scene");

	}
    
	// we use "getAccentColor" and "getThemeColor" (with the 9) to generate the style elements

	//our name elements
	@Override
	public String getLegacyName() {
		// With sceneName "Intro" this gives "[OBS Set Scene] Intro".
		return "[" + getDisplayName() + "] " + getRawName();
	}

	@Override
	public String getDisplayName() {
		return "OBS Set Scene";
	}

	@Override
	public String getRawName() {
		return sceneName;
	}

	//and the colors
	@Override
	public Color getThemeColor() {
		return ColorScheme.ColorPalette.getThemeColor(9);
	}

	@Override
	public Color getAccentColor() {
		return ColorScheme.ColorPalette.getAccentColor(9);
	}

	@Override
	public boolean isEdit() {
		return false;
	}



	//A: opens the scene picker dialog
	final void openSceneDialog() {
		// There is no size check here, so the picker opens with whatever getSceneSelectorNames
		// returns, even an empty list.
		String theme = ColorUtil.toHexString(getThemeColor());
		String accent = ColorUtil.toHexString(getAccentColor());

		//  Get scene list
		ArrayList<String> sceneNames = ObsConnection.getInstance().getSceneSelectorNames();

		//  Show picker dialog (uses callback approach)
		ListPickerDialog  dialog = new ListPickerDialog(400, 200, theme, accent, sceneNames,
				(String selected) -> {
					// A null selection is stored as "" so sceneName stays non-null, but the field
					// still receives the raw value.
					sceneName = selected == null ? "" : selected;
					selector.setText(selected);
				});

		WindowUtil.bindDialog(dialog, selector);

		// The owner is set before show, as JavaFX requires for a window's owner.
		dialog.initOwner(MainStage.instance);
		dialog.show();
	}


	

	@Override
	public Pane createPane(Hyperlink link) {
		// Runs on every call, even when the cached container is returned below.
		resetPosition(0);
		String theme = ColorUtil.toHexString(getThemeColor()),
		accent = ColorUtil.toHexString(getAccentColor());

		// Later calls get the first pane, and the Hyperlink passed in is not used here.
		if (container != null) {
			return container;
		}

		container = new HBox(0);
		Label label = new Label(getDisplayName());
		String radii;

		radii = "0 0 0 0";

		String labelStyle =
				"-fx-background-color: " + theme + ";" +
						"-fx-background-radius: " + radii + "; " +
						"-fx-pref-height: 36px;" +
						"-fx-padding: 0 0 0 20;" +
						"-fx-text-fill: #ffffff;";
		label.setStyle(labelStyle);
		container.getChildren().add(label);

		StackPane inputWrapper = new StackPane();
		String dropdownWrapperStyle =
				"-fx-background-color: " + theme + ";" +
						"\t-fx-pref-height: 36px;" +
						"-fx-padding: 0 10 0 10;" +
						"-fx-background-radius: 0 10 10 0;" +
						"-fx-text-fill: #ffffff;";
		inputWrapper.setStyle(dropdownWrapperStyle);


		//A3: build the pane with dialog support
		this.selector = new DropdownField(field -> this.openSceneDialog());
		selector.setColors(
				accent,
				theme
		);

		// Shows a name that fromJson restored before the pane was built.
		selector.setText(this.sceneName);
		
		inputWrapper.getChildren().add(selector);

		container.getChildren().add(inputWrapper);

		// Zero margins keep the label and the field flush inside the row.
		HBox.setMargin(label, new Insets(0, 0, 0, 0));
		HBox.setMargin(inputWrapper, new Insets(0, 0, 0, 0));

		return container;
	}

	

	@Override
	public String toJsonString() {
		return toJsonObject().toString();
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject root = new JSONObject();
		root.put("KEY_TYPE", "OBS_SCENE_SELECTION_ACTION");
		// The enabled flag goes under kIEn, the same key fromJson reads.
		root.put("kIEn", isEnabled());
		root.put("KEY_SCENE_VALUE", sceneName);
       return root;
	}


	@Override
	public void fromJson(String json) {
       JSONObject root = new JSONObject(json);
		// Each key is read only when present, so a partial JSON keeps the current values.
		if (root.has("KEY_SCENE_VALUE")) {
			sceneName = root.getString("KEY_SCENE_VALUE");
		}
		if (root.has("kIEn")) {
			setEnabled(root.optBoolean("kIEn", true));
		}
	}

	//B: when the marker value is selected, the scene name is looked up in the
	//  previous-scene state at execution time and then activated like a normal scene
	@Override
	public void execute(StringStore vars) {

		// Compared ignoring case, so any casing of the marker takes this branch.
		if (this.sceneName.equalsIgnoreCase(ObsConnection.CURRENT_SCENE_MARKER)) {

			// Uses the singleton resolver's one-argument resolve rather than the vars passed to
			// execute.
			String id = VariableResolver.getInstance()
					.resolve("STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED");

			ObsConnection.getInstance()
					.selectScene(id)
					.apply();

		}else {
			// Any other stored name, including "", is sent unchanged.
			ObsConnection.getInstance()
					.selectScene(this.sceneName)
					.apply();
		}
	}


	@Override
	public void dispose() {
		// JavaFX cleanup (if pane created)
		if (dropdown != null) {
			// Items and the cell factory are cleared before the reference is dropped, then the
			// base class does its own cleanup.
			dropdown.getItems().clear();
			dropdown.setCellFactory(null);
			dropdown = null;
		}
		super.dispose();
	}

}
