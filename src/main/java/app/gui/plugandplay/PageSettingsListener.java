/*
 * Applies edits from the page settings panel to outer.page and keeps the view, LicenseManager and
 * ClipboardManager in step. A typical handler changes the page, saves it, passes its path to
 * LicenseManager.onPageChanged, refreshes outer and, for several settings, calls
 * ClipboardManager.pagesChanged. Most handlers return at once while outer.isUpdating() is true, so
 * values being loaded into the controls are not written back. Grid, theme and background colour
 * changes go through ProUpgradeDialogs, and a theme change also starts an UpdateBatch carrying an
 * updatePageGU message.
 */
package app.gui.plugandplay;

import app.core.connection.UpdateBatch;
import app.core.connection.LicenseManager;
import app.core.pages.ClipboardManager;
import app.core.pages.PageSettingsCallback;
import app.core.tagedit.NumberSpinner;
import app.core.text.AppPaths;
import app.core.utilities.Pref;
import app.events2.ColorUtil;
import app.events2.EventBus2;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.upgrades.LayerFactory;
import app.upgrades.ProUpgradeDialogs;
import app.upgrades.ThemeLayer;
import app.upgrades.UpgradeInfo;
import app.upgrades.products.ProductRegistry;
import app.upgrades.events.UpdateEvent;

import java.io.File;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.json.JSONObject;

final class PageSettingsListener implements PageSettingsCallback {

	private EventParamKeys outer;

	PageSettingsListener(EventParamKeys o) {
		outer = o;
	}

	@Override
	public void onFitWidthChanged(final boolean b) {

		if (outer.isUpdating())
			return;

		outer.page.setFitWidth(b);

		// Fit width and fit height exclude each other: turning one on turns the other off, while
		// turning one off leaves the other as it was.
		if (b)
			outer.page.setFitHeight(false);

		// Save, notify LicenseManager, refresh, then pagesChanged; several other handlers repeat
		// this sequence.
		outer.page.save();
		LicenseManager.getInstance().onPageChanged(outer.page.getPath());

		outer.refresh();
		ClipboardManager.getInstance().pagesChanged();
	}

	@Override
	public void onFitHeightChanged(final boolean b) {

		if (outer.isUpdating())
			return;


		outer.page.setFitHeight(b);

		if (b)
			outer.page.setFitWidth(false);

		outer.page.save();
		LicenseManager.getInstance().onPageChanged(outer.page.getPath());

		outer.refresh();
		ClipboardManager.getInstance().pagesChanged();
	}

	@Override
	public void onRowCountChanged(final int rows) {
        // Goes straight to the navigator, with no isUpdating check and no save.
        outer.navigator.setRowCount(rows);
	}

	@Override
	public void onThemeChanged(final String ptheme, final VBox p, final ScrollPane sp) {

		if (outer.isUpdating()) {
			return;
		}
		{

			final ThemeLayer t = LayerFactory.create(ptheme);
			// The theme is set on outer even when LayerFactory returns null, so outer can end up
			// holding no theme.
			outer.setTheme(t);
			if (t != null) {

				t.reset();
				t.render(p, 2, MainStage.instance);
				outer.page.setThemeId(t.getId());
				t.applyTo(outer.page);

				// The upgrade dialog is offered only while the scroll pane sp is visible.
				if (sp.isVisible()) {
					ProUpgradeDialogs.decideAction(2,
							t.getUpgradeInfo(), false, false);
				}

			} else {
				// With no theme, the preview panel is emptied and the page's theme id and name are
				// reset to -1 and an empty string.
				p.getChildren().clear();
				outer.page.setThemeId(-1);
				outer.page.setThemeName("");
			}

			EventBus2.getInstance().post(new UpdateEvent(2));
			outer.refresh();

		}

		if (!outer.isUpdating())
        {
			outer.page.save();
			LicenseManager.getInstance().onPageChanged(outer.page.getPath());
        }

        {
            // An UpdateBatch tagged with the page path is started with an updatePageGU message
            // carrying the title, guid and gudata, with btnX and btnY set to -1.
            final UpdateBatch connectionToClient;
            connectionToClient= new UpdateBatch(null);
            connectionToClient.setPagePath(outer.page.getPath());
            final JSONObject jsonObject;
            jsonObject = new JSONObject();
            jsonObject.put("type", "updatePageGU");
            jsonObject.put("btnX", -1);
            jsonObject.put("btnY", -1);
            jsonObject.put("pageTitle", outer.page.getTitle());
            jsonObject.put("guid", outer.page.getGuid());
            jsonObject.put("gudata", outer.page.getGuData());
            connectionToClient.setMessage(jsonObject);
            connectionToClient.start();
        }

    }

