package app.gui.plugandplay;

import app.core.connection.LicenseManager;
import app.core.dialogs.AlertDialogs;
import app.core.grid.GridManager;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.core.model3.PageArchive;
import app.core.model3.PageState;
import app.core.p.selector.FileImportWindow;
import app.core.pages.ClipboardManager;
import app.core.pages.selector.ImportCallback;
import app.core.server.connection.PageAssignment;
import app.core.text.AppPaths;
import app.core.utilities.Pref;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.upgrades.ThemeLayer;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextInputDialog;
import javafx.stage.FileChooser;

/**
 * Page manager of the Pages screen: the open page, the navigator bar above the grid, the grid
 * (page view and preview), the page menu (rename, move, remove folder, info, reload, default page,
 * per-device start page, export) and the page settings. The handlers of this package act on it.
 */
public final class EventParamKeys {

    /** The open page. */
    ActionContext page;
    final PageNavigator navigator;
    final GridManager pageView;
    final GridManager preview;
    /** The node the page menu opens at. */
    final Node menuAnchor;
    private final PageSettingsPanel settings;
    private ThemeLayer theme;
    private boolean updating = false;

    public EventParamKeys(GridManager grid) {
        this.pageView = grid;
        this.preview = grid;
        this.navigator = new PageNavigator(this, new PageMenuCallbacks(this));
        this.menuAnchor = navigator.menuButton;
        this.settings = new PageSettingsPanel(new PageSettingsListener(this), navigator.pages);
        String start = Pref.getInstance().getStartPage();
        page = ClipboardManager.getInstance().getPage(WindowUtil.isBlank(start) ? AppPaths.defaultPage : start);
        if (page == null) {
            page = ClipboardManager.getInstance().getPage(AppPaths.defaultPage);
        }
        updateView();
    }

    public PageNavigator getNavigator() {
        return navigator;
    }

    public PageSettingsPanel getSettingsPanel() {
        return settings;
    }

    public ActionContext getPage() {
        return page;
    }

    /** True while the view is being filled from the page, so control changes are not written back. */
    boolean isUpdating() {
        return updating;
    }

    /** Shows the page again (on the FX thread, later). */
    public void refresh() {
        Platform.runLater(new RefreshTask(this));
    }

    /** Fills navigator, grid and settings from the open page. */
    void updateView() {
        updating = true;
        try {
            navigator.setPage(page);
            pageView.setPage(page);
            settings.setPage(page, theme);
        } finally {
            updating = false;
        }
    }

    /** Reads the pages from disk again and shows the open page anew. */
    public void reload() {
        String path = page == null ? AppPaths.defaultPage : page.getPath();
        ClipboardManager.getInstance().refresh();
        openPage(path);
    }

    public void openPage(String path) {
        ActionContext p = ClipboardManager.getInstance().getPage(path);
        if (p == null) {
            p = ClipboardManager.getInstance().getPage(AppPaths.defaultPage);
        }
        page = p;
        theme = null;
        updateView();
    }

    /** Deletes the page file after confirmation and opens the default page. */
    void removePage(String path) {
        if (!AlertDialogs.confirm(Messages.getString("MainFrame.Message_remove_page_confirm"))) {
            return;
        }
        File f = new File(AppPaths.getPagesDirectory() + path);
        if (f.exists() && !f.delete()) {
            AlertDialogs.show(Messages.getString("MainFrame.Message_page_not_removed"));
            return;
        }
        ClipboardManager.getInstance().refresh();
        ClipboardManager.getInstance().pagesChanged();
        openPage(AppPaths.defaultPage);
        LicenseManager.getInstance().refreshDevices("page removed");
    }

    /** Asks for a new name; the page is renamed, saved, registered under its new path and shown. */
    void renamePage(String path) {
        if (page == null || !page.getPath().equalsIgnoreCase(path)) {
            openPage(path);
        }
        TextInputDialog dialog = new TextInputDialog(page.getName());
        dialog.initOwner(MainStage.instance);
        dialog.setHeaderText(Messages.getString("MainFrame.Message_rename_page"));
        Optional<String> name = dialog.showAndWait();
        if (!name.isPresent() || WindowUtil.isBlank(name.get())) {
            return;
        }
        String oldPath = page.getPath();
        if (page.rename(name.get().trim())) {
            page.save();
            ClipboardManager.getInstance().registerPage(page.getPath());
            ClipboardManager.getInstance().refresh();
            ClipboardManager.getInstance().movePage(oldPath, page.getPath());
            openPage(page.getPath());
        } else {
            AlertDialogs.show(Messages.getString("MainFrame.Message_page_name_already_in_use"));
        }
    }

