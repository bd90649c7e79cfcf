/*
 * Keeps a PageAssignment in step with a check menu item. When the item is checked, the assignment
 * points at the current page's path; when it is cleared, it gets an empty string. LicenseManager
 * saves after each change.
 */
package app.gui.plugandplay;

import app.core.connection.LicenseManager;
import app.core.server.connection.PageAssignment;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckMenuItem;

final class PageFlagHandler implements EventHandler<ActionEvent> {

	private final PageAssignment f;

	private final CheckMenuItem ischecked;
	private EventParamKeys outer;

	PageFlagHandler(EventParamKeys o, CheckMenuItem e, PageAssignment me) {
		outer = o;
		ischecked = e;
		f = me;
	}

	public final void handle(ActionEvent e) {
		if (ischecked.isSelected())
			f.setPage(outer.page.getPath());
		else
			f.setPage("");

		LicenseManager.getInstance().save();

	}
}
