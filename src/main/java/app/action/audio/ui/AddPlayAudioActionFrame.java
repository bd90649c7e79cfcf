/*
 * Shows an undecorated dialog that creates a PlayAudioAction from a file path and a volume
 * percent. The add button requires a non-blank path and an integer volume from 1 to 100; otherwise
 * it shows an alert and keeps the dialog open. A valid entry builds the action and passes it to
 * the owning stage, dispatched with actionIndex to a TouchObjectFrame or added to an
 * ActionFrameHost. The title bar drags the window, Escape hides it, and the browse button fills
 * the path from a filtered file dialog.
 */
package app.action.audio.ui;

import app.action.audio.model.PlayAudioAction;
import app.core.dialogs.AlertDialogs;
import app.core.utilities.Pref;
import app.events2.Notification;
import app.events2.SystemUtils;
import app.frames.ActionFrameHost;
import app.frames.Messages;
import app.frames.TouchObjectFrame;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

@Deprecated
public class AddPlayAudioActionFrame extends Stage{

	/**
	 * Lets the anonymous handlers reach the dialog, since this inside them refers to the handler.
	 */
	AddPlayAudioActionFrame self = this;
	/**
	 * Offset between the pointer and the window's top-left corner, taken on press and kept while
	 * dragging.
	 */
	double dragX = 0, dragY = 0;

	TextField audioPathField,volumeField;
	
	/**
	 * Stays -1 when params is empty.
	 */
	int actionIndex = -1;

	public AddPlayAudioActionFrame(final Stage stage, Object[] params) {
		initStyle(StageStyle.UNDECORATED);
		StackPane stackPane = new StackPane();
		Notification.applyBaseStyles(stackPane, this);

		final BorderPane root = new BorderPane();

		stackPane.getStylesheets().add("frames.css");
		stackPane.getStyleClass().add("baseStage");
		
		if (params.length > 0 ){

			 // The last element must be an Integer, or the cast throws ClassCastException; earlier
			 // elements are ignored.
			 actionIndex = (int) params[params.length - 1];
			 
		}

		root.setBottom(Notification.createAddCancelBar(self,new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {


				if(audioPathField.getText() != null && !audioPathField.getText().trim().isEmpty()) {

					
					if(volumeField.getText() == null || volumeField.getText().trim().isEmpty()) {
						
						AlertDialogs.showAlert(Messages.get("AddPlayAudioActionFrame.Message_volume_not_set"));
						
						return;
					}
					
					
					int volume = 0;
					
					try {
					
						// parseInt rejects decimals and surrounding spaces, so "50.5" or " 50"
						// show the alert even though the blank check trims.
						volume = Integer.parseInt(volumeField.getText());
					
					}catch (Exception ex) {
						
						AlertDialogs.showAlert(Messages.get("AddPlayAudioActionFrame.Message_volume_not_correct"));
						
						return;
					}
					
					
					// Example: 0 and 101 are rejected; 1 and 100 are accepted.
					if(volume <= 0 || volume > 100) {
						
						AlertDialogs.showAlert(Messages.get("AddPlayAudioActionFrame.Message_volume_not_correct"));
						return;
					}
					
					
					
					// The action carries the entered path and the checked volume.
					PlayAudioAction action = new PlayAudioAction();
					action.setProperty("KEY_PATH_AUDIO", audioPathField.getText());
					// Stored as an Integer, so PlayAudioAction's execute takes its cast-failure
					// path to read it.
					action.setProperty("KEY_VOLUME_PERCENTAGE", volume);

					// A stage of neither type receives no action, but the dialog still hides.
					if (stage instanceof TouchObjectFrame) {
						((TouchObjectFrame) stage).dispatchAction(action,actionIndex);
					} else if (stage instanceof ActionFrameHost) {
						((ActionFrameHost) stage).addAction(action);
					}

					self.hide();

					
					
				} else {
					
					AlertDialogs.showAlert(Messages.get("AddPlayAudioActionFrame.Message_not_selected_audio_action_not_added"));
					
					return;
				}

				

			}
		}));

		//// TITLE BAR FOR FRAME
		// Create Titlebar
		BorderPane titleBar = Notification.createTitleBar(this, Messages.get("AddPlayAudioActionFrame.Title"));

