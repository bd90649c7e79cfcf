/*
 * Starts the pro-upgrade flow with a message that the plugin needs pro. It opens a
 * FileViewerWindow owned by the owner's stage only when ProUpgradeDialogs.decideAction returns
 * RESULT_SHOWN.
 */
package app.ui.theme;

import app.frames.Messages;
import app.plugin.ui.FileViewerWindow;
import app.upgrades.products.ProductRegistry;
import app.upgrades.ProUpgradeDialogs;
import app.upgrades.UpgradeInfo;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class ProUpgradeHandler implements EventHandler<ActionEvent> {

    private DetailWindow owner;

    ProUpgradeHandler(DetailWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent t) {
        UpgradeInfo info = ProductRegistry.getUpgradeInfo(-1);
        // The info object returned by ProductRegistry is modified in place: this replaces its
        // details text before it is passed to the dialog.
        info.details = Messages.getString("ProUpgrade.msg_use_plugin_needs_pro");
        if (ProUpgradeDialogs.decideAction(2, info, true, true) == ProUpgradeDialogs.RESULT_SHOWN) {
            FileViewerWindow viewerWindow = new FileViewerWindow(owner.stage);
            viewerWindow.show();
        }
    }
}
