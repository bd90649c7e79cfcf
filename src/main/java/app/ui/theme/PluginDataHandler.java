/*
 * Clears the stored data of one plugin through DetailWindow.clearPluginData, using the plugin's
 * id, then refreshes the owner's plugin list.
 */
package app.ui.theme;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class PluginDataHandler implements EventHandler<ActionEvent> {

    private final String pluginId;

    private DetailWindow owner;

    PluginDataHandler(DetailWindow owner, String pluginName, String pluginId) {
        this.owner = owner;
        this.pluginId = pluginId;
    }

    @Override
    public final void handle(ActionEvent t) {
        DetailWindow.clearPluginData(pluginId);
        owner.refreshPluginList();
    }
}
