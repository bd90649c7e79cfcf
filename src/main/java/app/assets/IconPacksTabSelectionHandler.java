package app.assets;

import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Icon packs tab of the asset gallery: lists the icon packs of the shop when selected.
 */
final class IconPacksTabSelectionHandler implements EventHandler<Event> {

    private final AssetsMarketPanel panel;

    IconPacksTabSelectionHandler(AssetsMarketPanel panel) {
        this.panel = panel;
    }

    @Override
    public void handle(Event event) {
        if (panel.iconPacksTab.isSelected()) {
            panel.loadRemoteItems("iconpacks", panel.iconPacksTab, AssetInfo.PRICE_TYPE_PAID);
        }
    }
}
