/*
 * Handles the page menu's actions for the EventParamKeys in outer. It removes the selected page
 * unless its path contains "(main)", opens the page selector wired to NewPageCallback, shows the
 * misc menu beside the main window and stores scale changes.
 */
package app.gui.plugandplay;

import app.core.dialogs.AlertDialogs;
import app.core.pages.PageMenuListener;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.mainwindow.MainStage;

final class PageMenuCallbacks implements PageMenuListener
{
	/**
	 * Package-visible so NewPageCallback can open the newly created page through it.
	 */
	final EventParamKeys outer;
	PageMenuCallbacks(EventParamKeys o)
	{
		outer = o;
	}
	public final void onRemovePage() {
		if (!outer.navigator.getSelectedPage().contains("(main)")) {
			outer.removePage(outer.navigator.getSelectedPage());
		} else
			AlertDialogs.show(Messages.getString("MainFrame.Message_cannot_remove_default_page"));
	}
	public final void onNewPage() {
		final double tx = MainStage.instance.getX(), ty = MainStage.instance
				.getY();
		final app.core.p.selector.PageSelector d = new app.core.p.selector.PageSelector(300, 450,
				new NewPageCallback(this));
		d.setX(tx + 242);
		d.setY(ty + 138);
		d.initOwner(MainStage.instance);
		d.show();

	}
	public final void onShowMenu() {
		outer.getMiscMenu().show(outer.menuAnchor, MainStage.instance.getX()+442,
				MainStage.instance.getY()+138);

	}
	public final void onScaleChanged(final double dval)
	{
		Pref.getInstance().setScale(dval);

		// The scale is stored in Pref first, so it is kept even when no preview exists to apply it
		// to.
		if (outer.preview != null)
			outer.preview.setScale(dval, outer.page);
	}
}
