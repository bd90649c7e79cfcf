/*
 * Handles the Add Pack button. It imports a pack through WindowUtil, reloads the name list, then
 * selects and shows the new pack by the name in its info.txt. The reload comes first so that the
 * name is already among the combo box items.
 */
package app.frames;

import app.core.model3.PageInfo;
import app.events2.WindowUtil;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class AddPackHandler implements EventHandler<ActionEvent> {
    private IconPackFrame frame;

    AddPackHandler(IconPackFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(final ActionEvent event) {
        File newPack = WindowUtil.importIconPack(frame.self);

        // refresh the list
        frame.reloadPackNames();
        PageInfo pack = PageInfo.fromFile(
                new File(newPack.getAbsolutePath() + "/info.txt"));
        frame.packSelector.setValue(pack.name);
        frame.showPack(pack.name);
    }
}
