/*
 * Reacts to a folder-removal request by asking ClipboardManager to remove the folder, then shows a
 * success alert or a not-removed alert depending on the boolean it returns.
 */
package app.gui.plugandplay;

import app.core.dialogs.AlertDialogs;
import app.core.pages.ClipboardManager;
import app.core.pages.dialogs.RemoveFolderListener;
import app.frames.Messages;

final class DeleteFolderCallback implements RemoveFolderListener{
	
	public void onRemove(String folder) {
		if(ClipboardManager.getInstance().removeFolder(folder)){
		    AlertDialogs.show(Messages.getString("msg.folder_is_removed"));
		}
		else{
		    AlertDialogs.show(Messages.getString("msg.folder_isnot_removed_is_not_empty"));
		}
	}
}
