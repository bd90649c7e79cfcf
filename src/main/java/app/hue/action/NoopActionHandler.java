/*
 * An action handler that ignores every event it receives.
 */
package app.hue.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class NoopActionHandler implements EventHandler<ActionEvent> {
	@Override
	public final void handle(ActionEvent event) {

	}
}
