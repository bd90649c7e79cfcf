/*
 * Creates a new backup through WindowUtil.createBackup, passing the owner's stage, then reloads
 * the owner's backup list.
 */
package app.ui.theme;

import app.events2.WindowUtil;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class WindowRefreshHandler implements EventHandler<ActionEvent> {

    private DetailWindow owner;

    WindowRefreshHandler(DetailWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent t) {
        WindowUtil.createBackup(owner.stage);
        owner.reloadBackups();
    }
}
