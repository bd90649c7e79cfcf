/*
 * Forwards a menu action to outer.reload(), ignoring the event itself.
 */
package app.gui.plugandplay;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

	final class ReloadHandler implements EventHandler<ActionEvent> {
		private EventParamKeys outer;
		ReloadHandler(EventParamKeys o) {
			outer = o;
		}

		public final void handle(ActionEvent e) {
			outer.reload();
		}
	}