	@Override
	public void onRowsChanged(final int oldr, final int olds, final NumberSpinner sbr,
			final NumberSpinner oldspin) {

		if (outer.isUpdating())
			return;

		// The upgrade dialog is skipped only when the spinner now reads 4 and olds is 2; any other
		// combination shows it before the limits below are checked.
		if (!(((int) sbr.getValue() == 4) && (olds == 2))) {
			final UpgradeInfo u = ProductRegistry.get(802);
			u.details = Messages.getString("ProUpgrade.msg_change_grid_size_needs_pro");
			ProUpgradeDialogs.decideAction(3, u, false, false);
		}

		// Both products are checked against 110. For example, olds 4 and a spinner value of 30
		// give tc 120, so the other spinner is set back to oldr and nothing is saved. If only tr
		// exceeds 110, the handler returns without saving.
		int tc = olds * (int) sbr.getValue();
		int tr = oldr * (int) sbr.getValue();

		if (tc > 110)
			oldspin.setValue(oldr);
		else if (tr > 110)
			return;

		else {

			// Within the limits, the page takes olds as its row count, then is saved and
			// refreshed, and LicenseManager and ClipboardManager are told.
			outer.page.setRows(olds);
			outer.page.save();

			outer.refresh();
			LicenseManager.getInstance().onPageChanged(outer.page.getPath());
			ClipboardManager.getInstance().pagesChanged();

		}

	}

	@Override
	public void onColumnsChanged(final int oldr, final int olds, final NumberSpinner oldspin,
			final NumberSpinner sbs) {

		if (outer.isUpdating())
			return;

		// Mirrors onRowsChanged, but the dialog is skipped only for a spinner value of 2 with olds
		// 4.
		if (!(((int) sbs.getValue() == 2) && (olds == 4))) {

			final UpgradeInfo u = ProductRegistry.get(802);
			u.details = Messages.getString("ProUpgrade.msg_change_grid_size_needs_pro");
			ProUpgradeDialogs.decideAction(3, u, false, false);
		}

		int tc = olds * (int) sbs.getValue();
		int tr = oldr * (int) sbs.getValue();

		if (tc > 110)
			oldspin.setValue(oldr);
		else if (tr > 110)
			return;
		else {

			// Unlike the row handler, this branch does not call ClipboardManager.pagesChanged().
			outer.page.setColumns(olds);
			outer.page.save();

			outer.refresh();
			LicenseManager.getInstance().onPageChanged(outer.page.getPath());

		}

	}

	@Override
	public void onItemSizeChanged(final int rowsperpage, final NumberSpinner jp) {
		if (outer.isUpdating())
			return;
        {   
			// The item scale is rowsperpage divided by the spinner's maximum.
			final double totalitems = rowsperpage / jp.getMax();
			outer.page.setItemScale(totalitems);
			outer.page.save();

            
			LicenseManager.getInstance().onPageChanged(outer.page.getPath());
			outer.refresh();
            


			ClipboardManager.getInstance().pagesChanged();
        }
	}

	@Override
	public void onSpeedChanged(final int speed) {
		if (outer.isUpdating())
			return;


		outer.page.setSpeed(speed);
		outer.page.save();

		LicenseManager.getInstance().onPageChanged(outer.page.getPath());

		outer.refresh();
		ClipboardManager.getInstance().pagesChanged();

	}

