package app.hue.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Lets the bridge combo change without any side effect; bridgeIp is set only by refreshBridgeList.
 */
final class NoOpActionHandler implements EventHandler<ActionEvent> {
	@Override
	public void handle(ActionEvent t) {
	}
}
