/*
 * Event trigger for new Twitch followers. `calculate` fires on every `FollowEvent` with no further
 * filtering, so there is nothing to configure. Its pane shows only a label and an empty second
 * label.
 */
package app.twitch.event;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.frames.Messages;
import app.integration.twitch.event.FollowEvent;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class OnNewTwitchFollowingEvent extends BaseAction {


	public static String eventType = "TWITCH_ON_FOLLOWING_EVENT";

	public final static HashSet<Integer> IS_ALLOWED_IN;
    static {
        IS_ALLOWED_IN = new HashSet<Integer>();
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(3);
    }

	public OnNewTwitchFollowingEvent() {
		this.putAttribute("kActionType", eventType);
		this.putAttribute("kName", "Twitch On New Following");
		this.putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_twitch_on_following"));
		this.putAttribute("kCI", 11);

		this.putAttribute("kColorIndex", 0);
		this.putAttribute("kIsEvent", true);
		this.putAttribute("kIsEdit", false);
		this.putAttribute("kIsOnHoldReady", false);

		this.putAttribute("link_ref", "twitch-when-new-follower");
	}

	@Override
	public final String getNameOrEmpty() {
		return Messages.getString("Twitch.event_label_on_new_following");
	}


	@Override
	public final void execute(StringStore variableStore) {

	}


	@Override
	public final int calculate(Option object, ActionContext context, int returnAction, int returnParamId, StringStore variableStore, DeviceConnection twitchService) {
		if (object instanceof FollowEvent) {

			return 1;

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

		optionRow.addLabelWithRadius(1, Messages.getString("Twitch.event_label_on_new_following"));
		// Empty placeholder label filling the row's second position, since this event takes no
		// parameter.
		optionRow.addLabelWithRadius(3, "");

		return optionRow;
	}
}
