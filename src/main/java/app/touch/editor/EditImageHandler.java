/*
 * Opens the image editor on the editor's current PNG or JPG file and writes the edited adjustment
 * list back into the owning TouchObjectEditor.
 */
package app.touch.editor;

import app.core.dialogs.AlertDialogs;
import app.core.text.AppPaths;
import app.events2.WindowUtil;
import app.upgrades.ProUpgradeDialogs;
import app.upgrades.products.ProductRegistry;
import app.image.editor.ImageEditorDialog;

import java.io.File;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.stage.Stage;

/**
 * Handler for the 'Edit Image' button.
 */
final class EditImageHandler implements EventHandler<ActionEvent> {
	private TouchObjectEditor owner;
	private final Button button;

	EditImageHandler(TouchObjectEditor implInstance, Button buttonRef) {
		this.owner = implInstance;
		this.button = buttonRef;
	}

	@Override
	public final void handle(ActionEvent event) {
		String fileName = (String) owner.value;
		// Matching is by substring, so a GIF, or any name without ".png" or ".jpg", makes the
		// press a no-op.
		if (fileName.contains(".png") || fileName.contains(".jpg")) {
		} else
			return;
		Stage stage = WindowUtil.getStage(button);
		// The editor opens only when decideAction reports RESULT_SHOWN; any other result ends the
		// press here.
		if (ProUpgradeDialogs.decideAction(2,
				ProductRegistry.getUpgradeInfo(601), true, true) == ProUpgradeDialogs.RESULT_SHOWN) {
			if (!new File(AppPaths.getImagesDirectory() + File.separator + fileName).exists()) {
				Platform.runLater(() -> {
					AlertDialogs.showError("You cannot edit this image. The referenced image does not exist.");
				});
				return;
			}

			ImageEditorDialog idf = new ImageEditorDialog(AppPaths.getImagesDirectory() + File.separator + fileName, stage,
					null, null, (editedPath, list) -> {
						// The list contents are replaced in place rather than the field being
						// reassigned, so references keeps the same list object; the preview is
						// then reloaded.
						owner.references.clear();
						owner.references.addAll(list);
						owner.refreshImage();
					});
			idf.setAdjustments(owner.references);
			idf.initOwner(stage);
			idf.show();
		}
	}
}
