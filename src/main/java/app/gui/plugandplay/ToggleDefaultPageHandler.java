/*
 * Sets the default page in Pref from a check menu item: checking it makes the current page's path
 * the default, and clearing it falls back to AppPaths.defaultPage.
 */
package app.gui.plugandplay;

import app.core.text.AppPaths;
import app.core.utilities.Pref;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckMenuItem;

final class ToggleDefaultPageHandler implements EventHandler<ActionEvent> {


	private final CheckMenuItem defaultpage;
	private EventParamKeys outer;

	ToggleDefaultPageHandler(EventParamKeys o, CheckMenuItem d) {
		outer = o;
		defaultpage = d;
	}

	public final void handle(ActionEvent e) {
		if (defaultpage.isSelected()) {

			Pref.getInstance().setDefaultPage(outer.page.getPath());
		} else
			Pref.getInstance().setDefaultPage(AppPaths.defaultPage);

	}
}
