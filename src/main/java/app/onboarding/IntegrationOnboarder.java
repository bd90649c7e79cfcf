/*
 * Builds and shows a modal setup wizard for one integration, chosen by an integer flow code: 11,
 * 6, 20, 19 or 15. showIntegrationSetup fills an OnboardingFlow with pages. Each case adds a
 * numbered page 1, then one or two custom pages, then a numbered page 2, and the method finally
 * opens an OnboardingStage over the main window. Each custom page is a VBox holding explanation
 * text, step rows from createStepRow, links and input fields. Text fields write their trimmed
 * values into Pref on every change. Three of them also debounce a background task through static
 * Timer fields that outlive any one wizard, so typing in a later wizard replaces a task scheduled
 * by an earlier one. The Hue bridge case instead starts a pairing thread when a bridge is chosen.
 */
package app.onboarding;

import app.core.utilities.Pref;
import app.core.theme.ThemeManager;
import app.events2.ActionSender;
import app.events2.FileUtil;
import app.events2.Notification;
import app.events2.EventBus2;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.cyronix.HueBridge;
import app.cyronix.HueBridges;
import app.integrations.cyronix.events.HueConnectedMsg;
import app.ui.theme.OpenTwitchAuthHandler;
import app.ui.theme.OpenTwitchTokenPageHandler;

