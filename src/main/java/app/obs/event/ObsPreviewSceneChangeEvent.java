/*
 * Acts as an event action that matches an ObsPreviewSceneChangeTrigger when the reported preview
 * scene is equal to, or different from, the scene stored in property "kS", ignoring case. Property
 * "kO" selects the comparison, and buildPane edits both properties: a combo box offers the two
 * comparison ids, and a button opens a list of scene names taken from the OBS connection.
 * calculate returns 1 on a match and 2 otherwise.
 */
package app.obs.event;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.core.tagedit.DropdownField;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.frames.ListPickerDialog;
import app.frames.Messages;
import app.obs.ObsConnection;
import app.plugins.obs.triggers.ObsPreviewSceneChangeTrigger;
import app.mainwindow.MainStage;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class ObsPreviewSceneChangeEvent extends BaseAction {

	/**
	 * Both the "kActionType" attribute and getType read this field.
	 */
	public static String eventType = "OBS_PREVIEW_SCENE_CHANGE_EVENT";
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(3);

	}

	/**
	 * Kept so the picker's callback can show the chosen scene on the button.
	 */
	private DropdownField sceneSelector;

	public ObsPreviewSceneChangeEvent() {
		putAttribute("kActionType", eventType);
		putAttribute("kName", "OBS - When OBS Preview Scene changed Event");
		putAttribute("kMN", Messages.getMessage("OBS.MenuItem_when_preview_scene_changed_event"));
		putAttribute("kCI", 6);
		putAttribute("kColorIndex", 0);
		putAttribute("kIsEvent", true);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
		putProperty("kO", 1); // 1 equals, 2 not equals
		putProperty("kS", "");
	}

	@Override
	public final void execute(StringStore specificInfo) {
		// nothing to do
	}

	@Override
	public final String getType() {
		return eventType;
	}

	@Override
	public final int calculate(Option uiOption, ActionContext context, int x, int y, StringStore specificInfo,
			DeviceConnection dc) {

		if (uiOption instanceof ObsPreviewSceneChangeTrigger) {
			ObsPreviewSceneChangeTrigger ocs = (ObsPreviewSceneChangeTrigger) uiOption;
			String obsScene = ocs.getSceneName();
			// A trigger without a scene name never matches, even under "not equals".
			if (obsScene == null) {
				return 2;
			}
			// The stored scene is compared as typed, with no variable resolution.
			String userTypedScene = (String) getProperty("kS");
			int option = (Integer) getProperty("kO");
			// With "kS" set to "Main" and a reported scene "main", option 1 returns 1 and option 2
			// returns 2; any other "kO" value also gives 2.
			if (option == 1) {
				if (obsScene.equalsIgnoreCase(userTypedScene)) {
					return 1;
				}
			} else if (option == 2) {
				if (!obsScene.equalsIgnoreCase(userTypedScene)) {
					return 1;
				}
			}
		}
		return 2;
	}

	/**
	 * Each call builds a new row and replaces sceneSelector, so the picker updates the latest
	 * pane.
	 */
	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

		// The item ids match the "kO" values that calculate tests.
		ArrayList<OptionItem> options = new ArrayList<OptionItem>();
		options.add(new OptionItem(1, Messages.getMessage("LogicEventCustomStateAction.compare_option_equals")));
		options.add(new OptionItem(2, Messages.getMessage("LogicEventCustomStateAction.compare_option_not_equals")));

		OptionRow row = new OptionRow(this);
		row.addLabelWithRadius(1, Messages.getMessage("OnOBSPreviewSceneChangedEvent.prefix"));
		// Preselects the item whose id equals the stored comparison.
		OptionItem op = OptionItem.findById((Integer) getProperty("kO"), options);
		row.addComboBox(2, op, options, (objs) -> {
			OptionItem opx = (OptionItem) objs;
			setProperty("kO", opx.getItemId());
		});
		this.sceneSelector = row.addActionButton(3, (String) getProperty("kS"), n -> {

			// The dialog colours follow the "kColorIndex" attribute, which the constructor sets to
			// 0.
			String bg = ColorUtil.toHex(ColorPalette.getPrimary((Integer) getAttribute("kColorIndex")));
			String fgColor = ColorUtil.toHex(ColorPalette.getSecondary((Integer) getAttribute("kColorIndex")));
			// Scene names are fetched on each click rather than when the pane is built.
			ListPickerDialog listDialog = new ListPickerDialog(400, 200, bg, fgColor, ObsConnection.getInstance().getSceneNames(), (x) -> {
				setProperty("kS", x);
				this.sceneSelector.setText(x);
			});
			WindowUtil.showNear(listDialog, sceneSelector);
			// JavaFX requires the owner to be set before the stage is first shown.
			listDialog.initOwner(MainStage.instance);
			listDialog.show();
		});
		return row;
	}

}
