/*
 * Once the user confirms, replaces the app's data folder with a chosen backup folder. The work is
 * handed to WindowUtil.runInBackground together with the owner's scene. The steps run in order:
 * plugins are stopped, any still running are force-closed, settings are closed, the current data
 * folder is deleted and the backup is copied in its place. On success the user is told to restart;
 * on failure the error is logged and an error dialog is shown.
 */
package app.ui.theme;

import app.core.text.AppPaths;
import app.events2.WindowUtil;
import app.core.dialogs.AlertDialogs;
import app.core.log.Logger;
import app.events2.Settings;
import app.plugin.PluginManager;
import app.frames.Messages;

import java.io.File;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;

import org.apache.commons.io.FileUtils;

final class RestoreBackupHandler implements EventHandler<ActionEvent> {

    private final File backupFile;

    private DetailWindow owner;

    RestoreBackupHandler(DetailWindow owner, File backupFile) {
        this.owner = owner;
        this.backupFile = backupFile;
    }

    @Override
    public final void handle(ActionEvent t) {
        File backup = backupFile;
        boolean doIt = AlertDialogs.confirm(Messages.getString("SettingsFrame.are_you_sure_to_restore_backup"));
        if (doIt) {
            Scene scene = owner.getScene();
            WindowUtil.runInBackground(scene, new Runnable() {
                @Override
                public final void run() {
                    File currentStateFolder = new File(AppPaths.getDataFolder());
                    try {
                        Logger.getInstance().logInfo("Auto-Backup", "Stopping plugins...");
                        // Plugins and settings are shut down first, before the folder that holds
                        // their data is deleted.
                        PluginManager.getInstance().stopPlugins();
                        Logger.getInstance().logInfo("Auto-Backup", "Force close not stopped plugins...");
                        PluginManager.getInstance().forceClosePlugins();
                        Settings.getInstance().close();
                        Logger.getInstance().logInfo("Auto-Backup", "Delete current data folder...");
                        // After this line the old data is gone. If the delete throws, control
                        // jumps to the outer catch and no copy is attempted.
                        FileUtils.deleteDirectory(currentStateFolder);
                        Logger.getInstance().logInfo("Auto-Backup", "Restore backup to data folder...");
                        // A copy failure is logged and reported as an error; the data folder may
                        // then be empty or partial.
                        try {
                            FileUtils.copyDirectory(backup, currentStateFolder);
                        } catch (Exception ex) {
                            Logger.getInstance().logInfo("Auto-Backup", "Restore backup failed: " + ex.getMessage());
                            Logger.getInstance().logInfo("Auto-Backup", "Restore backup failed: Try to restore the backup manually, more information check https://www.deskpad.example/faq.php?faqId=restoring-deskpad-backups");
                            AlertDialogs.showError("Something went wrong...", "Restoring the backup failed. Please try again. If it fails again, visit our websites FAQ for a guide to restore the backup manually.");
                            return;
                        }
                        // This is reached only when both the delete and the copy have succeeded.
                        AlertDialogs.showInfo(Messages.getString("SettingsFrame.backup_is_restored_tp_will_be_closed_please_restart"));
                    } catch (IOException e) {
                        // An IOException caught here comes from a step before the copy, such as
                        // deleting the folder. In that case the restart message is not shown.
                        Logger.getInstance().logError("Auto-Backup", "Backup failed: " + e.getMessage());
                        AlertDialogs.showError("Something went wrong...", "Restoring the backup failed. Please try again. If it fails again, visit our websites FAQ for a guide to restore the backup manually.");
                    }
                }
            });
        }
    }
}
