package app.core.pages;

/**
 * Entry of a page tree view: a page or a folder, with its name and path.
 */
public final class PageNode {
    private String name = "";
    private String path = "";
    private boolean folder = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void markAsFolder() {
        folder = true;
    }

    public boolean isFolder() {
        return folder;
    }
}
