package app.core.pages;

import app.core.connection.DeviceConnection;
import app.core.connection.LicenseManager;
import app.core.model3.ActionContext;
import app.core.model3.TriggerInfo;
import app.core.text.AppPaths;
import app.core.utilities.Pref;
import app.flows.ActionVisitor;
import app.solranex.PasteTarget;
import app.state.model.StateEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The page registry: the folder tree of .tml pages below the pages folder and their models,
 * looked up by relative path (leading separator). The default page "(main)" is created on the
 * first start and is never moved, renamed or removed.
 */
public final class ClipboardManager {

    private static ClipboardManager instance;

    private PageFolder rootFolder = new PageFolder();
    private final HashSet<String> hiddenPages = new HashSet<>();
    private String lastPasted = "";

    private ClipboardManager() {
        refresh();
    }

    public static synchronized ClipboardManager getInstance() {
        if (instance == null) {
            instance = new ClipboardManager();
        }
        return instance;
    }

    /** Re-reads the whole page tree from disk; creates the default page when it is missing. */
    public synchronized void refresh() {
        File dir = new File(AppPaths.getPagesDirectory());
        dir.mkdirs();
        File main = new File(AppPaths.getPagesDirectory() + AppPaths.defaultPage);
        if (!main.exists()) {
            ActionContext page = new ActionContext();
            page.setPath(AppPaths.defaultPage);
            page.save();
        }
        ArrayList<Page> before = allPages();
        PageFolder folder = new PageFolder();
        folder.setName("");
        folder.loadFolder(dir, "");
        // pages that were already known keep their model object (editors hold it), re-read in place
        ArrayList<Page> after = new ArrayList<>();
        folder.collectAll(after);
        for (Page p : after) {
            for (Page old : before) {
                if (old.getPath().equalsIgnoreCase(p.getPath())) {
                    ActionContext model = old.getModel();
                    model.load();
                    p.setModel(model);
                    break;
                }
            }
        }
        rootFolder = folder;
        hiddenPages.clear();
        for (Page p : allPages()) {
            if (p.getModel().isHidden()) {
                hiddenPages.add(p.getPath().toLowerCase());
            }
        }
    }

    /** The page list changed on disk (settings saved, page added...): read it again. */
    public void pagesChanged() {
        refresh();
    }

    public synchronized PageFolder getRootFolder() {
        return rootFolder;
    }

    private synchronized ArrayList<Page> allPages() {
        ArrayList<Page> list = new ArrayList<>();
        rootFolder.collectAll(list);
        return list;
    }

    private Page findByPath(String path) {
        if (path == null || path.isBlank()) {
            return null;
        }
        for (Page p : allPages()) {
            if (p.getPath().equalsIgnoreCase(path)) {
                return p;
            }
        }
        return null;
    }

    /** Number of pages (all folders). */
    public int getPageCount() {
        return allPages().size();
    }

    /** The model of the page at this relative path; loaded from disk when not yet known. */
    public ActionContext getPage(String path) {
        Page p = findByPath(path);
        if (p == null && path != null && !path.isBlank() && new File(AppPaths.getPagesDirectory() + path).isFile()) {
            registerPage(path);
            p = findByPath(path);
        }
        return p == null ? null : p.getModel();
    }

    /** A page by path or, failing that, by name (first match). */
    public ActionContext getPageContext(String nameOrPath) {
        ActionContext c = getPage(nameOrPath);
        if (c != null) {
            return c;
        }
        ArrayList<Page> found = new ArrayList<>();
        synchronized (this) {
            rootFolder.collectByName(nameOrPath, found);
        }
        return found.isEmpty() ? null : found.get(0).getModel();
    }

    /** Loads (or reloads) the page file at this relative path and returns its model. */
    public ActionContext loadPage(String relPath) {
        if (relPath == null || !new File(AppPaths.getPagesDirectory() + relPath).isFile()) {
            return null;
        }
        registerPage(relPath);
        return getPage(relPath);
    }

    /** Creates a new empty page file (free grid 4 x 2) and returns its model. */
    public ActionContext createPage(String name, File file) {
        String rel = file.getAbsolutePath().replace(new File(AppPaths.getPagesDirectory()).getAbsolutePath(), "");
        if (!rel.startsWith(File.separator)) {
            rel = File.separator + rel;
        }
        ActionContext page = new ActionContext();
        page.setPath(rel);
        page.save();
        return page;
    }

    /** Makes a page file on disk known to the registry (new, renamed or changed file). */
    public void registerPage(String path) {
        synchronized (this) {
            Page p = findByPath(path);
            if (p != null) {
                p.reload();
                return;
            }
        }
        refresh();
    }

    /** Puts an edited model in place of the registered one; false when its path is unknown. */
    public boolean updatePage(ActionContext page) {
        if (page == null) {
            return false;
        }
        Page p = findByPath(page.getPath());
        if (p == null) {
            return false;
        }
        p.setModel(page);
        return true;
    }

    /**
     * A page file was moved or renamed from oldPath to newPath: references in other pages,
     * device start pages and the default start page follow.
     */
    public void movePage(String oldPath, String newPath) {
        synchronized (this) {
            rootFolder.renameInElements(oldPath, newPath);
        }
        if (oldPath.equalsIgnoreCase(Pref.getInstance().getStartPage())) {
            Pref.getInstance().setDefaultPage(newPath);
        }
        for (DeviceConnection d : LicenseManager.getInstance().getDevices()) {
            d.updateLastPage(oldPath, newPath);
        }
        LicenseManager.getInstance().onPageMoved(oldPath, newPath);
    }

    /** Removes an empty folder (relative path); false when it still holds pages. */
    public boolean removeFolder(String folder) {
        synchronized (this) {
            return rootFolder.removeFolder(folder);
        }
    }

    public void hidePage(String path) {
        hiddenPages.add(path.toLowerCase());
    }

    public void unhidePage(String path) {
        hiddenPages.remove(path.toLowerCase());
    }

    public boolean isHidden(String path) {
        return path != null && hiddenPages.contains(path.toLowerCase());
    }

    /** The page name for a page path (the path itself when no such page is known). */
    public String resolve(String path) {
        ActionContext c = getPage(path);
        return c == null ? path : c.getName();
    }

    /** Whether the image name is one of the entries of the asset list (";", "," or line separated). */
    public boolean isAssetListed(String name, String assetList) {
        if (name == null || name.isBlank() || assetList == null || assetList.isBlank()) {
            return false;
        }
        for (String entry : assetList.split("[;,\\r\\n]")) {
            if (entry.trim().equalsIgnoreCase(name.trim())) {
                return true;
            }
        }
        return false;
    }

    /** Remembers the text last pasted into a button field. */
    public void register(PasteTarget target) {
        if (target != null && target.getPending() != null) {
            lastPasted = target.getPending();
        }
    }

    /** Buttons on any page that use the given state. */
    public ArrayList<TriggerInfo> findUsages(StateEntry entry) {
        synchronized (this) {
            return rootFolder.findMatches(entry);
        }
    }

    /** Buttons on any page that run the given flow template. */
    public ArrayList<TriggerInfo> findUsages(ActionVisitor flow) {
        synchronized (this) {
            return rootFolder.findMatchesByQuery(flow);
        }
    }
}
