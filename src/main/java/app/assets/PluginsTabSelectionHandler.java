package app.assets;

import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Plugins tab of the asset gallery: lists the plugins for this system when selected.
 */
final class PluginsTabSelectionHandler implements EventHandler<Event> {

    private final AssetsMarketPanel panel;

    PluginsTabSelectionHandler(AssetsMarketPanel panel) {
        this.panel = panel;
    }

    @Override
    public void handle(Event event) {
        if (panel.pluginsTab.isSelected()) {
            panel.loadRemoteItems("plugins", panel.pluginsTab, AssetInfo.PRICE_TYPE_PLUGIN);
        }
    }
}
