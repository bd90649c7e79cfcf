/*
 * Acts as an event action that, when handed an ObsStateTrigger whose state is "STATE_OBS_CPU",
 * resolves its stored text against the variable store and sends the result as the title of the
 * button at column x, row y. The text starts as "error", is replaced through setText or fromJson,
 * and is written back under KEY_TEXT by toJsonObject. calculate returns 2 on every path, whether
 * or not a title was sent, and execute does nothing.
 */
package app.obs.event;

import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.Position;
import app.core.model3.StringStore;
import app.core.state.ObsStateTrigger;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.VariableResolver;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

import org.json.JSONObject;

public final class ObsCpuStateEvent extends BaseAction {

	/**
	 * Filled once by the static block at class load and shared by every instance.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(3);
	}
	

	/**
	 * Looked up once when the class loads, so every instance shows the same title.
	 */
	private static String title = Messages.getMessage("OBSActions.when_obs_statistics_change");
	/**
	 * Serves both as the template that calculate resolves and as the raw name shown by getRawName
	 * and getLegacyName.
	 */
	private String text = "error";

	@Override
	public final void execute(StringStore variableStateStore) {

	}

	@Override
	public final int calculate(Option option, ActionContext context, int x, int y, StringStore variableStateStore,
			DeviceConnection deviceConnection) {
		if ((option instanceof ObsStateTrigger) == false) {
			return 2;
		}
		ObsStateTrigger trigger = (ObsStateTrigger) option;
		String state = trigger.getState();
		if (trigger == null) {
			return 2;
		}
		// The state comparison ignores case.
		if (state.equalsIgnoreCase("STATE_OBS_CPU")) {
			Position button = new Position(x, y);
			String line = this.text;
			// Resolves variables with the per-call variable store.
			String responseText = VariableResolver.resolve(line, variableStateStore);
			// The device shows the text as the title of the button at column x, row y.
			DeviceConnection.sendButtonTitle(context, button, responseText);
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
		// KEY_TYPE is written but fromJson never reads it, so only KEY_TEXT survives a round trip.
		obj.put("KEY_TYPE", "ON_OBS_CPU_TO_TEXT");
		obj.put("KEY_TEXT", this.text);
		return obj;
	}

	@Override
	public final void fromJson(String jsonString) {
		JSONObject obj = new JSONObject(jsonString);
		// When KEY_TEXT is absent the current text stays as it was.
		if (obj.has("KEY_TEXT")) {
			this.text = obj.getString("KEY_TEXT");
		}
	}

	@Override
	public final String getLegacyName() {
		// With the title T and text "CPU {x}", this gives "[T] CPU {x}".
		return "[" + getDisplayName() + "] " + getRawName();
	}

	@Override
	public final String getDisplayName() {
		return title;
	}

	@Override
	public final String getRawName() {
		return this.text;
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
	

	public final void setText(String text) {
		this.text = text;

	}

}
