/*
 * Acts as an event action that matches when an ObsSceneItemState reports that a given filter on a
 * given source has become visible or hidden. The source name, filter name and wanted visibility
 * live in plain fields; toJsonObject and fromJson persist them, and matches() compares them with
 * the reported state name and state. buildPane lays out a row with a source dropdown, a filter
 * combo box and an On/Off combo box, passing this instance to FilterChangeHandler,
 * VisibilityChangeHandler and RefreshSourcesTask. Picking a source through openSourcePicker clears
 * the filter and queues a refresh on the JavaFX thread, so buildPane must run before the picker is
 * opened.
 */
package app.obs.event;

import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.state.ObsSceneItemState;
import app.core.state.StateType;
import app.core.theme.ColorScheme.ColorPalette;
import app.core.tagedit.DropdownClickListener;
import app.core.tagedit.DropdownField;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.frames.ListPickerDialog;
import app.obs.ObsConnection;
import app.mainwindow.MainStage;

import java.awt.Color;
import java.util.ArrayList;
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

public class ObsSceneFilterEvent extends BaseAction {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(3);
	}


	/**
	 * The filter and source names are joined after the prefix in matches, so both must be set for
	 * a specific filter to match.
	 */
	String filterName = "";
	String sourceValue = "";

	/**
	 * true means the event waits for the filter to become visible; it is saved as KEY_VISIBILITY
	 * and shown as "On" or "Off".
	 */
	private boolean visible = true;

	/**
	 * Its items are copied into the filter combo box each time buildPane runs.
	 */
	private ArrayList<String> filterList = new ArrayList<>();
	/**
	 * These starting instances are replaced by new ones on each buildPane call.
	 */
	ComboBox<String> filterCombo = new ComboBox<String>();
	ComboBox<String> visibilityCombo = new ComboBox<String>();
	/**
	 * Set only by buildPane; openSourcePicker uses it both as the dialog anchor and to show the
	 * chosen source.
	 */
	private DropdownField sourceSelector;

	{
		// The instance initializer runs for every constructor, so every instance gets this link
		// reference.
		this.putAttribute("link_ref", (Object) "obs-when-scene-filter-visibility");
	}

	@Override
	public final String getType() {
		// This type string differs from the KEY_TYPE value that toJsonObject writes.
		return "ON_STATE_AWARENESS_CHANGE";
	}


	@Override
	public final void onRefresh() {

	}

	@Override
	public final void execute(StringStore specificInfo) {

	}

	@Override
	public final int calculate(Option uiLabel, ActionContext context, int x, int y, StringStore specificInfo,
			DeviceConnection dc) {
		// Returns 1 only when matches accepts both the name and the state; every other path gives
		// 2.
		if ((uiLabel instanceof ObsSceneItemState) == false) {
			return 2;
		}
		final ObsSceneItemState sceneItem = (ObsSceneItemState) uiLabel;
		if (sceneItem == null) {
			return 2;
		}

		boolean isMatch = matches(sceneItem.getName(), sceneItem.getState());
		if (isMatch) {
			return 1;
		}
		return 2;
	}

	@Override
	public final String toJsonString() {
		return toJsonObject().toString();
	}

	@Override
	public final JSONObject toJsonObject() {
		JSONObject obj = new JSONObject();
		obj.put("KEY_TYPE", "OBS_SCENE_FILTER_EVENT");
		obj.put("KEY_SOURCE_VALUE", this.sourceValue);
		obj.put("KEY_FILTER", this.filterName);
		obj.put("KEY_VISIBILITY", this.visible);
		return obj;
	}

	@Override
	public final void fromJson(String jsonString) {
		JSONObject obj = new JSONObject(jsonString);
		// Each key is optional, and an absent key keeps the current value, so partial JSON merges
		// into the existing settings.
		if (obj.has("KEY_FILTER")) {
			this.filterName = obj.getString("KEY_FILTER");
		}
		if (obj.has("KEY_SOURCE_VALUE")) {
			this.sourceValue = obj.getString("KEY_SOURCE_VALUE");
		}
		if (obj.has("KEY_VISIBILITY")) {
			// org.json's getBoolean also accepts the strings "true" and "false".
			this.visible = obj.getBoolean("KEY_VISIBILITY");
		}

	}

	@Override
	public final String getLegacyName() {
		return "[" + getDisplayName() + "] " + getRawName();
	}

	public final void setFilterName(String filterName) {
		// A null name is ignored and the previous filter name is kept.
		if (filterName != null) {
			this.filterName = filterName;
		}
	}

	public final String getFilterName() {
		return this.filterName;
	}

	/**
	 * The scene (or source) whose filter is watched; same as getSourceValue.
	 */
	public final String getSceneName() {
		return getSourceValue();
	}

	public final String getSourceValue() {
		return this.sourceValue;
	}

	public final void setVisible(boolean b) {
		this.visible = b;
	}

	@Override
	public final String getDisplayName() {
		return "When OBS Scene Filter";
	}

	@Override
	public final String getRawName() {
		// With source "Cam", filter "Blur" and visible false this gives "Scene: Cam - Filter: Blur
		// is HIDDEN".
		String test = this.visible ? "VISIBLE" : "HIDDEN";
		return "Scene: " + this.sourceValue + " - Filter: " + this.filterName + " is " + test;
	}

	@Override
	public final Color getThemeColor() {
		return ColorPalette.getPrimary(0);
	}


	@Override
	public final Color getAccentColor() {
		return ColorPalette.getSecondary(0);
	}

	@Override
	public final boolean isEdit() {
		return false;
	}

	@Override
	public final boolean isEventAction() {
		return true;
	}

	private void refreshSourceList() {
		final ObsSceneFilterEvent myAction = this;
		Runnable runable = new RefreshSourcesTask(myAction);
		// runLater queues the task on the JavaFX Application Thread, so it runs after the current
		// handler returns, when the new source is already stored.
		Platform.runLater(runable);
	}

	public final boolean matches(String itemAndFilterName, String itemState) {

		// state names are the scene filter prefix followed by source and filter name
		String myFullName = StateType.SCENE_FILTER.prefix + this.sourceValue + this.filterName;
		// With source "Cam" and filter "Blur", the reported name must equal the prefix followed by
		// "CamBlur", ignoring case.
		if (!myFullName.equalsIgnoreCase(itemAndFilterName)) {
			return false;
		}
		// Any state other than "Visible", ignoring case, counts as hidden, e.g. "Hidden".
		boolean inputBool = itemState.equalsIgnoreCase("Visible") ? true : false;
		// The event matches when the reported visibility equals the wanted one, in either
		// direction.
		if (inputBool == true && this.visible == true) {
			return true;
		}

		if (inputBool == false && this.visible == false) {
			return true;
		}

		return false;
	}

	/**
	 * Needs sourceSelector, which only buildPane sets, as the dialog anchor.
	 */
	final void openSourcePicker() {
		final ObsSceneFilterEvent that = this;
		String bg = ColorUtil.toHex(ColorPalette.getPrimary(0));
		String fgColor = ColorUtil.toHex(ColorPalette.getSecondary(0));
		// Source names are fetched when the picker opens, not when the pane is built.
		ListPickerDialog listDialog = new ListPickerDialog(400, 200, bg, fgColor, ObsConnection.getInstance().getSourceNames(), (x) -> {
			// A new source also clears the filter in both the combo box and the field, so no
			// filter from the earlier source stays selected.
			that.sourceValue = x;
			this.sourceSelector.setText(x);
			filterCombo.setValue("");
			this.filterName = "";
			that.refreshSourceList();
		});
		WindowUtil.showNear(listDialog, sourceSelector);
		// JavaFX requires the owner to be set before the stage is first shown.
		listDialog.initOwner(MainStage.instance);
		listDialog.show();
	}

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		final ObsSceneFilterEvent that = this;
		String bg = ColorUtil.toHex(ColorPalette.getPrimary(0));
		String fgColor = ColorUtil.toHex(ColorPalette.getSecondary(0));
		HBox filterFields = new HBox(0);
		Label label1 = new Label(this.getDisplayName());
		// Only the top-left corner is rounded here; sp2 rounds the top-right corner, so together
		// they frame the row.
		String filtersFieldCss = "-fx-background-color: " + bg + ";" + "-fx-background-radius: 10 0 0 0; " + "-fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;";
		label1.setStyle(filtersFieldCss);
		filterFields.getChildren().add(label1);
		StackPane sp1 = new StackPane();
		sp1.setStyle("-fx-background-color: " + bg + ";"
				+ "\t-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-text-fill: #ffffff;");
		this.sourceSelector = new DropdownField(new DropdownClickListener() {

			@Override
			public void onClick(DropdownField field) {
				that.openSourcePicker();
			}
		});
		this.sourceSelector.setColors(fgColor, bg);
		this.sourceSelector.setText(sourceValue);
		sp1.getChildren().add(sourceSelector);
		filterFields.getChildren().add(sp1);
		StackPane sp = new StackPane();
		sp.setStyle("-fx-background-color: " + bg + ";"
				+ "\t-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-background-radius: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;");
		this.filterCombo = new ComboBox<String>();
		this.filterCombo.setStyle("-fx-background-color: " + fgColor + ";"
				+ "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
		// Empty cells have their text and style reset because JavaFX reuses cells as the list
		// scrolls.
		this.filterCombo.setCellFactory(lv -> new ListCell<String>() {
			private final String cellColor = fgColor;

			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if (empty || item == null) {
					setText(null);
					setStyle(null);
				} else {
					setText(item);
					setStyle("-fx-background-color: " + cellColor + ";");
				}
			}
		});
		this.filterCombo.setOnAction(new FilterChangeHandler(that));
		this.filterCombo.getItems().addAll(filterList);
		// The stored filter is shown at once, before the queued refresh runs.
		this.filterCombo.setValue(filterName);
		// The refresh runs only after this method has returned the pane.
		this.refreshSourceList();
		sp.getChildren().add(this.filterCombo);
		filterFields.getChildren().add(sp);
		Label label2 = new Label("becomes turned");
		String closeFilterFieldCss = "-fx-background-color: " + bg + ";"
				+ "-fx-background-radius: 0 0 0 0; "
				+ "-fx-pref-height: 36px;"
				+ "-fx-padding: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;";
		label2.setStyle(closeFilterFieldCss);
		filterFields.getChildren().add(label2);
		StackPane sp2 = new StackPane();
		sp2.setStyle("-fx-background-color: " + bg + ";"
				+ "\t-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-background-radius: 0 10 0 0;" + "-fx-text-fill: #ffffff;");
		this.visibilityCombo = new ComboBox();
		this.visibilityCombo.setStyle("-fx-background-color: " + fgColor + ";"
				+ "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
		this.visibilityCombo.setCellFactory(lv -> new ListCell<String>() {
			private final String cellColor = fgColor;

			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if (empty || item == null) {
					setText(null);
					setStyle(null);
				} else {
					setText(item);
					setStyle("-fx-background-color: " + cellColor + ";");
				}
			}
		});
		this.visibilityCombo.setOnAction(new VisibilityChangeHandler(that));
		// The stored flag picks the starting value: true shows "On", false shows "Off".
		this.visibilityCombo.setValue(this.visible ? "On" : "Off");
		this.visibilityCombo.getItems().add("On");
		this.visibilityCombo.getItems().add("Off");
		sp2.getChildren().add(this.visibilityCombo);
		filterFields.getChildren().add(sp2);
		// All five children get the same top and bottom margins so the row lines up.
		HBox.setMargin(label1, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(label2, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(sp, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(sp1, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(sp2, new Insets(marginTop, 0, marginBottom, 0));
		return filterFields;
	}

}
