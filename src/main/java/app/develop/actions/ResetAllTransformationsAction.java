/*
 * Action with no settings that sends the fixed command "RAT|" to the Develop bridge each time it
 * executes. Its pane shows a single label.
 */
package app.develop.actions;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.frames.Messages;
import app.lightroom.DevelopBridge;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class ResetAllTransformationsAction extends BaseAction {

	/**
	 * Allowed ids, filled once by the static block at class load and shared across all instances.
	 */
	public final static HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
    }

	public ResetAllTransformationsAction() {

		putAttribute("kActionType", "LR_RESET_ALL_TRANSFORMATIONS_ACTION");
		putAttribute("kName",           Messages.getString("Lightroom.menu_item_reset_all_transformations")); 
		putAttribute("kMN",           Messages.getString("Lightroom.menu_item_reset_all_transformations")); 
		putAttribute("kCI",          20);
		putAttribute("kColorIndex",    15);
		putAttribute("kIsEvent",      false);

		putAttribute("kIsEdit",       false);
		putAttribute("kISC",         false);
	}
	
	@Override
	public final void execute(StringStore stringStore) {

		// The string store is not read; the command text is constant, so repeated runs send the
		// same request.
		DevelopBridge.getInstance().sendCommand("RAT|");
		return;
	}

	/**
	 * Builds a one-label row; there are no inputs because execute takes no properties.
	 */
	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

		var box = new OptionRow(this);
		box.addLabelStyled(5, Messages.getString("LightroomDevelopResetAllAdjustmentsAction.action_label_develop_reset_all_transformations"), true);
		return box;
	}
}
