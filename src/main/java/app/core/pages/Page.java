package app.core.pages;

import app.core.model3.ActionContext;

/**
 * One page file (.tml) in the page folder tree; its content is the ActionContext model.
 */
public final class Page {

    private String name = "";
    private String path = "";
    private ActionContext model = new ActionContext();

    public Page() {
    }

    public String getName() {
        return name;
    }

    /** The page name; a trailing ".tml" (file name) is dropped. */
    public void setName(String name) {
        this.name = name != null && name.toLowerCase().endsWith(".tml") ? name.substring(0, name.length() - 4) : name;
    }

    public String getPath() {
        return path;
    }

    /** Relative path below the pages folder, starting with a separator. */
    public void setPath(String path) {
        this.path = path;
        model.setPath(path);
    }

    /** Reads the model from the page file. */
    public void load() {
        model.setPath(path);
        model.load();
    }

    /** Reads the page file again into the same model (editors keep holding it). */
    public void reload() {
        model.setPath(path);
        model.load();
    }

    public ActionContext getModel() {
        return model;
    }

    /** Puts an edited model in place of the loaded one (same page path). */
    void setModel(ActionContext model) {
        this.model = model;
    }
}
