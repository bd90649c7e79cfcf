/*
 * Opens the folder-removal dialog beside the main window, with DeleteFolderCallback as its
 * listener.
 */
package app.gui.plugandplay;

import app.mainwindow.MainStage;
import app.core.pages.dialogs.RemoveFolderDialog;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class DeleteFolderHandler implements EventHandler<ActionEvent>{
	
	public void handle(ActionEvent e) {
		final double tx = MainStage.instance.getX(), ty = MainStage.instance
				.getY();
		final RemoveFolderDialog d = new RemoveFolderDialog(300, 400, new DeleteFolderCallback());
		d.setX(tx + 330);
		d.setY(ty + 138);
		// JavaFX only accepts an owner before a stage is first shown, so initOwner must stay ahead
		// of show().
		d.initOwner(MainStage.instance);
		d.show();
	}
}
