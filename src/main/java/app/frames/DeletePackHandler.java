/*
 * Deletes the selected pack's directory after the user confirms, and refuses when fewer than two
 * packs are listed. After a delete, the names are reloaded and the first pack in sorted order is
 * shown. A failed delete is only logged, and the list is left unchanged.
 */
package app.frames;

import app.core.dialogs.AlertDialogs;
import app.core.log.Logger;

import java.io.File;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import org.apache.commons.io.FileUtils;

final class DeletePackHandler implements EventHandler<ActionEvent> {
    private IconPackFrame frame;

    DeletePackHandler(IconPackFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(final ActionEvent event) {
        if (frame.packNames.size() < 2) {
            AlertDialogs.showMessage(Messages.getString("SelectIconFromIconPackStage.cannot_remove_last_iconpack"));
            return;
        }

        // The directory is looked up by the name stored in info.txt, not by the folder name.
        File iconPackDirectory = IconPackFrame.
                findPackDirectory(frame.selectedPack);

        if (AlertDialogs.confirm(
                Messages.getString("SelectIconFromIconPackStage.are_you_sure_to_delete_icon_pack"))) {
            try {
                FileUtils.deleteDirectory(iconPackDirectory);
                frame.reloadPackNames();
                // reloadPackNames runs first, so index 0 names a pack that still exists.
                frame.showPack(frame.packNames.get(0));
            } catch (IOException ex) {
                Logger.getInstance().logError(
                        "Icon Pack", "Cannot remove the icon pack from " +
                                iconPackDirectory.getAbsolutePath());
            }
        }
    }
}
