package app.integrations.photoshop.actions;

import app.core.action.BaseAction;
import app.core.connection.DeviceConnection;
import app.core.model.Option;
import app.core.model3.ActionContext;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.core.state.ObsSceneItemState;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Base of the Photoshop event blocks ("when ..."): each compares one state that the Photoshop
 * connection keeps up to date with the value chosen here. DeviceConnection reads "kC" (and "kT")
 * through getData and decides whether the actions after the block run: when a page loads, and
 * through calculate when the state changes.
 */
public abstract class PsTrigger extends BaseAction {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(3);
	}

	private final String stateId;

	protected PsTrigger(String type, String name, String menuKey, String stateId) {
		this.stateId = stateId;
		putAttribute("kActionType", type);
		putAttribute("kName", name);
		putAttribute("kMN", Messages.getString(menuKey));
		putAttribute("kCI", 19);
		putAttribute("kColorIndex", 7);
		putAttribute("kIsEvent", true);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
	}

	/**
	 * The stored setting under key. Keys holding whole numbers come back as Integer even when a
	 * loaded file gave a Long or a String.
	 */
	public final Object getData(String key) {
		Object value = getProperty(key);
		if (isNumberKey(key) && !(value instanceof Integer)) {
			try {
				return (int) Double.parseDouble(String.valueOf(value));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return value;
	}

	/** Whether the setting under key is a whole number. */
	protected abstract boolean isNumberKey(String key);

	@Override
	public final String getType() {
		return (String) getAttribute("kActionType");
	}

	@Override
	public final void execute(StringStore kv) {
		// An event block runs nothing itself.
	}

	/** 1 when the watched state changed and now matches (the page-load rule), else 2. */
	@Override
	public final int calculate(Option option, ActionContext context, int x, int y, StringStore kv, DeviceConnection device) {
		return option instanceof ObsSceneItemState && stateId.equalsIgnoreCase(((ObsSceneItemState) option).getStateId())
				&& DeviceConnection.matchesState(this) ? 1 : 2;
	}

	/** Options "is" (0) and "is not" (1) of the comparing blocks. */
	protected static ArrayList<OptionItem> compareOptions() {
		ArrayList<OptionItem> list = new ArrayList<>();
		list.add(new OptionItem(0, Messages.getString("PhotoshopEvents.is")));
		list.add(new OptionItem(1, Messages.getString("PhotoshopEvents.is_not")));
		return list;
	}
}
