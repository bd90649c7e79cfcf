package app.solranex;

import app.core.text.AppPaths;
import app.core.action.BaseAction;
import app.core.dialogs.AlertDialogs;
import app.core.log.Logger;
import app.core.model3.ButtonModel;
import app.core.model3.Position;
import app.core.premade.ActionItem;
import app.core.premade.ControlRegistry;
import app.core.premade.PremadeField;
import app.core.premade.dialog.PremadeDialog;
import app.core.tagedit.DropListener;
import app.frames.Messages;
import app.gui.solranex.SolraNexScreen;
import app.mainwindow.MainStage;
import app.touch.editor.ControlHandler;

import com.google.common.io.Files;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import net.coobird.thumbnailator.Thumbnails;

import org.json.JSONObject;

/**
 * Handles drops onto one grid cell. The cell's position is fixed when the handler is made: rowIndex
 * holds the column (x) and colIndex the row (y), the order Position and the grid take.
 */
final class DropHandler implements DropListener {


	private final int rowIndex;
	private final int colIndex;
	private SolraNexScreen owner;


	DropHandler(SolraNexScreen owner, int rowIndex, int colIndex) {
		this.owner = owner;
		this.rowIndex = rowIndex;
		this.colIndex = colIndex;
	}


	@Override
	public final void onFileDropped(String fileName) {

		// only image files are accepted
		if (fileName.contains(".png") || fileName.contains(".jpg") || fileName.contains(".gif")) {


			if (AlertDialogs.confirm(Messages.getString("MainFrame.Message_would_you_use_dropped_file_as_new_icon_image_for_button"))) {


				// A copy is edited so the grid model stays unchanged until applyModelAt.
				ButtonModel buttonModel = owner.grid.getModelAt(this.rowIndex, this.colIndex).copy( false);


				// Files already in the image directory are not touched at all, so the button keeps
				// its old image in that case.
				if (!fileName.contains(AppPaths.getImageDir())) {


					boolean doCreateSnapshot = true;
					String fileExtension = ".png";
					// Later checks win: a name that contains both ".jpg" and ".gif" is stored as
					// ".gif".
					if (fileName.toLowerCase().contains(".jpg")) fileExtension = ".jpg";

					if (fileName.toLowerCase().contains(".gif")) {
						fileExtension = ".gif";
						doCreateSnapshot = false;
					}

					// The file is named by the millisecond timestamp, so two drops in the same
					// millisecond write to the same name.
					String storeAs = new Date().getTime() + fileExtension;

					String dest = AppPaths.getImageDir() + File.separator + storeAs;


					try {

						// Still images are scaled into 128x128 with alpha. GIFs are copied
						// unchanged so any animation is kept.
						if (doCreateSnapshot) {
							Thumbnails.of(fileName).size(128, 128).imageType(BufferedImage.TYPE_INT_ARGB).toFile(dest);
						} else {
							Files.copy(new File(fileName), new File(dest));
						}

					} catch (IOException ioEx) {
						Logger.getInstance().logError(
								"Edit Button",
								"Could not store dropped image. " + ioEx.getMessage()
						);
						return;
					}


					//update the name of the image in the model
					buttonModel.setImageName(storeAs);
					//Apply model at the drop position
					owner.applyModelAt(rowIndex, colIndex, buttonModel);

				}
			}
		}
	}

	@Override
	public final void onTextDropped(String idText) {


		int id;

		try {

			// The dropped text must be a premade control's integer id. Whitespace around it is
			// allowed.
			id = Integer.parseInt(idText.trim());

		} catch (Exception ex) {
			Logger.getInstance().logError(
					"Premade Controls",
					"Could not drop premade control. Id is corrupt."
			);
			return;

		}


		// try to find the premade control for this ID

		ActionItem controlItem = ControlRegistry.getInstance().findById(id);

		if (null == controlItem) {
			Logger.getInstance().logError(
					"Premade Controls",
					"Could not drop premade control. No matching ID found."
			);

			return;

		}

		//Open the user values panel for this ActionItem

		Position pos = new Position(this.rowIndex, this.colIndex);

		// Runs once the user confirms the dialog. Placeholders are filled before the JSON is
		// parsed, so a value that breaks the JSON ends in the catch below.
		PremadeDialog.ValuesListener userValuesHandleListener = (userValues) -> {


			//retrieve the JSON
			String buttonJson = controlItem.getJson().toString();

			//replace global values
			for (PremadeField premadeGlobal : controlItem.getFields()) {

				// INT_STRING_LIST placeholders are quoted in the JSON, so the quotes are replaced too
				if (premadeGlobal.getType().equalsIgnoreCase("INT_STRING_LIST")) {
					// Quotes are removed with the placeholder, so the value goes in as raw JSON
					// and not as a string.
					buttonJson = buttonJson.replace("\""+premadeGlobal.getPlaceholder()+"\"", premadeGlobal.getValue());
				} else {
					buttonJson = buttonJson.replace(premadeGlobal.getPlaceholder(), premadeGlobal.getValue());
				}

			}

			//Create new ButtonModel
			try {

				ButtonModel newButtonModel = ButtonModel.fromJson(new JSONObject(buttonJson));
				newButtonModel.applyProfile(userValues);


				//for all actions in the new model, set the user values for exact action
				for (BaseAction hasValuesOfAction : newButtonModel.getActions()) {

					if (hasValuesOfAction instanceof ControlHandler) {
						((ControlHandler)hasValuesOfAction).applyUserValues(userValues);
					}

				}

				for (BaseAction hasValuesOfEvent : newButtonModel.getEvents()) {

					if (hasValuesOfEvent instanceof ControlHandler) {
						((ControlHandler)hasValuesOfEvent).applyUserValues(userValues);
					}

				}

				// The hold action is cast to ControlHandler with no type check. A
				// ClassCastException lands in the same catch as parse errors.
				if (null != newButtonModel.getHoldValueAction()) {

					// keep the hold actions only if they are enabled in the user values
					if (userValues.getSettings().isHoldActionEnabled()) {

						((ControlHandler)newButtonModel.getHoldValueAction()).applyUserValues(userValues);
						((ControlHandler)newButtonModel.getHoldValueAction()).update();
					} else {

						// Both hold fields are cleared together so no half-configured hold
						// behaviour is left.
						newButtonModel.setHoldValueAction(null);
						newButtonModel.setHoldAction(null);
					}
				}

				// When placement fails, nothing happens and the user gets no message.
				if (owner.placeButton(newButtonModel.toJson(false,false),pos)) {

					//show button
					MainStage.instance.refreshCurrentTab(false);

					// show the message defined for after the control is created
					if (null != controlItem.getAfterCreateMessage()
						&& !controlItem.getAfterCreateMessage().isBlank()
					) {
						AlertDialogs.showMessage(
								Messages.getString("PremadeControls.title_premade_button_added"),
								controlItem.getAfterCreateMessage());
					}


					return;
				}

			} catch (Exception jsonParseErrorEx) {

				Logger.getInstance().logError(
						"Premade Controls",
						"Could not create new button data with uservalues. " + jsonParseErrorEx.getMessage()
				);

				//Communicate error to user with alert
				AlertDialogs.showMessage(
						Messages.getString("Global.error"),
						Messages.getString("PremadeControls.error_msg.button_failed_parsing_user_values")
						 );

			}
		};


		PremadeDialog userValuesDialog = new PremadeDialog(controlItem, pos, userValuesHandleListener);
		userValuesDialog.show();

	}
}
