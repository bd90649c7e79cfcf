/*
 * On each call, copies the checkbox's selection into owner.allowAnonGiftSub, the flag that
 * allowsSubType returns for sub type 4.
 */
package app.twitch.event;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;

final class AnonGiftSubHandler implements EventHandler<Event> {
	private NewSubscriberEvent owner;

	private final CheckBox checkBox;

	AnonGiftSubHandler(NewSubscriberEvent pta, CheckBox pCb) {
		owner = pta;
		checkBox = pCb;
	}

	@Override
	public final void handle(Event ev) {
		owner.allowAnonGiftSub = checkBox.isSelected();
	}
}