	@Override
	public void onBackgroundImageRemoved() {
		final String dir = AppPaths.getImagesDirectory();
        {
			// The file is deleted only when its path contains the images directory and is more
			// than three characters longer than it. Other images are left on disk, but the page's
			// reference is cleared in every case.
			if (outer.page.getBackgroundImage().contains(dir)&& outer.page.getBackgroundImage().length() > dir.length() + 3) {
				final File f = new File(outer.page.getBackgroundImage());
				if (f.exists())
					f.delete();
			}
        }
		outer.page.setBackgroundImage("");
		outer.page.save();
		LicenseManager.getInstance().onPageUpdated(outer.page);

		outer.refresh();
	}

	@Override
	public void onBackgroundImageSelected(final File f) {
		// The chosen file's folder is stored in Pref as the last image directory, and outer
		// applies the absolute path; there is no isUpdating check here.
		final String parent = f.getParent();

		Pref.getInstance().setLastImageDirectory(parent);
		outer.setBackgroundImage(f.getAbsolutePath());

		LicenseManager.getInstance().onPageUpdated(outer.page);

		outer.refresh();
	}

	@Override
	public void onBackgroundColorChanged(final Color c) {

		if (outer.isUpdating())
			return;

		final UpgradeInfo u;
		u = ProductRegistry.get(807);
		u.details = Messages.getString("ProUpgrade.msg_page_background_color_needs_pro");
		// The colour is applied and saved only when decideAction returns RESULT_SHOWN; any other
		// result leaves the page unchanged.
		if (ProUpgradeDialogs.decideAction(2, u, false, false)
				== ProUpgradeDialogs.RESULT_SHOWN)
        {
        	outer.page.setBackgroundColor(ColorUtil.toHex(c));
            outer.page.save();
            
            
            
            
            outer.refresh();
            LicenseManager.getInstance().onPageChanged(outer.page.getPath());
        }

	}

	@Override
	public void onPageNameChanged(final String page, final ComboBox<String> cb) {
		if (outer.isUpdating())
			return;


		// The old path is captured before rename so ClipboardManager can move its entry from the
		// old path to the new one.
		final String oldPath = outer.page.getPath();
		if (outer.page.rename(page)) {
			outer.page.save();
			ClipboardManager.getInstance().registerPage(outer.page.getPath());
			ClipboardManager.getInstance().movePage(oldPath, outer.page.getPath());
			// outer.page is replaced by the instance ClipboardManager holds for the new path, and
			// the page view and navigator are pointed at it when present.
			outer.page = ClipboardManager.getInstance().getPage(outer.page.getPath());

			if (outer.pageView != null)
				outer.pageView.setPage(outer.page);
			if (outer.navigator != null)
				outer.navigator.setPage(outer.page);
			// If updatePage returns false, the combo box shows the localized none entry.
			if (!ClipboardManager.getInstance().updatePage(outer.page)) {
				cb.setValue(Messages.getString("MainStage.page_navigation_none"));
				return;
			}
		}
	}

	@Override
	public void onHiddenChanged(final boolean b) {
		// No isUpdating check: the manager's hidden list and the page flag are both updated, and
		// the page is saved, on every call.
		if (b)
			ClipboardManager.getInstance().hidePage(outer.page.getPath());
		else
			ClipboardManager.getInstance().unhidePage(outer.page.getPath());

		outer.page.setHidden(b);
		outer.page.save();
	}

	@Override
	public void onAnimationChanged(final String animationType) {
		if (outer.isUpdating())
			return;
		outer.page.setAnimation(animationType);
		// ClipboardManager is updated before the page is saved.
		ClipboardManager.getInstance().updatePage(outer.page);
		outer.page.save();
	}

	@Override
	public void onAnimationRenamed(final String oldname, final String newname) {

		if (oldname.equalsIgnoreCase(newname))
			return;

		if (WindowUtil.isBlank(oldname))
			return;

		// The rename is applied only if the page uses oldname (ignoring case) or has no animation.
		// For example, a page with no animation gets newname, while a page using a third animation
		// is left alone.
		if (!oldname.equalsIgnoreCase(outer.page.getAnimation())
			&& !outer.page.getAnimation().isEmpty())
			return;

		if (outer.isUpdating())
			return;


		outer.page.setAnimation(newname);
		ClipboardManager.getInstance().updatePage(outer.page);
		outer.page.save();
	}
}
