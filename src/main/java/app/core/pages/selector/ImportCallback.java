package app.core.pages.selector;

import app.core.model3.PageState;

/**
 * Result of the page-archive import window: the import outcome (PageState index 0 ok, 1 error,
 * 2 pages exist already, 99 ok but renamed), or that the user cancelled.
 */
public interface ImportCallback {

    void onImported(PageState state);

    void onCanceled();
}
