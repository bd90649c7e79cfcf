/*
 * Carries out a page move chosen in the move dialog. It skips a move to the page's current folder.
 * Otherwise it moves the page through outer.outer, the EventParamKeys behind MovePageHandler,
 * updates ClipboardManager and reopens the page at its new path.
 */
package app.gui.plugandplay;

import app.core.log.Logger;
import app.core.pages.ClipboardManager;
import app.core.pages.dialogs.MovePageListener;
import app.events2.WindowUtil;

import java.io.File;

final class MovePageCallback implements MovePageListener
{
	private MovePageHandler outer;
	MovePageCallback(MovePageHandler o) {
		outer = o;
	}

	public final void onMove(final String dir) {

		final String existing=outer.outer.page.getPath();

		// The target path is built from dir, the page's base name and the .tml extension, and is
		// compared with the current path ignoring case.
		if (existing.equalsIgnoreCase(dir + File.separator
				+ WindowUtil.getBaseName(existing) + ".tml")) {
			Logger.getInstance().logWhenDebugging(
					"Pages",
					"Moving a page to same location does not make sense. Action aborted.");
			return;
		}
		outer.outer.page.moveTo(dir);


		final String newadr = outer.outer.page.getPath();
		// ClipboardManager and the view are updated only when the path after moveTo differs from
		// the old one.
		if (!existing.equalsIgnoreCase(newadr)) {
			ClipboardManager.getInstance().movePage(existing, newadr);

			ClipboardManager.getInstance().refresh();

			if (newadr != null && !newadr.isEmpty())
				outer.outer.openPage(newadr);
			outer.outer.refresh();
		}
	}
}
