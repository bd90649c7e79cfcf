/*
 * Sends a "switch module" command to the Develop bridge. The "kV" property holds a module id from
 * DevelopBridge.moduleChoices. The pane's combo box writes that id, and execute turns it back into
 * a name.
 */
package app.develop.actions;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.model3.Choice;
import app.core.model3.StringStore;
import app.frames.Messages;
import app.lightroom.DevelopBridge;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class ChangeModuleAction extends BaseAction {
 
	/**
	 * Ids this action is allowed in; filled once by the static block when the class loads and
	 * shared by every instance.
	 */
	public final static HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
    }
	
	public ChangeModuleAction() {

		putAttribute("kActionType", "LR_CHANGE_MODULE");
        putAttribute("kName",           Messages.getString("Lightroom.switch_module")); 
		putAttribute("kMN",           Messages.getString("Lightroom.switch_module")); 
		putAttribute("kCI",          20);
		putAttribute("kColorIndex",    15);
		putAttribute("kIsEvent",      false);
		putAttribute("kIsEdit",       false);
		putAttribute("kISC",         false);
		// Module id defaults to 1, so a new action already names a choice before the user picks
		// one.
		putProperty("kV", 1);	
	}

	@Override
	public final void execute(StringStore stringStore) {

		int moduleId = ((Integer) getProperty("kV")).intValue();
		// The id is mapped through the same list the combo box uses, so id N becomes "SM|" plus
		// the name of the choice with id N.
		String moduleName = Choice.nameById(moduleId, DevelopBridge.moduleChoices);
		DevelopBridge.getInstance().sendCommand("SM|" + moduleName);
		return;
	}

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

		var box = new OptionRow(this);
		box.addLabelStyled(1, Messages.getString("LightroomChangeModuleAction.prefix_switch_module"), true);
		box.addComboBox(3, Choice.findById(((Integer) getProperty("kV")).intValue(), DevelopBridge.moduleChoices), DevelopBridge.moduleChoices, (val) -> this.setProperty("kV", ((Choice) val).getId()));
		return box;
	}
}
