/*
 * Keeps one scene name and, when run, sends it through the ObsConnection singleton with
 * selectScene(...).applyNow(). The editor pane is built once and cached in container, and its
 * DropdownField opens a list picker over the connection's current scene list. The picker callback
 * writes both sceneName and the field's text. sceneName is saved as KEY_SCENE_VALUE next to the
 * enabled flag, and fromJson restores it so that a pane built later starts with that text.
 */
package app.obs.action;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.core.dialogs.AlertDialogs;
import app.frames.ListPickerDialog;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.obs.ObsConnection;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsSetPreviewSceneAction extends BaseAction {

    	private ComboBox<String> dropdown;
    	/**
    	 * Assigned by buildPane; the picker callback calls setText on it, so the dialog is meant
    	 * to be opened from a built pane.
    	 */
    	private DropdownField selector;
	/**
	 * Empty until the picker or fromJson sets it; getRawName, toJsonObject and execute all read
	 * this value.
	 */
	private String sceneName = "";
	 /**
	  * Filled once, at class load, by the static block below.
	  */
	 public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }
    public ObsSetPreviewSceneAction() {
            super();

            putAttribute("link_ref", "set-preview-scene");
      }
	
	// we use "getAccentColor" and "getThemeColor" (with the 9) to generate the style elements

	//our name elements
	@Override
	public String getLegacyName() {
		// With sceneName "Intro" this gives "[OBS Preview Scene] Intro"; with the empty default
		// the text ends in a trailing space.
		return "[" + getDisplayName() + "] " + getRawName();
	}

	@Override
	public String getDisplayName() {
		return "OBS Preview Scene";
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
		return true;
	}


	//A: opens the scene picker dialog, or shows an error when no scenes are available
	protected final void openSceneDialog() {
		// Only a non-empty list opens the picker; an empty list goes to the error branch.
		if (ObsConnection.getInstance().getSceneList().size() > 0) {
			String theme = ColorUtil.toHexString(getThemeColor());
			String accent = ColorUtil.toHexString(getAccentColor());

			// Get scene list
			ArrayList<String> sceneList = ObsConnection.getInstance().getSceneList();

			// Show picker dialog (callback)
			ListPickerDialog dialog = new ListPickerDialog(400, 200, theme, accent, sceneList,
					(String selected) -> {
						// Unlike ObsSetSceneAction's callback, a null selection is stored here as
						// it is.
						sceneName = selected;
						selector.setText(selected);
					});

			WindowUtil.bindDialog(dialog, selector);

			// Show dialog
			dialog.initOwner(MainStage.instance);
			dialog.show();
		} else {
			// Reached when the connection reports no scenes, so no dialog is created.
			AlertDialogs.showError(Messages.getMessage("Obs.error_option_dropdown_listboxes_not_connected"));
		}
	}




	@Override
    	public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		String theme = ColorUtil.toHexString(getThemeColor()),
				accent = ColorUtil.toHexString(getAccentColor());

		// Returns the first pane built for this action, so later calls ignore their width, margin
		// and radius arguments.
		if (container != null) {
			return container;
		}

		container = new HBox(0);
		Label label = new Label(getDisplayName());
		String radii;

		// With radiusTopLeft 10 and radiusBottomLeft 10 this gives "10 0 0 10", which rounds only
		// the label's left corners; the wrapper's "0 10 10 0" rounds the right side, so the row
		// reads as one rounded bar.
		radii = radiusTopLeft + " 0 0 " + radiusBottomLeft;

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

		// Shows a name that fromJson restored before the pane existed.
		selector.setText(this.sceneName);

		inputWrapper.getChildren().add(selector);

		container.getChildren().add(inputWrapper);

		// Both children get the same top and bottom margins, so the label and the field stay
		// aligned.
		HBox.setMargin(label, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(inputWrapper, new Insets(marginTop, 0, marginBottom, 0));

		return container;
	}


	@Override
	public String toJsonString() {
		return toJsonObject().toString();
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject root = new JSONObject();
		root.put("KEY_TYPE", "OBS_SET_PREVIEW_SCENE_ACTION");
		// The enabled flag goes under kIEn, the same key fromJson reads.
		root.put("kIEn", isEnabled());
		root.put("KEY_SCENE_VALUE", sceneName);
		return root;
	}


	@Override
	public void fromJson(String json) {
      JSONObject root = new JSONObject(json);
		// Each key is read only when present, so a partial JSON leaves the current value in place.
		if (root.has("KEY_SCENE_VALUE")) {
			sceneName = root.getString("KEY_SCENE_VALUE");
		}
		if (root.has("kIEn")) {
			// Falls back to true if the stored value can't be read as a boolean.
			setEnabled(root.optBoolean("kIEn", true));
		}
	}

	@Override
	public void execute(StringStore vars) {
					// Sent with applyNow; the stored name goes out even when it is empty, and vars
					// is not used.
					ObsConnection.getInstance()
							.selectScene(this.sceneName)
							.applyNow();

		}
		
   @Override
   public void dispose() {
      // JavaFX cleanup (if pane created)
      if (dropdown != null) {
         // Items and the cell factory are cleared before the reference is dropped, then the base
         // class does its own cleanup.
         dropdown.getItems().clear();
         dropdown.setCellFactory(null);
         dropdown = null;
      }
      super.dispose();
   }
}
