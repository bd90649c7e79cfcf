/*
 * Receives choices from the page selector. addPage creates, registers and opens a new .tml page
 * unless a file of that name already exists, then checks the page count against the upgrade limit.
 * addFolder creates a folder under the pages directory and refreshes ClipboardManager.
 */
package app.gui.plugandplay;

import app.core.dialogs.AlertDialogs;
import app.core.model3.ActionContext;
import app.core.p.selector.PageSelectorCallback;
import app.core.pages.ClipboardManager;
import app.core.text.AppPaths;
import app.frames.Messages;
import app.upgrades.ProUpgradeDialogs;
import app.upgrades.UpgradeInfo;
import app.upgrades.products.ProductRegistry;

import java.io.File;

final class NewPageCallback implements PageSelectorCallback
{
	private PageMenuCallbacks outer;
	NewPageCallback(PageMenuCallbacks o)
	{
		outer = o;
	}
	public final void addPage(final String pagename, final String directory)
	{
		// The pages directory is concatenated directly with directory, e.g. name news in directory
		// work gives the pages directory followed by work, a separator and news.tml.
		final File f = new File(AppPaths.getPagesDirectory() + directory + File.separator
				+ pagename + ".tml");

		if (!f.exists()) {
			final ActionContext newPage;
			newPage = ClipboardManager.getInstance().createPage(pagename, f);
			ClipboardManager.getInstance().registerPage(newPage.getPath());
			outer.outer.openPage(newPage.getPath());



			// The page is created and opened before this check, so a third page already exists
			// whatever the upgrade dialog does.
			if (ClipboardManager.getInstance().getPageCount() > 2) {
				// free version allows only 2 pages
				final UpgradeInfo u = ProductRegistry.get(801);
				u.details = Messages.getString("ProUpgrade.msg_multiple_pages_needs_pro");
				ProUpgradeDialogs.decideAction(3, u, false, false);
			}

		} else{
		    AlertDialogs.show(Messages.getString("MainFrame.Message_page_name_already_in_use"));
		}
	}
	public final void addFolder(final String folderName, final String dir)
	{
		final File f = new File(AppPaths.getPagesDirectory() + dir + File.separator
				+ folderName);
		// mkdirs also creates missing parent folders; its result is not checked, and the refresh
		// runs either way.
		f.mkdirs();
		ClipboardManager.getInstance().refresh();
	}
}
