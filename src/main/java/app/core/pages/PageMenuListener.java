package app.core.pages;

/**
 * The page menu of the Pages screen: remove the selected page, make a new one, show the misc
 * menu, and change the preview scale.
 */
public interface PageMenuListener {

    void onRemovePage();

    void onNewPage();

    void onShowMenu();

    void onScaleChanged(double scale);
}
