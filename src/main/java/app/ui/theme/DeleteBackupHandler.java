/*
 * Deletes one backup folder, including its contents, once the user confirms in a dialog, and then
 * has the owner window reload its backup list.
 */
package app.ui.theme;

import app.core.dialogs.AlertDialogs;
import app.core.log.Logger;
import app.frames.Messages;

import java.io.File;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import org.apache.commons.io.FileUtils;

final class DeleteBackupHandler implements EventHandler<ActionEvent> {

    private final File backupFile;

    private DetailWindow owner;

    DeleteBackupHandler(DetailWindow owner, File backupFile) {
        this.owner = owner;
        this.backupFile = backupFile;
    }

    @Override
    public final void handle(ActionEvent t) {
        File backupToDelete = backupFile;
        boolean doIt = AlertDialogs.confirm(Messages.getString("SettingsFrame.are_you_sure_to_delete_backup"));
        // If the user declines the dialog, both the folder and the list stay as they are.
        if (doIt) {
            try {
                FileUtils.deleteDirectory(backupToDelete);
                // The list is reloaded only after a successful delete. On IOException the error is
                // only logged and the list is left as it was.
                owner.reloadBackups();
            } catch (IOException e) {
                Logger.getInstance().logError("Icon Pack", "Cannot remove the icon pack from " + backupToDelete.getAbsolutePath());
            }
        }
    }
}
