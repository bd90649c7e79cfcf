package app.core.p.selector;

/**
 * Receives the new-page dialog's result: a page or a folder with this name, to be made in the
 * chosen directory (relative to the pages directory, "" for its root).
 */
public interface PageSelectorCallback {

    void addPage(String name, String directory);

    void addFolder(String name, String directory);
}
