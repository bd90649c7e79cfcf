package app.assets;

import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Pages tab of the asset gallery: lists the page assets (free) when selected.
 */
final class PagesTabSelectionHandler implements EventHandler<Event> {

    private final AssetsMarketPanel panel;

    PagesTabSelectionHandler(AssetsMarketPanel panel) {
        this.panel = panel;
    }

    @Override
    public void handle(Event event) {
        if (panel.pagesTab.isSelected()) {
            panel.loadRemoteItems("pages", panel.pagesTab, AssetInfo.PRICE_TYPE_FREE);
        }
    }
}
