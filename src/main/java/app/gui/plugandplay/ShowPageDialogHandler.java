/*
 * Opens a PageDialog for the navigator's selected page, placed 330 and 138 from the main window's
 * position and owned by the main window, with initOwner called before show.
 */
package app.gui.plugandplay;

import app.mainwindow.MainStage;
import app.gui.plugandplay.dialogs.PageDialog;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

	final class ShowPageDialogHandler implements EventHandler<ActionEvent> {
		private EventParamKeys outer;

		ShowPageDialogHandler(EventParamKeys o) {
			outer = o;
		}

		public final void handle(ActionEvent e) {
			final double x = MainStage.instance.getX(), y = MainStage.instance
					.getY();
			final PageDialog d = new PageDialog(outer.navigator.getSelectedPage());
			d.setX(x + 330);
			d.setY(y + 138);
			d.initOwner(MainStage.instance);
			d.show();

		}
	}