import java.util.ArrayList;
import java.util.Timer;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IntegrationOnboarder {
	/**
	 * Debounce timer for the flow-6 password field; it is replaced on every keystroke, so only the
	 * save task from the last edit runs.
	 */
	private static Timer obsSaveTimer;
	/**
	 * Same debounce for the flow-19 password, but it schedules a PhotoshopStatusUpdater after 1000
	 * ms instead of 2000 ms.
	 */
	private static Timer photoshopSaveTimer;
	/**
	 * Debounce for the second flow-11 token field; it fires TwitchReconnectTask 2000 ms after the
	 * last change.
	 */
	private static Timer twitchSaveTimer;
	/**
	 * Per-instance list exposed by getSteps; the static setup code here does not touch it.
	 */
	private ArrayList<FileUtil> steps = new ArrayList<FileUtil>();

	/**
	 * PROCESSING THE STEPS INTO JAVAFX NODES
	 */

	public static void showIntegrationSetup(int flow) {
		// The flow is set up for the given code. A code with no matching case leaves it without
		// pages, but the stage below is still created and shown.
		OnboardingFlow f = new OnboardingFlow();
		f.setStep(flow);

		// Shared locals are reused across the cases, and each case assigns them before use; step
		// is only assigned in the Hue bridge case.
		HBox step;
		Label txt;
		String intName;
		VBox container;
		TextField input;
		switch (flow) {
			case 11 : // twitch
				intName = Messages.get("ActionCat.twitch");
				f.setHelpUrl("https://www.vendor.example/blog/post/tutorials/start-using-twitch-v3.php");
				// Every case adds numbered page 1 first and numbered page 2 last, with its custom
				// pages added in between.
				f.addPage(new OnboardingPage(1, intName, "twitch"));

				container = new VBox();
				// The message pattern is filled with the integration's display name and becomes
				// the first line of each case's custom page.
				txt = new Label(Messages.format("IntegrationOnboarder.explain_setup_step", intName));
				txt.getStyleClass().add("IntegrationOnboardingDefaultLabel");
				txt.setWrapText(true);
				container.getChildren().add(txt);

				container.getChildren().add((createStepRow(1, Messages.get("IntegrationOnboarder.Twitch.step_one_authenticate_twitch"))));

				Hyperlink link = new Hyperlink(Messages.get("IntegrationOnboarder.Twitch.link_label_authenticate_account"));
				link.setOnAction(new OpenTwitchAuthHandler());
				link.setPadding(new Insets(10, 0, 0, 70));
				container.getChildren().add(link);

				input = new TextField();
				input.getStyleClass().add("StandardTextfield");
				// Stores the trimmed account token on every keystroke with no delay and no
				// reconnect; only the chat token field below schedules a reconnect.
				input.textProperty().addListener((observable, oldValue, newValue) -> {
					Pref.getInstance().setTwitchAccountToken(newValue.trim());
				});
				Notification.setControlWidth(input, 150);
				VBox.setMargin(input, new Insets(10, 30, 0, 70));
				container.getChildren().add(input);


				f.addPage(new OnboardingPage(intName, "twitch", Messages.get("IntegrationOnboarder.Twitch.connect_account"), container));

				container = new VBox();
				container.getChildren().add(txt);

				container.getChildren().add((createStepRow(2, Messages.get("IntegrationOnboarder.Twitch.step_two_authenticate_chat"))));

				link = new Hyperlink(Messages.get("IntegrationOnboarder.Twitch.link_label_authenticate_chat"));
				link.setOnAction(new OpenTwitchTokenPageHandler());
				link.setPadding(new Insets(10, 0, 0, 70));
				container.getChildren().add(link);

				input = new TextField();
				input.getStyleClass().add("StandardTextfield");
				// Every change stores the trimmed chat token at once and then restarts a 2000 ms
				// countdown. For example, typing "abc" quickly cancels two pending tasks, and only
				// the one scheduled after "c" runs TwitchReconnectTask.
				input.textProperty().addListener((observable, oldValue, newValue) -> {
					Pref.getInstance().setTwitchChatToken(newValue.trim());
					if (twitchSaveTimer != null) {
						try {
							// Timer.cancel stops the old timer's thread and discards its
							// not-yet-run task. Any exception here is swallowed, so the new timer
							// below is still created.
							twitchSaveTimer.cancel();
						}
						catch (Exception ignore) {
						}
					}
					// A fresh Timer is needed because a cancelled Timer throws
					// IllegalStateException on any further schedule call.
					twitchSaveTimer = new Timer();
					twitchSaveTimer.schedule(new TwitchReconnectTask(), 2000);
				});
				Notification.setControlWidth(input, 150);
				VBox.setMargin(input, new Insets(10, 30, 0, 70));
				container.getChildren().add(input);


				f.addPage(new OnboardingPage(intName, "twitch", Messages.get("IntegrationOnboarder.Twitch.connect_chat"), container));

				f.addPage(new OnboardingPage(2, intName, "twitch"));
				break;

			case 6 : // OBS
				intName = Messages.get("ActionCat.obs");
				f.setHelpUrl("https://www.vendor.example/blog/post/tutorials/obs-get-started.php");
				f.addPage(new OnboardingPage(1, intName, "obs"));

				container = new VBox();
				txt = new Label(Messages.format("IntegrationOnboarder.explain_setup_step", intName));
				txt.getStyleClass().add("IntegrationOnboardingDefaultLabel");
				txt.setWrapText(true);
				container.getChildren().add(txt);

				container.getChildren().add((createStepRow(1, Messages.get("IntegrationOnboarder.Obs.step_one_download_websocket_plugin"))));

				container.getChildren().add((createStepRow(2, Messages.get("IntegrationOnboarder.Obs.step_two_start_obs"))));

				container.getChildren().add((createStepRow(3, Messages.get("IntegrationOnboarder.Obs.step_three_fill_in_the_same_password"))));

				input = new TextField();
				input.getStyleClass().add("StandardTextfield");
				// Same debounce as the chat token: stores the trimmed password, then runs
				// ObsPasswordSaveTask 2000 ms after the last change.
				input.textProperty().addListener((observable, oldValue, newValue) -> {
					Pref.getInstance().setObsPassword(newValue.trim());
					if (obsSaveTimer != null) {
						try {
							obsSaveTimer.cancel();
						}
						catch (Exception ignore) {
						}
					}
					obsSaveTimer = new Timer();
					obsSaveTimer.schedule(new ObsPasswordSaveTask(), 2000);
				});
				Notification.setControlWidth(input, 150);
				VBox.setMargin(input, new Insets(10, 30, 0, 70));
				// The listener is already attached, so pre-filling a saved non-blank password
				// stores it again and schedules a save task 2000 ms later. A blank saved value
				// leaves the field empty and schedules nothing.
				if (!Pref.getInstance().getObsPassword().isBlank()) {
					input.setText(Pref.getInstance().getObsPassword());
				}
				container.getChildren().add(input);

				// Status area: a 32-pixel spinner above a waiting message, set 30 pixels below the
				// field by its top margin.
				VBox statusContainer = new VBox();
				StackPane pContainer = new StackPane();
				ProgressIndicator progress = new ProgressIndicator();
				progress.setPrefWidth(32);
				progress.setPrefHeight(32);
				pContainer.getChildren().add(progress);
				statusContainer.getChildren().add(pContainer);
				pContainer = new StackPane();
				txt = new Label(Messages.get("IntegrationOnboarder.Obs.status_waiting_for_websocket_plugin_response"));
				txt.getStyleClass().add("IntegrationOnboardingDefaultLabel");
				// The label carries this case's flow code, 6, as user data; the same pattern marks
				// the flow-20 and flow-19 status labels with 20 and 19.
				txt.setUserData(6); // OBS plugin
				pContainer.getChildren().add(txt);
				statusContainer.getChildren().add(pContainer);
				container.getChildren().add(statusContainer);
				VBox.setMargin(statusContainer, new Insets(30, 0, 0, 0));

				f.addPage(new OnboardingPage(intName, "obs", Messages.get("IntegrationOnboarder.label_title_setup_connection"), container));
				f.addPage(new OnboardingPage(2, intName, "obs"));
				break;

			case 20 : // Lightroom
				intName = Messages.get("ActionCat.lightroom");
				f.setHelpUrl("https://www.vendor.example/blog/post/tutorials/connect-lightroom.php");
				f.addPage(new OnboardingPage(1, intName, "lightroom"));

				container = new VBox();
				txt = new Label(Messages.format("IntegrationOnboarder.explain_setup_step", intName));
				txt.getStyleClass().add("IntegrationOnboardingDefaultLabel");
				txt.setWrapText(true);
				container.getChildren().add(txt);

				container.getChildren().add((createStepRow(1, Messages.get("IntegrationOnboarder.Lightroom.step_one_download_lr_plugin"))));

				link = new Hyperlink(Messages.get("General.download"));
				link.setOnAction(new DownloadLinkHandler());
				link.setPadding(new Insets(10, 0, 0, 70));
				container.getChildren().add(link);

				container.getChildren().add((createStepRow(2, Messages.get("IntegrationOnboarder.Lightroom.step_two_start_lightroom_and_install"))));

				container.getChildren().add((createStepRow(3, Messages.get("IntegrationOnboarder.Lightroom.step_three_wait_for_connection"))));

				statusContainer = new VBox();
				pContainer = new StackPane();
				progress = new ProgressIndicator();
				progress.setPrefWidth(32);
				progress.setPrefHeight(32);
				pContainer.getChildren().add(progress);
				statusContainer.getChildren().add(pContainer);
				pContainer = new StackPane();
				txt = new Label(Messages.get("IntegrationOnboarder.status_connecting"));
				txt.getStyleClass().add("IntegrationOnboardingDefaultLabel");
				txt.setUserData(20); // Lightroom
				pContainer.getChildren().add(txt);
				statusContainer.getChildren().add(pContainer);
				// This status area is visible from the start, whereas the flow-19 status area
				// starts hidden and is handed to PhotoshopStatusUpdater.
				statusContainer.setVisible(true);
				container.getChildren().add(statusContainer);
				VBox.setMargin(statusContainer, new Insets(30, 0, 0, 0));

				f.addPage(new OnboardingPage(intName, "lightroom", Messages.get("IntegrationOnboarder.label_title_setup_connection"), container));
				f.addPage(new OnboardingPage(2, intName, "lightroom"));
				break;

			case 19 : // Photoshop
				intName = Messages.get("ActionCat.photoshop");
				f.setHelpUrl("https://www.vendor.example/blog/post/tutorials/connect-photoshop.php");
				f.addPage(new OnboardingPage(1, intName, "photoshop"));

				container = new VBox();
				txt = new Label(Messages.format("IntegrationOnboarder.explain_setup_step", intName));
				txt.getStyleClass().add("IntegrationOnboardingDefaultLabel");
				txt.setWrapText(true);
				container.getChildren().add(txt);

				container.getChildren().add((createStepRow(1, Messages.get("IntegrationOnboarder.Photoshop.step_one_enable_remote_connections"))));

				container.getChildren().add((createStepRow(2, Messages.get("IntegrationOnboarder.Photoshop.step_two_fill_in_password"))));

				container.getChildren().add((createStepRow(3, Messages.get("IntegrationOnboarder.Photoshop.step_three_press_ok_and_restart"))));

				container.getChildren().add((createStepRow(4, Messages.get("IntegrationOnboarder.Photoshop.step_three_match_password"))));

				// Created before the field so the listener lambda can capture it; the variable is
				// never reassigned, as the lambda requires.
				VBox photoshopStatusContainer = new VBox();
				input = new TextField();
				input.getStyleClass().add("StandardTextfield");
				// Stores the trimmed password on each change and, 1000 ms after the last change,
				// runs PhotoshopStatusUpdater with the status container built below.
				input.textProperty().addListener((observable, oldValue, newValue) -> {
					Pref.getInstance().setPhotoshopPassword(newValue.trim());
					if (photoshopSaveTimer != null) {
						try {
							photoshopSaveTimer.cancel();
						}
						catch (Exception ignore) {
						}
					}
					photoshopSaveTimer = new Timer();
					photoshopSaveTimer.schedule(new PhotoshopStatusUpdater(photoshopStatusContainer), 1000);
				});
				Notification.setControlWidth(input, 150);
				VBox.setMargin(input, new Insets(10, 30, 0, 70));
				// Pre-filling fires the listener, so a saved password also schedules a status
				// update 1000 ms after the wizard is built.
				if (!Pref.getInstance().getPhotoshopPassword().isBlank()) {
					input.setText(Pref.getInstance().getPhotoshopPassword());
				}
				container.getChildren().add(input);

				pContainer = new StackPane();
				progress = new ProgressIndicator();
				progress.setPrefWidth(32);
				progress.setPrefHeight(32);
				pContainer.getChildren().add(progress);
				photoshopStatusContainer.getChildren().add(pContainer);
				pContainer = new StackPane();
				txt = new Label(Messages.get("IntegrationOnboarder.status_connecting"));
				txt.getStyleClass().add("IntegrationOnboardingDefaultLabel");
				txt.setUserData(19); // Photoshop
				pContainer.getChildren().add(txt);
				photoshopStatusContainer.getChildren().add(pContainer);
				// Starts hidden, and nothing in this method makes it visible.
				photoshopStatusContainer.setVisible(false);
				container.getChildren().add(photoshopStatusContainer);
				VBox.setMargin(photoshopStatusContainer, new Insets(30, 0, 0, 0));

				f.addPage(new OnboardingPage(intName, "photoshop", Messages.get("IntegrationOnboarder.label_title_setup_connection"), container));
				f.addPage(new OnboardingPage(2, intName, "photoshop"));
				break;

			case 15 : // Philips hue
				intName = Messages.get("ActionCat.philips_hue");
				f.setHelpUrl("https://www.vendor.example/blog/post/tutorials/start-using-philips-hue.php");
				f.addPage(new OnboardingPage(1, intName, "hue"));

				container = new VBox();
				txt = new Label(Messages.format("IntegrationOnboarder.explain_setup_step", intName));
				txt.getStyleClass().add("IntegrationOnboardingDefaultLabel");
				txt.setWrapText(true);
				container.getChildren().add(txt);

				container.getChildren().add(createStepRow(1, Messages.get("IntegrationOnboarder.Photoshop.step_one_select_bridge")));

				// The second step row is built before the drop-down so the selection listener can
				// capture it. It stays hidden until a bridge is chosen.
				step = createStepRow(2, Messages.get("IntegrationOnboarder.Hue.step_two_press_the_big_button"));

				ComboBox<String> dd = new ComboBox<String>();
				dd.getStyleClass().add("panelDropDown");
				dd.setStyle(ThemeManager.getInstance().getComboBoxStyle());
				// HueBridgeCell renders each entry. The items are strings, and the listener passes
				// the selected one to setIp as the bridge address.
				dd.setCellFactory(param -> new HueBridgeCell());
				dd.setUserData(15);
				// On every selection change the step row is revealed and a new thread tries to
				// register with the chosen bridge, which keeps the network loop off the JavaFX
				// application thread.
				dd.getSelectionModel().selectedItemProperty().addListener((obs, ov, nv) -> {
					// select and register to this bridge
					String ip = nv;
					step.setVisible(true);
					new Thread(() -> {
						HueBridge hb = new HueBridge();
						hb.setIp(ip);
						// The loop makes up to 91 POSTs. attempts is incremented before each
						// request, each failed try sleeps 2000 ms, and the loop breaks after the
						// failed try once attempts exceeds 90. That is about 182 seconds of
						// sleeping plus request time.
						int attempts = 0;
						while (true) {
							attempts++;
							JSONObject data = new JSONObject();
							data.put("devicetype", "Deck_Controller");

							// Posts the devicetype JSON to the bridge's API URL. The reply is
							// parsed as a JSON array, and only its first element is examined.
							String post = ActionSender.post(HueBridges.apiUrl(hb), data.toString());
							JSONArray j = new JSONArray(post);
							JSONObject jo = j.getJSONObject(0);
							// On success the returned username is stored on the bridge, and the
							// bridge is added, the list is saved and reloaded, and a
							// HueConnectedMsg is posted before the thread ends.
							if (jo.has("success")) {
								hb.setUsername(jo.getJSONObject("success").getString("username"));
								HueBridges.addBridge(hb);
								HueBridges.saveBridges();
								HueBridges.loadBridges();
								EventBus2.getInstance().post(new HueConnectedMsg());
								return;
							}
							else {
								try {
									Thread.sleep(2000);
								}
								catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							if (attempts > 90) {
								break;
							}
						}
					}).start();
				});
				Notification.setControlWidth(dd, 200);
				container.getChildren().add(dd);
				VBox.setMargin(dd, new Insets(10, 30, 0, 70));

				step.setVisible(false);
				container.getChildren().add(step);

				f.addPage(new OnboardingPage(intName, "hue", Messages.get("IntegrationOnboarder.label_title_setup_connection"), container));
				f.addPage(new OnboardingPage(2, intName, "hue"));
				break;
		}

		// Owned by the main window and application-modal, so the application's other windows take
		// no input while it is open. show returns without waiting for the stage to close.
		OnboardingStage os = new OnboardingStage(f);
		os.initOwner(MainStage.instance);
		os.initModality(Modality.APPLICATION_MODAL);
		os.show();
	}

	/**
	 * Builds one numbered instruction row: a counter label of width 40 beside wrapped message
	 * text, so step 3 shows "3.". The margin is stored on the row as a VBox constraint and only
	 * takes effect once a caller adds the row to a VBox.
	 */
	private static HBox createStepRow(int step, String msg) {
		HBox stepRow = new HBox();

		VBox.setMargin(stepRow, new Insets(20, 30, 0, 30));

		Label e = new Label(step + ".");
		e.getStyleClass().add("IntegrationOnboardingCustomStepCounter");
		Notification.setControlWidth(e, 40);
		stepRow.getChildren().add(e);
		e = new Label(msg);
		e.getStyleClass().add("IntegrationOnboardingCustomStepLine");
		e.setWrapText(true);
		stepRow.getChildren().add(e);
		return stepRow;
	}

	/**
	 * Returns the list itself, not a copy, so a caller's changes are seen by this instance.
	 */
	public final ArrayList<FileUtil> getSteps() {
		return this.steps;
	}
}
