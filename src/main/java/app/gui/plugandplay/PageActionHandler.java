/*
 * Forwards a menu action to outer.performPageAction(), ignoring the event itself.
 */
package app.gui.plugandplay;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

	final class PageActionHandler implements EventHandler<ActionEvent> {
		private EventParamKeys outer;
		PageActionHandler(EventParamKeys o) {
			outer = o;
		}

		public final void handle(ActionEvent e) {
			outer.performPageAction();
		}
	}