    /**
     * Exports the open page as a page archive (.tpz): the page file at the root and the icons of its
     * buttons under "icons".
     */
    void performPageAction() {
        if (page == null) {
            return;
        }
        FileChooser chooser = new FileChooser();
        chooser.setTitle(Messages.getString("Pages.export_page"));
        chooser.setInitialFileName(page.getName() + ".tpz");
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Page archive", "*.tpz"));
        File target = chooser.showSaveDialog(MainStage.instance);
        if (target == null) {
            return;
        }
        page.save();
        ArrayList<File> pageFiles = new ArrayList<>();
        pageFiles.add(new File(AppPaths.getPagesDirectory() + page.getPath()));
        ArrayList<File> icons = new ArrayList<>();
        for (int x = 0; x < page.getColumnCount(); x++) {
            for (int y = 0; y < page.getRowCount(); y++) {
                ButtonModel b = page.getButton(x, y);
                if (b != null) {
                    icons.addAll(b.getImageFiles());
                }
            }
        }
        PageArchive archive = new PageArchive(target);
        if (!archive.open()) {
            AlertDialogs.showAlert(Messages.getString("Pages.export_page_failed"));
            return;
        }
        archive.addFiles(pageFiles, "");
        archive.addFiles(icons, "icons");
        archive.close();
        AlertDialogs.show(Messages.getString("Pages.export_page_done"));
    }

    /** Asks for a page archive (.tpz) and imports it; the imported pages show up in the list. */
    void importPages() {
        FileChooser chooser = new FileChooser();
        chooser.setTitle(Messages.getString("Pages.import_page"));
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Page archive", "*.tpz"));
        File archive = chooser.showOpenDialog(MainStage.instance);
        if (archive == null) {
            return;
        }
        FileImportWindow window = new FileImportWindow(300, 400, archive, new ImportCallback() {
            @Override
            public void onImported(PageState state) {
                switch (state.getIndex()) {
                case 0:
                case 99:
                    AlertDialogs.show(Messages.getString(state.getIndex() == 0 ? "MainFrame.Message_import_success"
                            : "MainFrame.Message_import_success_but_renamed"));
                    reload();
                    break;
                case 2:
                    AlertDialogs.showAlert(Messages.getString("MainFrame.Message_cannot_import_file_contains_existing_pages"));
                    break;
                default:
                    AlertDialogs.showAlert(Messages.getString("MainFrame.Message_cannot_import_file_unknown_error"));
                }
            }

            @Override
            public void onCanceled() {
            }
        });
        window.setX(MainStage.instance.getX() + 330);
        window.setY(MainStage.instance.getY() + 138);
        window.initOwner(MainStage.instance);
        window.show();
    }

    /** The page menu, built fresh for the open page. */
    ContextMenu getMiscMenu() {
        ContextMenu menu = new ContextMenu();

        MenuItem rename = new MenuItem(Messages.getString("MainStage.menu_rename_page"));
        rename.setOnAction(new RenamePageHandler(this));
        MenuItem move = new MenuItem(Messages.getString("MainStage.menu_move_page"));
        move.setOnAction(new MovePageHandler(this));
        MenuItem removeFolder = new MenuItem(Messages.getString("MainStage.menu_remove_folder"));
        removeFolder.setOnAction(new DeleteFolderHandler());
        MenuItem info = new MenuItem(Messages.getString("MainStage.menu_page_info"));
        info.setOnAction(new ShowPageDialogHandler(this));
        MenuItem export = new MenuItem(Messages.getString("MainStage.menu_export_page"));
        export.setOnAction(new PageActionHandler(this));
        MenuItem importArchive = new MenuItem(Messages.getString("MainStage.menu_import_page"));
        importArchive.setOnAction(e -> importPages());
        MenuItem reload = new MenuItem(Messages.getString("MainStage.menu_reload_page"));
        reload.setOnAction(new ReloadHandler(this));

        CheckMenuItem defaultPage = new CheckMenuItem(Messages.getString("MainStage.menu_default_page"));
        defaultPage.setSelected(page != null && page.getPath().equalsIgnoreCase(Pref.getInstance().getStartPage()));
        defaultPage.setOnAction(new ToggleDefaultPageHandler(this, defaultPage));

        Menu devices = new Menu(Messages.getString("MainStage.menu_start_page_for_device"));
        for (PageAssignment assignment : LicenseManager.getInstance().getPageAssignments()) {
            CheckMenuItem item = new CheckMenuItem(assignment.getDeviceName());
            item.setSelected(page != null && page.getPath().equalsIgnoreCase(assignment.getPage()));
            item.setOnAction(new PageFlagHandler(this, item, assignment));
            devices.getItems().add(item);
        }
        devices.setDisable(devices.getItems().isEmpty());

        menu.getItems().addAll(rename, move, removeFolder, info, export, importArchive, reload, new SeparatorMenuItem(),
                defaultPage, devices);
        return menu;
    }

    /** The theme chosen in the settings; shown in the theme preview until another page opens. */
    void setTheme(ThemeLayer theme) {
        this.theme = theme;
    }

    /** Copies the image into the images folder and makes it the page background. */
    void setBackgroundImage(String path) {
        File source = new File(path);
        String name = new Date().getTime() + "." + Files.getFileExtension(path);
        File dest = new File(AppPaths.getImagesDirectory() + File.separator + name);
        try {
            Files.copy(source, dest);
        } catch (IOException e) {
            AlertDialogs.show(Messages.getString("MainFrame.Message_image_not_copied"));
            return;
        }
        page.setBackgroundImage(dest.getAbsolutePath());
        page.save();
    }
}
