/*
 * Event triggers for Twitch emote-only mode. `calculate` fires on an `EmoteOnlyEvent` whose state
 * matches the stored "kO" condition. `buildPane` offers that condition as an On/Off combo box that
 * writes "kO" back.
 */
package app.twitch.event;

import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.frames.Messages;
import app.integration.twitch.event.EmoteOnlyEvent;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class OnNewTwitchEmoteOnlyEvent extends BaseAction {

	/**
	 * Returned by `getType` and also stored as the "kActionType" attribute in the constructor.
	 */
	public static String eventType = "TWITCH_CHAT_EMOTE_ONLY_EVENT";

	public final static HashSet<Integer> IS_ALLOWED_IN;
    static {
        IS_ALLOWED_IN = new HashSet<Integer>();
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(3);
    }

	public OnNewTwitchEmoteOnlyEvent() {
		putAttribute("kActionType", eventType);
		putAttribute("kName", "On Twitch Chat Emote Only Event");
		putAttribute("kMN", Messages.getString("OBS.MenuItem_twitch_emote_only_event"));
		putAttribute("kCI", 11);

		putAttribute("kColorIndex", 0);
		putAttribute("kIsEvent", true);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
		putAttribute("link_ref", "twitch-when-emotes-only-mode");
		// Condition 0 means fire when emote-only mode turns on; 1 means fire when it turns off.
		this.putProperty("kO", 0);
	}




	@Override
	public final void execute(StringStore variableStore) {

	}

	@Override
	public final String getType() {
		return eventType;
	}

	@Override
	public final int calculate(Option object, ActionContext context, int returnAction, int returnParamId, StringStore variableStore, DeviceConnection twitchService) {
		if (object instanceof EmoteOnlyEvent twitchComEvent) {

			// Unboxed from the stored property, which the combo box below writes as an item id.
			int conditionToTrigger = (int) getProperty("kO");

			if (conditionToTrigger == 0 && twitchComEvent.isEmoteOnly()) {
				return 1;
			} else if (conditionToTrigger == 1 && !twitchComEvent.isEmoteOnly()) {
				return 1;
			}

		}
		return 2;
	}

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		// The item ids 0 and 1 are the same values `calculate` tests in "kO", so choosing On or
		// Off directly sets the trigger condition.
		final ArrayList<OptionItem> items = new ArrayList<>();
		items.add(new OptionItem(0, Messages.getString("General_on")));
		items.add(new OptionItem(1, Messages.getString("General_off")));

		OptionRow optionRow = new OptionRow(this);
		optionRow.addLabelWithRadius(1, Messages.getString("OnTwitchChatEmoteOnlyEvent.prefix"));
		// Preselects the item whose id equals the current "kO" value, looked up through
		// `OptionItem.findById`.
		optionRow.addComboBox(3, OptionItem.findById((int) getProperty("kO"), items), items, new ValueChangeListener() {
			@Override
			public final void onValueChanged(Object value) {
				OnNewTwitchEmoteOnlyEvent.this.setProperty("kO", ((OptionItem) value).getItemId());
			}
		});
		return optionRow;
	}
}
