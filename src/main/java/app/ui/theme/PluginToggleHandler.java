/*
 * Starts or stops one plugin depending on whether it is running, with a separate confirmation for
 * each case. In both cases it stores the enabled flag, switches the plugin, relabels the button to
 * offer the opposite action and refreshes the ActionStore.
 */
package app.ui.theme;

import app.core.action.ActionStore;
import app.core.dialogs.AlertDialogs;
import app.frames.Messages;
import app.plugin.Plugin;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

final class PluginToggleHandler implements EventHandler<ActionEvent> {

    private final Plugin plugin;
    private final Button toggleButton;

    PluginToggleHandler(Plugin plugin, Button toggleBtn) {
        this.plugin = plugin;
        this.toggleButton = toggleBtn;
    }

    @Override
    public final void handle(ActionEvent t) {
        if (plugin.isRunning()) {
            boolean doIt = AlertDialogs.confirm(Messages.getString("SettingsFrame.msg_sure_to_stop_plugin"));
            if (doIt) {
                // In both branches the enabled flag is set before disable() or restart() is
                // called. Declining either dialog changes nothing, including the button text.
                plugin.setEnabled(false);
                plugin.disable();
                // After stopping, the button offers "allow"; the other branch relabels it to offer
                // "revoke".
                toggleButton.setText(Messages.getString("SettingsFrame.plugin_allow_btn"));
                ActionStore.getInstance().refresh();
            }
        } else {
            boolean doIt = AlertDialogs.confirm(Messages.getString("SettingsFrame.msg_sure_to_start_plugin"));
            if (doIt) {
                plugin.setEnabled(true);
                plugin.restart();
                toggleButton.setText(Messages.getString("SettingsFrame.plugin_revoke_btn"));
                ActionStore.getInstance().refresh();
            }
        }
    }
}
