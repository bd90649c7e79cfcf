/*
 * Keeps a profile name and, when run, asks ObsConnection to select it with
 * selectProfile(...).apply(). createPane builds a label and a ComboBox once and caches them in
 * container; picking an item stores it through setProfileName and refreshes the given link. The
 * profile list is filled later via Platform.runLater, so at first the combo shows only the stored
 * value. The name is saved under KEY_PROFILE with the enabled flag, and shouldHideLink defers to
 * the base class only when a real profile name is set.
 */
package app.obs.action;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.obs.ObsConnection;

import java.awt.Color;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsSetProfileAction extends BaseAction {

	/**
	 * Created by createPane and released by dispose.
	 */
	ComboBox<String> dropdown;
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	/**
	 * Empty until it is picked in the combo, set through setProfileName or restored by fromJson.
	 */
	String profileName = "";

	public ObsSetProfileAction() {
		super();

		this.putAttribute("link_ref", "obs-set-profile");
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

	@Override
	public void execute(StringStore vars) {
		// vars is not used; the stored name is passed even when it is empty.
		ObsConnection.getInstance().selectProfile(profileName).apply();
	}

	@Override
	public String getLegacyName() {
		// With profileName "Streaming" this gives "[OBS Set Profile] Streaming".
		return "[" + getDisplayName() + "] " + getRawName();
	}

	@Override
	public String getDisplayName() {
		return "OBS Set Profile";
	}

	@Override
	public Color getThemeColor() {
		return ColorScheme.ColorPalette.getThemeColor(9);
	}

	@Override
	public Color getAccentColor() {
		return ColorScheme.ColorPalette.getAccentColor(9);
	}
  
    @Override
	public String getRawName() {
		return profileName;
	}
 

	@Override
	public boolean isEdit() {
		return false;
	}

    /**
     * Called by the combo's action handler with the selected value, which may be null when nothing
     * is selected.
     */
    public void setProfileName(String p) {
		profileName = p;
    }

	@Override
	public boolean shouldHideLink() {
		// an empty profile or the "no profiles" placeholder never hides the link
		if (profileName != null && !profileName.trim().isEmpty()) {
			// Compared case-insensitively with the localized message, so whether it matches
			// depends on the current language's text.
			if (profileName.equalsIgnoreCase(Messages.getMessage("ObsSetProfileAction.error_no_profiles_obs"))) {
				return false;
			}
			// Only a real, non-placeholder name leaves the decision to BaseAction.
			return super.shouldHideLink();
		} else {
			return false;
		}
	}

	@Override
	public Pane createPane(Hyperlink link) {
		// Runs on every call, even when the cached container is returned below.
		resetPosition(0);
		String theme = ColorUtil.toHexString(getThemeColor()),
				accent = ColorUtil.toHexString(getAccentColor());

		if (container != null) {
			return container;
		}

		container = new HBox(0);
		Label label = new Label(getDisplayName());
		String radii;

		// All corners of the label stay square; only the wrapper's right side is rounded.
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

		dropdown = new ComboBox<>();

		String comboStyle =
				"-fx-background-color: " + accent + ";" +
						"-fx-background-radius: 10 10 10 10;" +
						"-fx-border-width: 0px;" +
						"-fx-text-fill: #ffffff;" +
						"-fx-font-size: 13px;";
		dropdown.setStyle(comboStyle);

		// Styles are cleared on empty cells because ListCells are reused, and a reused cell would
		// otherwise keep the accent background.
		dropdown.setCellFactory(param -> new ListCell<>() {
			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if (empty || item == null) {
					setText(null);
					setStyle(null);
				} else {
					setText(item);
					setStyle("-fx-background-color: " + accent + ";");
				}
			}
		});

		dropdown.setOnAction(new EventHandler<>() {
			@Override
			public void handle(ActionEvent event) {
				// Stores the pick first, so updateLink sees the new name.
				setProfileName(dropdown.getValue());
				updateLink(link);
			}
		});

		// Set after the handler is attached, so this value change also runs setProfileName and
		// updateLink.
		dropdown.setValue(profileName);

		// The items are loaded on a later FX pulse after createPane has returned, and getProfiles
		// is called on the FX thread.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				dropdown.getItems().addAll(ObsConnection.getInstance().getProfiles());

				// When no profiles come back and no name is stored, the not-connected message is
				// shown as the value; a name that is already stored stays displayed.
				if (dropdown.getItems().size() <= 0) {
					if (WindowUtil.isBlank(profileName)) {
						dropdown.setValue(Messages.getMessage("Obs.error_option_dropdown_listboxes_not_connected"));
					}
				}
			}
		});

		inputWrapper.getChildren().add(dropdown);

		container.getChildren().add(inputWrapper);

		// Zero margins keep the label and the wrapper flush inside the row.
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
		root.put("KEY_TYPE", "OBS_PROFILE_SELECTION_ACTION");
		root.put("kIEn", isEnabled());
		// fromJson reads the profile back under the same KEY_PROFILE key.
		root.put("KEY_PROFILE", profileName);
       return root;
	}

	@Override
	public void fromJson(String json) {
       JSONObject root = new JSONObject(json);
		// Each key is read only when present, so missing keys keep the current values.
		if (root.has("KEY_PROFILE")) {
			profileName = root.getString("KEY_PROFILE");
		}
		if (root.has("kIEn")) {
			setEnabled(root.optBoolean("kIEn", true));
		}
	}

}
