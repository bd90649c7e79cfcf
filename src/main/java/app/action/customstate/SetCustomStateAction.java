/*
 * Action that writes a text value into a chosen state, named by connectorId, when it runs. execute
 * resolves value through VariableResolver when the license check isPro passes. It then stores the
 * result in the passed StringStore for ids containing "$local{", or hands it to StateManager for
 * other ids, and otherwise logs an error. onSizeChanged writes a size to StateManager under the
 * same license check. The editor offers a connector picker, a ValueSelector popup behind a
 * DropdownField, and a text input, and both edit the fields that toJsonObject saves and fromJson
 * restores.
 */
package app.action.customstate;

import app.core.action.BaseAction;
import app.core.connection.LicenseManager;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.state.StateManager;
import app.core.tagedit.DropdownField;
import app.core.tagedit.InsertTextField;
import app.core.tagedit.TagEditor;
import app.core.theme.ColorScheme.ColorPalette;
import app.core.utilities.Pref;
import app.events2.ColorUtil;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.values.ui.StateRegistry;
import app.state.model.StateEntry;
import app.ui.popups.ValueSelector;

import java.awt.Color;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class SetCustomStateAction extends BaseAction {
	/**
	 * Five integer codes, one more than the button state actions, added once at class load; the
	 * set is public and mutable.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
		IS_ALLOWED_IN.add(6);
	}

	public SetCustomStateAction() {
		super();
		this.putAttribute("link_ref", "set_value_to");
	}

	/**
	 * Id of the target state; ids containing "$local{" go to the per-run StringStore and others to
	 * StateManager. Empty text means no target has been chosen yet.
	 */
	private String connectorId = "";

	/**
	 * Kept unresolved and only passed through VariableResolver in execute, so JSON stores the text
	 * as typed.
	 */
	private String value = "";

	/**
	 * Display name for connectorId, shown on the picker and in getRawName; filled by the picker,
	 * fromJson or loadConnectorName.
	 */
	private String connectorName = "";

	@Override
	public final void dispose() {
		// The listener is removed using the same instance kept in textListener, so later text
		// changes cannot reach onTextChanged after textInput is dropped.
		if (this.textInput != null) {
			this.textInput.getTextField().textProperty().removeListener(textListener);
			this.textInput = null;
		}
		
		if(stateCombo != null) {
			stateCombo.getItems().clear();
			stateCombo.setCellFactory(null);
			stateCombo = null;
		}
		
		super.dispose();
	}
	
	@Override
	public final boolean isEdit() {
		return false;
	}

	@Override
	public final boolean isSimpleControl() {
		return true;
	}

	@Override
	public final void onSizeChanged(double size) {
	    if (LicenseManager.getInstance().isPro()) {
	        // The cast truncates toward zero, so a size of 42.9 is written as "42".
	        StateManager.getInstance().writeValue(
				connectorId,
				(int)size+"",
	    		false
	        );
	    } else {
	        Logger.getInstance().logError(
				"State System",
				"Values cannot be used when using the free base version of Touch Portal. To be able to use the Values, get the Pro upgrade. If Pro Upgrade activated, press the refresh button on your mobile device."
			);
	    }
	}

	@Override
	public final String getSubtitle() {
		// An id "vol" gives "VALUE_CONNECTOR_VOL".
		return "VALUE_CONNECTOR_" + connectorId.toUpperCase();
	}

	@Override
	public final void execute(StringStore basePoint) {
        if (LicenseManager.getInstance().isPro()) {
        	if (connectorId.contains("$local{")) {
        		// A null store is replaced so that resolve and storeValue both have a store to
        		// work on.
        		if (basePoint == null) {
        			basePoint = new StringStore();
				}

				// The id itself, "$local{" part included, is the key under which the resolved text
				// is stored.
				basePoint.storeValue(connectorId, VariableResolver.resolve(value, basePoint));
			} else {
		        // Non-local ids go to StateManager with the resolved text; resolve receives
		        // basePoint as it was passed in.
		        StateManager.getInstance().writeValue(
					connectorId,
					VariableResolver.resolve(value, basePoint),
					false
		        );
			}
        } else {
            Logger.getInstance().logError(
				"State System",
				"Values cannot be used when using the free base version of Touch Portal. To be able to use the Values, get the Pro upgrade. If Pro Upgrade activated, press the refresh button on your mobile device."
			);
        }
	}

	@Override
	public final String toJsonString() {
		return this.toJsonObject().toString();
	}

	@Override
	public final JSONObject toJsonObject() {
		JSONObject json = new JSONObject();

		json.put("KEY_TYPE", "SET_CUSTOM_STATE_ACTION");
		json.put("kIEn", this.isEnabled());
		json.put("kSI", connectorId);
		json.put("kPN", connectorName);
		json.put("kSV", value);

		return json;
	}

	@Override
	public final void fromJson(String jsonString) {
		JSONObject json = new JSONObject(jsonString);

		// Each key is optional; a missing key keeps the current value, which is empty text for all
		// three strings on a new instance.
		if (json.has("kSI"))
			this.connectorId = json.getString("kSI");

		if (json.has("kSV"))
			this.value = json.getString("kSV");

		if (json.has("kPN"))
			this.connectorName = json.getString("kPN");

		if (json.has("kIEn"))
			this.setEnabled(json.optBoolean("kIEn", true));
	}

	@Override
	public final String getLegacyName() {
		return "[" + this.getDisplayName() + "] " + this.getRawName();
	}

	@Override
	public final String getDisplayName() {
		return "Set Custom State";
	}

	@Override
	public final String getRawName() {
		// For name "Volume", id "vol" and value "50" this gives "Volume (vol) -> 50".
		return connectorName + " (" + connectorId + ") -> " + value;
	}

	@Override
	public final Color getThemeColor() {
		return ColorPalette.themeColor(1);
	}

	@Override
	public final Color getAccentColor() {
		return ColorPalette.accentColor(1);
	}

	public final String getConnectorId() {
		return connectorId;
	}

	public final void setConnectorId(String connectorId) {
		this.connectorId = connectorId;
	}

	public final void setConnectorName(String connector) {
		this.connectorName = connector;
	}

	@Override
	public final Pane createConnectorPane() {
		final String color = ColorUtil.toHex(ColorPalette.themeColor(1));
		final String accent = ColorUtil.toHex(ColorPalette.accentColor(1));

		// container is shared with buildPane, so once either builder has run, this returns that
		// existing row, whichever layout it has.
		if (null != this.container)
			return this.container;

		container = new HBox(0);

		Label description = new Label(Messages.getString("LogicSetCustomStateAction.id_connector_prefix"));
		description.setStyle("-fx-background-color: " + color + ";" + "-fx-background-radius: 10 0 0 10; " + "-fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");

		container.getChildren().add(description);

		StackPane selectConnectorContainer = new StackPane();
		selectConnectorContainer.setStyle("-fx-background-color: " + color + ";" + "-fx-background-radius: 0 10 10 0;" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");

		// The field's callback argument is ignored; any activation just opens the picker.
		this.statePicker = new DropdownField((value) -> {
			openStatePicker();
		});
		this.statePicker.setColors(accent, color);
		this.statePicker.setText(connectorName);
		this.statePicker.updateWidth();

		selectConnectorContainer.getChildren().add(this.statePicker);
		container.getChildren().add(selectConnectorContainer);

		// Index 0 is the label and index 1 the picker holder, and each gets a 2 px margin above
		// and below.
		HBox.setMargin(container.getChildren().get(0), new Insets(2, 0, 2, 0));
		HBox.setMargin(container.getChildren().get(1), new Insets(2, 0, 2, 0));

		return container;
	}

	private void openStatePicker() {
		final String color = ColorUtil.toHex(ColorPalette.themeColor(1));
		final String accent = ColorUtil.toHex(ColorPalette.accentColor(1));

		// On selection the chosen state's id and pretty name replace connectorId and connectorName
		// together, the picker shows the new name, and updateLink refreshes the link. statePicker
		// here is the one from the latest pane build, since both builders assign it.
		final ValueSelector selector = new ValueSelector(400, 400, color, accent, true, (entry) -> {
			String name = entry.getState().getPrettyName();
			connectorId = entry.getState().getId();
			connectorName = name;
			statePicker.setText(name);
			
			updateLink(link);
		});
		WindowUtil.attachPopup(selector, statePicker);

		selector.initOwner(MainStage.instance);
		selector.show();
	}

	/*
	 * False while no connector id is set or the license check fails
	 */
	@Override
	public final boolean shouldHideLink() {
		// trim makes a whitespace-only id such as "  " count as unset.
		if (this.connectorId == null || this.connectorId.trim().isEmpty())
			return false;

		// This uses isLicensed, a separate check from the isPro gate in execute and onSizeChanged.
		if (!LicenseManager.getInstance().isLicensed())
			return false;
		else
			return super.shouldHideLink();
	}

	private DropdownField statePicker = null;

	/**
	 * Looks the name up in StateRegistry by connectorId; when no entry matches, the previous name
	 * is kept.
	 */
	public final void loadConnectorName() {
		StateEntry entry = StateRegistry.getInstance().findValue(connectorId);
		if (entry != null)
			connectorName = entry.getPrettyName();
	}

	private InsertTextField textInput;

	/**
	 * Kept as a field so dispose can remove exactly this listener instance.
	 */
	private ChangeListener<String> textListener = (ov, oldVal, newVal) -> onTextChanged(ov, oldVal, newVal);

	private ComboBox<String> stateCombo = new ComboBox<>();

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		final String color = ColorUtil.toHex(ColorPalette.themeColor(1));
		final String accent = ColorUtil.toHex(ColorPalette.accentColor(1));

		// Shares the cache with createConnectorPane, so a row built there is returned here
		// unchanged and the margins and radii passed in are not applied.
		if (null != container)
			return container;

		container = new HBox(0);

		Label description = new Label(Messages.getString("LogicSetCustomStateAction.id_prefix"));
		description.setStyle("-fx-background-color: " + color + ";" + "-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + "; " + "-fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");

		container.getChildren().add(description);

		StackPane selectConnectorContainer = new StackPane();
		selectConnectorContainer.setStyle("-fx-background-color: " + color + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");

		this.statePicker = new DropdownField((value) -> {
			openStatePicker();
		});
		this.statePicker.setColors(accent, color);
		this.statePicker.setText(connectorName);

		// The width is fitted after this method returns, once the picker sits inside its
		// container.
		Platform.runLater(() -> statePicker.updateWidth());

		selectConnectorContainer.getChildren().add(this.statePicker);

		container.getChildren().add(selectConnectorContainer);

		Label optionPostfix = new Label(Messages.getString("LogicSetCustomStateAction.value_prefix"));
		optionPostfix.setStyle("-fx-background-color: " + color + ";" + "-fx-pref-height: 36px;" + "-fx-padding: 0 20 0 0;" + "-fx-text-fill: #ffffff;");

		container.getChildren().add(optionPostfix);

		StackPane selectStateContainer = new StackPane();
		selectStateContainer.setStyle("-fx-background-color: " + color + ";" + "-fx-pref-height: 36px;" + "-fx-background-radius: 0 10 10 0;" + "-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");

		// The tag editor's callback only stores value. The plain text field path goes through
		// onTextChanged, which also resizes the field and refreshes the link.
		if (Pref.getInstance().useTagEditor()) {
			TagEditor tagEditor = new TagEditor((data) -> {
				this.value = data;
			});
			tagEditor.applyColors(accent, color);
			tagEditor.setText(value);

			selectStateContainer.getChildren().add(tagEditor);
		} else {
			this.textInput = new InsertTextField();
			this.textInput.setColors(accent, color);
			// The listener is registered before the initial setText, so loading a saved value can
			// reach onTextChanged if it changes the field's text.
			this.textInput.getTextField().textProperty().addListener(this.textListener);

			this.textInput.setText(this.value);

			Platform.runLater(() -> this.textInput.resizeField());

			selectStateContainer.getChildren().add(textInput);
		}

		container.getChildren().add(selectStateContainer);

		// Children 0 to 3 are the id label, the picker holder, the value label and the value
		// holder, and all take the caller's margins.
		HBox.setMargin(container.getChildren().get(0), new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(container.getChildren().get(1), new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(container.getChildren().get(2), new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(container.getChildren().get(3), new Insets(marginTop, 0, marginBottom, 0));


		return container;
	}

	private void onTextChanged(ObservableValue<? extends String> ov, String oldVal, String newVal) {
		// Keeps value in step with the field, fits the field to the new text, and refreshes the
		// link.
		if (!oldVal.equals(newVal)) {
			this.value = newVal;
			this.textInput.resizeField();

			updateLink(link);
		}
	}

}
