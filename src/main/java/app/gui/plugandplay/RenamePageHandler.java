/*
 * Starts a rename of the navigator's selected page through outer, unless that page's path contains
 * "(main)", in which case an alert is shown instead.
 */
package app.gui.plugandplay;

import app.core.dialogs.AlertDialogs;
import app.frames.Messages;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class RenamePageHandler implements EventHandler<ActionEvent> {
	

	private EventParamKeys	outer;

	RenamePageHandler(EventParamKeys e) {
		outer = e;
	}

	public final void handle(final ActionEvent e) {
		if (!outer.navigator.getSelectedPage().contains("(main)")) {
			outer.renamePage(outer.navigator.getSelectedPage());
		} else
			AlertDialogs.show(Messages.getString("MainFrame.Message_cannot_rename_default_page"));

	}
	

}
