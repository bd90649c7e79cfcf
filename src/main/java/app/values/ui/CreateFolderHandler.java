/*
 * Handles the create-folder action, but only when ProUpgradeDialogs.decideAction returns
 * RESULT_SHOWN. It then opens a 500-wide text prompt centered on the main stage and sanitizes the
 * entered name. A name that already exists as a folder in the pane's current folder is rejected
 * with a message. Otherwise the folder is added, the registry is saved and the pane is refreshed.
 */
package app.values.ui;

import app.core.dialogs.AlertDialogs;
import app.events2.ImageLoader;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.upgrades.ProUpgradeDialogs;
import app.upgrades.UpgradeInfo;
import app.upgrades.products.ProductRegistry;

import java.awt.Point;
import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.TextInputDialog;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

final class CreateFolderHandler implements EventHandler<ActionEvent> {

	private ValueListPane.ProUpgradePane	tab;

	CreateFolderHandler(ValueListPane.ProUpgradePane proUpgradePane) {
		this.tab = proUpgradePane;
	}

	@Override
	public final void handle(ActionEvent event) {
		UpgradeInfo product = ProductRegistry.getProduct(803);
		product.details = Messages.get("ProUpgrade.msg_global_states_needs_pro");
		int action = ProUpgradeDialogs.decideAction(2, product, true, false);

		// Any other result from decideAction ends the handler without showing the prompt.
		if (action == ProUpgradeDialogs.RESULT_SHOWN) {
			TextInputDialog dialog = new TextInputDialog("");
			dialog.initStyle(StageStyle.UNDECORATED);

			dialog.setContentText(Messages.get("Generic_create_folder_content"));
			dialog.setHeaderText(Messages.get("Generic_create_folder_title"));

			dialog.getDialogPane().getStylesheets().add("dialogs.css");
			dialog.getDialogPane().setPrefWidth(500);
			dialog.getDialogPane().setMinWidth(500);
			dialog.getDialogPane().setMaxWidth(500);

			// The dialog's own window is a Stage, so its icon and position can be set before
			// showAndWait opens it.
			Stage owner = (Stage) dialog.getDialogPane().getScene().getWindow();
			owner.getIcons().add(ImageLoader.getInstance().getImage("androidicon.png"));

			// The 500 by 200 size passed for centering matches the fixed 500 width given to the
			// dialog pane above.
			Point loc = WindowUtil.getCenteredPosition(MainStage.instance, 500, 200);

			owner.setX(loc.x);
			owner.setY(loc.y);

			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()) {
				String folderName = WindowUtil.sanitizeName(result.get());

				// containsValueName only matches folder children and ignores case, so a value with
				// the same name does not block the folder.
				if (StateRegistry.getInstance().containsValueName(tab.owner.currentFolder, folderName)) {
					AlertDialogs.showMessage(Messages.get("general.msg_folder_already_exists"));
					return;
				}

				StateRegistry.getInstance().addFolder(tab.owner.currentFolder, folderName);
				// addFolder does not write to disk, so saveValues has to be called here or the new
				// folder is lost on restart.
				StateRegistry.getInstance().saveValues();
				//Refresh
				tab.owner.refresh();
			}
		}
	}
}