		// MOVE WINDOW
		titleBar.setOnMousePressed(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// Records where in the window the pointer was pressed, so dragging keeps that
				// point under the pointer.
				dragX = event.getScreenX() - getX();
				dragY = event.getScreenY() - getY();
				titleBar.setCursor(Cursor.MOVE);
			}
		});

		titleBar.setOnMouseDragged(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// Screen position minus the recorded offset gives the new window corner.
				setX(event.getScreenX() - dragX);
				setY(event.getScreenY() - dragY);
			}

		});

		root.setTop(titleBar);

		// CENTER PART
		
		BorderPane centerPane = new BorderPane();
		
		Label label = new Label(Messages.get("AddPlayAudioActionFrame.playback_explain_message"));
		label.getStyleClass().add("StandardLabel");
		label.setWrapText(true);
		
		Notification.setControlWidth(label, 475);
		BorderPane.setMargin(label,new Insets(20, 20, 0, 20));
		
				
		centerPane.setTop(label);
		
		
		VBox vbox_label = new VBox(20);
		final Label audioLabel = new Label(Messages.get("AddPlayAudioActionFrame.Label_audio_file"));
		audioLabel.getStyleClass().add("StandardLabel");
		
		
		
		final Label audioVolumeLabel = new Label(Messages.get("AddPlayAudioActionFrame.label_audio_volume"));
		audioVolumeLabel.getStyleClass().add("StandardLabel");
		
		
		vbox_label.getChildren().add(audioLabel);
		vbox_label.getChildren().add(audioVolumeLabel);
		centerPane.setLeft(vbox_label);
		
		VBox vbox_textEntry = new VBox(10);
		
		audioPathField = new TextField();
		audioPathField.getStyleClass().add("StandardTextfield");
		
		audioPathField.setPrefWidth(300);
		audioPathField.setMaxWidth(300);
		
		vbox_textEntry.getChildren().add(audioPathField);
		HBox hbox_volume = new HBox(2);
		
		volumeField =  new TextField();
		volumeField.getStyleClass().add("StandardTextfield");
		
		volumeField.setPrefWidth(70);
		volumeField.setMaxWidth(70);

		volumeField.setText("100");
		
		hbox_volume.getChildren().add(volumeField);
		
		Label lbl_percent = new Label("%");
		lbl_percent.getStyleClass().add("StandardLabel");
		
		hbox_volume.getChildren().add(lbl_percent);
		
		vbox_textEntry.getChildren().add(hbox_volume);
			
		
		centerPane.setCenter(vbox_textEntry);
		
		String directoryExt = Pref.getInstance().getDefaultDirectory();
		
		// Without a saved default directory, Windows opens the Start Menu Programs folder under
		// ProgramData; other systems use the relative text \applications.
		if (directoryExt.isEmpty()) {
			if (SystemUtils.isWindows()) {
				directoryExt = System.getenv("ProgramData") + "\\Microsoft\\Windows\\Start Menu\\Programs\\";
			} else {
				directoryExt = "\\applications";
			}
		}
		
		// directory the file chooser opens in
		final String initialDirectory = directoryExt;
		
		Button browseButton2 = new Button(Messages.get("AddPlayAudioActionFrame.Button_choose"));
		
		browseButton2.getStyleClass().add("StandardInframeButton");
		browseButton2.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				
				String[] details = AlertDialogs.showOpenDialogWithFilter(Messages.get("AddPlayAudioActionFrame.Title_choose") ,
						initialDirectory,
						new String[] { "*.mp3", "*.wav" },
						self, true);
				
				
				// A null result means no file was chosen, and the path field is left unchanged.
				if (details == null)
					return;


				// Only the first returned entry is used as the path.
				String path = details[0];
				
				
				audioPathField.setText(path);

			}
		});
		
		
		centerPane.setRight(browseButton2);
		BorderPane.setMargin(vbox_textEntry, new Insets(30, 10, 10, 10));
		BorderPane.setMargin(vbox_label, new Insets(33, 10, 10, 20));
		BorderPane.setMargin(browseButton2, new Insets(27, 10, 10, 10));

		root.setLeft(centerPane);
		
		VBox vbox = new VBox(10);
		root.setCenter(vbox);
		
		VBox rightVbox = new VBox(10);
		root.setRight(rightVbox);
		
		stackPane.getChildren().add(root);

		// Fixed 530 by 340 scene with a dark fill behind the styled stack pane.
		Scene scene = new Scene(stackPane, 530, 340);
		scene.setFill(Color.valueOf("#1e1e1e"));
		setScene(scene);

		scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				// Escape hides the dialog without adding an action.
				if (event.getCode().equals(KeyCode.ESCAPE)) {
					self.hide();
				}
			}
		});

	}
}
