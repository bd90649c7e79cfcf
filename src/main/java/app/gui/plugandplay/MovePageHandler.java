/*
 * Opens the move-page dialog for the current page, with MovePageCallback as its listener, unless
 * the page path contains "(main)", in which case an alert is shown instead.
 */
package app.gui.plugandplay;

import app.core.dialogs.AlertDialogs;
import app.mainwindow.MainStage;

import app.frames.Messages;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class MovePageHandler implements EventHandler<ActionEvent>
{
	/**
	 * Package-visible so MovePageCallback can reach the page, openPage and refresh through it.
	 */
	EventParamKeys outer;
	MovePageHandler(EventParamKeys o) {
		outer = o;
	}

	public final void handle(ActionEvent e) {
		if (!outer.page.getPath().contains("(main)")) {
			final double tx = MainStage.instance.getX(), ty = MainStage.instance.getY();
			final app.core.pages.dialogs.MovePageDialog d = new app.core.pages.dialogs.MovePageDialog(300, 400,
					new MovePageCallback(this));
			d.setX(tx + 330);
			d.setY(ty + 138);
			d.initOwner(MainStage.instance);
			d.show();
		}
		else
			AlertDialogs.show(Messages.getString("message.cannot_move_main_page"));

	}	

}
