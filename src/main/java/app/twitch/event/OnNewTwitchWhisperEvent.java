/*
 * Event trigger for Twitch whispers from a given sender. The sender name lives in the "kName"
 * property, which the pane's text field edits. `resolveName` expands any variables in it before
 * `calculate` compares it with the whisper's sender.
 */
package app.twitch.event;

import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.events2.VariableResolver;
import app.frames.Messages;
import app.integration.twitch.event.WhisperEvent;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class OnNewTwitchWhisperEvent extends BaseAction {

	public static String eventType = "TWITCH_ON_WHISPER_EVENT";

	public final static HashSet<Integer> IS_ALLOWED_IN;
    static {
        IS_ALLOWED_IN = new HashSet<Integer>();
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(3);
    }



	public OnNewTwitchWhisperEvent() {
		this.putAttribute("kActionType", eventType);
		this.putAttribute("kName", "Twitch On New Whisper");
		this.putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_twitch_on_new_whisper"));
		this.putAttribute("kCI", 11);

		this.putAttribute("kColorIndex", 0);
		this.putAttribute("kIsEvent", true);
		this.putAttribute("kIsEdit", false);
		this.putAttribute("kIsOnHoldReady", false);
		this.putAttribute("link_ref", "twitch-when-new-whisper");

		// Starts empty, so until a name or "*" is entered a whisper matches only if its sender
		// name is also empty.
		this.putProperty("kName", "");
	}

	@Override
	public final String getNameOrEmpty() {

		// Passes a null store, so the label is built without the variable values that `calculate`
		// receives.
		return Messages.getString("Twitch.event_label_on_new_whisper_from") + " " + resolveName(null);
	}


	@Override
	public final void execute(StringStore variableStore) {

	}

	@Override
	public final int calculate(Option object, ActionContext context, int returnAction, int returnParamId, StringStore variableStore, DeviceConnection twitchService) {
		if (object instanceof WhisperEvent twitchComEvent) {

			String whisperFrom = twitchComEvent.getSender();
			String comparedTo = resolveName(variableStore);


			// The wildcard test trims the name, but the sender comparison below does not, so "
			// alice" would not match sender "alice".
			if (comparedTo.trim().equalsIgnoreCase("*")) {
				return 1;
			} else if (whisperFrom.equalsIgnoreCase(comparedTo)) {
				return 1;
			}
		}
		return 2;
	}

	@Override
	public final String getType() {
		return eventType;
	}

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		OptionRow optionRow = new OptionRow(this);

		optionRow.addLabelWithRadius(1, Messages.getString("Twitch.event_label_on_new_whisper_from"));
		optionRow.addTextField(3, (String) this.getProperty("kName"), new ValueChangeListener() {
			@Override
			public final void onValueChanged(Object value) {
				setProperty("kName", (String) value);
			}
		});
		return optionRow;
	}


	/**
	 * Reads "kName" and hands it to `VariableResolver.resolve` together with the given store, so a
	 * name can come from a variable at run time.
	 */
	public final String resolveName(StringStore variableStore) {
		String name = (String) this.getProperty("kName");
		return VariableResolver.resolve(name, variableStore);
	}

}
