package app.assets;

import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Installed tab of the asset gallery: lists the installed assets when selected.
 */
final class InstalledIconPacksTabSelectionHandler implements EventHandler<Event> {

    private final AssetsMarketPanel panel;

    InstalledIconPacksTabSelectionHandler(AssetsMarketPanel panel) {
        this.panel = panel;
    }

    @Override
    public void handle(Event event) {
        if (panel.installedIconPacksTab.isSelected()) {
            panel.loadLocalItems(panel.installedIconPacksTab);
        }
    }
}
