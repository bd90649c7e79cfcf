/*
 * Action that records an on/off flag and the id of another button, and saves both to JSON and
 * restores them. buildPane builds one row of four parts. First come a label and an "On"/"Off"
 * combo box that set the flag, then a label and a text field that set buttonId. The combo box
 * handler refreshes the link, while the text field listener updates buttonId and fits the field's
 * width. getRawName joins both fields into the text shown after the display name.
 */
package app.action.customstate;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

/**
 * Control the state of another button from one button
 */
public class SetOtherButtonStateAction extends BaseAction {
	/**
	 * Same four integer codes as the single-button state action, added once at class load; the set
	 * is public and mutable.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public SetOtherButtonStateAction() {
		super();
		this.putAttribute("link_ref", "set_other_button_state");
	}

	@Override
	public final void dispose() {
		// Only the combo box is released here, and it is null when buildPane never ran.
		if (comboBox != null) {
			comboBox.getItems().clear();
			comboBox.setCellFactory(null);
			comboBox = null;
		}

		super.dispose();
	}

	@Override
	public final void execute(StringStore store) {

	}

	@Override
	public final String toJsonString() {
		return this.toJsonObject().toString();
	}

	@Override
	public final JSONObject toJsonObject() {
		JSONObject json = new JSONObject();

		json.put("KEY_TYPE", "LOGIC_SET_OTHER_BUTTON_STATE_ACTION");
		json.put("kIEn", this.isEnabled());
		json.put("KEY_STATE_TRUEFALSE", state);
		json.put("KEY_BUTTON_ID", buttonId);

		return json;
	}

	@Override
	public final void fromJson(String jsonString) {
		JSONObject json = new JSONObject(jsonString);

		// Each key is optional; a missing key keeps the current value, which is false and empty
		// text on a new instance.
		if (json.has("KEY_STATE_TRUEFALSE"))
			this.state = json.getBoolean("KEY_STATE_TRUEFALSE");

		if (json.has("KEY_BUTTON_ID"))
			this.buttonId = json.getString("KEY_BUTTON_ID");

		if (json.has("kIEn"))
			this.setEnabled(json.optBoolean("kIEn", true));
	}

	@Override
	public final String getLegacyName() {
		return "[" + this.getDisplayName() + "] " + this.getRawName();
	}

	@Override
	public final String getDisplayName() {
		// Same display name as the single-button action; only getRawName's "for button" suffix
		// tells the two apart in the legacy name.
		return "Set Button State";
	}

	@Override
	public final String getRawName() {
		String suffix = " OFF ";
		if (state)
			suffix = " ON ";
		
		// With state true and buttonId "7" this gives " ON for button 7", and getLegacyName gives
		// "[Set Button State]  ON for button 7".
		return suffix+"for button "+buttonId;
	}

	@Override
	public final Color getThemeColor() {
		return ColorPalette.themeColor(1);
	}

	@Override
	public final Color getAccentColor() {
		return ColorPalette.accentColor(1);
	}

	@Override
	public final boolean isEdit() {
		return false;
	}

	/**
	 * Defaults to off, and buttonId to empty text, until fromJson, the setters or the editor
	 * change them.
	 */
	private boolean state = false;
	private String buttonId = "";

	/** State change */
	ComboBox<String> comboBox;
	private TextField buttonIdField;

	public final boolean getState() {
		return state;
	}

	public final void setState(boolean state) {
		this.state = state;
	}

	public final String getButtonId() {
		return buttonId;
	}

	public final void setButtonId(String buttonId) {
		this.buttonId = buttonId;
	}

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		final String color = ColorUtil.toHex(ColorPalette.themeColor(1));
		final String accent = ColorUtil.toHex(ColorPalette.accentColor(1));

		// Once built, the row is reused, so later calls ignore new sizes, margins and radii.
		if (null != container)
	        return container;

		container = new HBox(0);

		// == FIRST PANE ==
		{
			Label setState = new Label(Messages.getString("LogicSetButtonState.prefix"));
			setState.setStyle("-fx-background-color: " + color + ";" + "-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + "; " + "-fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");

			container.getChildren().add(setState);

			StackPane selectStateContainer = new StackPane();
			// Square corners let this holder run into the second label; only the last holder
			// rounds its right side.
			selectStateContainer.setStyle("-fx-background-color: " + color + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");

			comboBox = new ComboBox<>();
			comboBox.setStyle("-fx-background-color: " + accent + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");

			comboBox.setCellFactory(lv -> new ListCell<>() {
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

			comboBox.setOnAction(new EventHandler<>() {
				@Override
				public void handle(ActionEvent event) {
		        	// Only an exact "On" makes the flag true; null or "Off" make it false.
		        	state = "On".equals(comboBox.getValue());
		            
		        	updateLink(link);
				}
			});

			// The handler is already attached, so this first change fires it once; it re-derives
			// the same flag and calls updateLink. ComboBox accepts a value before its items are
			// added.
			comboBox.setValue(state ? "On" : "Off");
			comboBox.getItems().add("On");
			comboBox.getItems().add("Off");

			selectStateContainer.getChildren().add(comboBox);

			container.getChildren().add(selectStateContainer);
		}

		// == SECOND PANE ==
		{
			Label optionPostfix = new Label(Messages.getString("LogicSetOtherButtonState.for_button_with_id"));
			optionPostfix.setStyle("-fx-background-color: " + color + ";" + " -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 0;" + "-fx-text-fill: #ffffff;");

			container.getChildren().add(optionPostfix);

			StackPane selectStateContainer = new StackPane();
			selectStateContainer.setStyle("-fx-background-color: " + color + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");

			this.buttonIdField = new TextField();
			this.buttonIdField.setStyle("-fx-background-color: " + accent + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-pref-width: 100px;" + "-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");

			this.buttonIdField.textProperty().addListener((obs, ov, nv) -> {
				// Copies each edit into buttonId and refits the field's width to the new text.
				if (!ov.equals(nv)) {
					buttonId = nv;
					WindowUtil.fitFieldWidth(buttonIdField);
				}
			});

			// This triggers the listener above on first build, moving from "" to buttonId. An id
			// that is empty leaves the field at its starting width until the deferred resize runs.
			this.buttonIdField.setText(buttonId);
			// Runs after this method returns, so the width is fitted again once the field sits
			// inside its container.
			Platform.runLater(() -> WindowUtil.fitFieldWidth(buttonIdField));

			selectStateContainer.getChildren().add(buttonIdField);

			container.getChildren().add(selectStateContainer);
		}

		// Children 0 to 3 are the state label, the combo box holder, the "for button" label and
		// the id field holder, and all take the caller's margins.
		HBox.setMargin(container.getChildren().get(0), new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(container.getChildren().get(1), new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(container.getChildren().get(2), new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(container.getChildren().get(3), new Insets(marginTop, 0, marginBottom, 0));

		return container;
	}
}
