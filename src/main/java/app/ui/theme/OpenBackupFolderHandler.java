/*
 * Asks the user for confirmation, then opens a folder in the system's file browser through
 * java.awt.Desktop.
 */
package app.ui.theme;

import app.core.dialogs.AlertDialogs;
import app.events2.SystemUtils;
import app.frames.Messages;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class OpenBackupFolderHandler implements EventHandler<ActionEvent> {

    private final File folder;

    OpenBackupFolderHandler(File folder) {
        this.folder = folder;
    }

    @Override
    public final void handle(ActionEvent t) {
        boolean doIt = AlertDialogs.confirm(Messages.getString("SettingsFrame.do_you_want_to_open_backup_folder"));
        if (doIt) {
            // On Unix the open call is queued on the AWT event thread and the handler returns at
            // once. On other systems it runs directly on the calling thread. In both cases an
            // IOException is only printed.
            if (SystemUtils.isUnix()) {
                EventQueue.invokeLater(() -> {
                    try {
                        Desktop.getDesktop().open(folder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
                return;
            }
            try {
                Desktop.getDesktop().open(folder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
