/*
 * Copies the checkbox's selection into owner.allowTierOne, which allowsTier returns for tier 1000
 * and fromJson copies into prime when kTP is absent.
 */
package app.twitch.event;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;

final class TierOneHandler implements EventHandler<Event> {
	private NewSubscriberEvent owner;

	private final CheckBox checkBox;

	TierOneHandler(NewSubscriberEvent pta, CheckBox pCb) {
		owner = pta;
		checkBox = pCb;
	}

	@Override
	public final void handle(Event ev) {
		owner.allowTierOne = checkBox.isSelected();
	}
}
