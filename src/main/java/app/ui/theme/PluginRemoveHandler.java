/*
 * Once the user confirms, disables and uninstalls one plugin, clears the owner's plugin selection
 * and refreshes the ActionStore.
 */
package app.ui.theme;

import app.core.action.ActionStore;
import app.core.dialogs.AlertDialogs;
import app.frames.Messages;
import app.plugin.Plugin;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class PluginRemoveHandler implements EventHandler<ActionEvent> {

    private final Plugin plugin;

    private DetailWindow owner;

    PluginRemoveHandler(DetailWindow owner, Plugin plugin) {
        this.owner = owner;
        this.plugin = plugin;
    }

    @Override
    public final void handle(ActionEvent t) {
        boolean doIt = AlertDialogs.confirm(Messages.getString("SettingsFrame.msg_sure_to_remove_plugin"));
        if (doIt) {
            plugin.disable();
            plugin.uninstall();
            // The selection reset, with an empty id, is queued on the FX thread. The ActionStore
            // refresh below runs at once on the current thread, so it can finish before the
            // selection changes.
            Platform.runLater(() -> owner.selectPlugin(""));
            ActionStore.getInstance().refresh();
        }
    }
}
