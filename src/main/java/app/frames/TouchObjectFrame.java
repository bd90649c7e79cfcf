/*
 * Hosts an undecorated window for editing one grid cell's button profile. loadProfile keeps the
 * caller's model as originalProfile and edits a copy. A combo box on the left swaps between a
 * push-button editor and a toggle editor, which share the ControlBase interface and supply the
 * left, center and right nodes. Apply and Save copy the edited profile back and hand it to the
 * MainStage controller for the cell's column and row. The frame registers on the EventBus2 bus
 * when it is built and unregisters in cleanup, so both close paths end with hide, saveProfiles and
 * cleanup.
 */
package app.frames;

import app.core.action.ActionCategoryPanel;
import app.core.action.ActionList;
import app.core.action.BaseAction;
import app.core.action.ActionEnabledMsg;
import app.core.action.RedrawActionsMsg;
import app.core.dialogs.AlertDialogs;
import app.core.connection.DeviceConnection;
import app.core.connection.LicenseManager;
import app.core.log.Logger;
import app.core.model2.ColorSchemeChangedMsg;
import app.core.model3.ButtonModel;
import app.core.model3.Position;
import app.core.text.AppPaths;
import app.core.utilities.Pref;
import app.core.utilities.StyleLoader;
import app.core.theme.ThemeManager;
import app.core.controls.base.ControlBase;
import app.core.controls.base.FrameTitleBar;
import app.core.controls.toggle.ToggleControl;
import app.core.controls.button.ButtonControl;
import app.events2.EventBus2;
import app.events2.FileUtil;
import app.events2.Notification;
import app.events2.WindowSizer;
import app.events2.WindowUtil;
import app.mainwindow.MainStage;
import app.plugin.PluginManager;

import com.google.common.eventbus.Subscribe;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.StageStyle;

import org.json.JSONObject;

public final class TouchObjectFrame extends BaseFrame {

	/**
	 * Working copy that the current control edits; switchControl sets its button type to 2 for a
	 * toggle or 1 for a button.
	 */
	private ButtonModel profile;
	/**
	 * The model passed to loadProfile; saveChanges replaces it with a fresh copy of profile, and
	 * hasChanges and isDirty compare against it as JSON.
	 */
	private ButtonModel originalProfile;
	MainStage controller;
	private Position position;
	private Scene scene;

	/**
	 * Offsets received by loadProfile, kept so that switchControl can pass the same values to each
	 * newly created control.
	 */
	private double offsetX;
	private double offsetY;

	private FrameTitleBar titleBar = new FrameTitleBar(this, Messages.get("TouchObjectFrame.Title"));

	ControlBase currentControl = null;
	private VBox controlContainer = new VBox();
	private BorderPane root;
	/**
	 * Button type at load time; saveChanges compares it with the current type to decide whether
	 * devices are refreshed.
	 */
	private int originalType = 1;
	/**
	 * While true, the next press of Cancel, Apply or Save does nothing; every handler clears it
	 * afterwards, so it skips exactly one press.
	 */
	public AtomicBoolean suppressActions = new AtomicBoolean(false);

	/**
	 * Builds the layout before any profile is loaded, so buildLeftPanel creates a ButtonControl
	 * because profile is still null; loadProfile must be called afterwards to attach data.
	 */
	public TouchObjectFrame(MainStage controller) {
		setDefaultSize(1182, 667);
		this.controller = controller;

		// Registering here lets the @Subscribe handlers below receive bus messages until cleanup
		// unregisters the frame.
		EventBus2.getInstance().register(this);

		StyleLoader.getInstance().load();

		initStyle(StageStyle.UNDECORATED);

		StackPane stack = new StackPane();
		Notification.applyBaseStyles(stack, this);
		stack.getStylesheets().add("frames.css");
		stack.getStyleClass().add("baseStageV2");
		stack.setStyle(ThemeManager.getInstance().getStyle());
		stack.getStylesheets().add("/resources/colorpicker.css");

		root = new BorderPane();

		// Footer
		BorderPane rootPane = root;

		HBox buttonBar = new HBox();
		buttonBar.setAlignment(Pos.BOTTOM_RIGHT);
		Button cancel = new Button(Messages.get("General_cancel"));
		// A large preferred width combined with Hgrow ALWAYS lets the three footer buttons share
		// the bar's width.
		cancel.setPrefWidth(2500);
		cancel.getStyleClass().add("tertiaryButton");
		cancel.setStyle("-fx-background-radius: 8px;");
		cancel.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent t) {
				if (!suppressActions.get()) {
					closeFrame();
				}
				suppressActions.set(false);
			}
		});

		Button apply = new Button(Messages.get("General.apply"));
		apply.setPrefWidth(2500);
		apply.getStyleClass().add("secundaryButton");
		apply.setStyle("-fx-background-radius: 8px;");
		apply.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent t) {
				if (!suppressActions.get()) {
					// Apply saves the profile, window size and secondary action list but leaves
					// the frame open.
					saveChanges();
					saveWindowSize();
					saveActionState();
				}

				suppressActions.set(false);
			}
		});

		Button save = new Button(Messages.get("General_save") + " & " + Messages.get("General.close"));
		save.setPrefWidth(2500);
		save.getStyleClass().add("primaryButton");
		save.setStyle("-fx-background-radius: 8px;");
		save.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent t) {
				if (!suppressActions.get()) {
					saveChanges();
					saveWindowSize();
					saveActionState();
					// Save & Close repeats closeFrame's steps after saveChanges; controller is
					// cleared only here, because saveChanges needed it.
					TouchObjectFrame.this.controller = null;
					hide();
					saveProfiles();
					cleanup();
				}

				suppressActions.set(false);
			}
		});

		buttonBar.getChildren().add(cancel);
		buttonBar.getChildren().add(apply);
		buttonBar.getChildren().add(save);
		HBox.setHgrow(cancel, Priority.ALWAYS);
		HBox.setHgrow(apply, Priority.ALWAYS);
		HBox.setHgrow(save, Priority.ALWAYS);

		HBox.setMargin(save, new Insets(0, 8, 8, 4));
		HBox.setMargin(apply, new Insets(0, 4, 8, 4));
		HBox.setMargin(cancel, new Insets(0, 4, 8, 8));
		rootPane.setBottom(buttonBar);

		addTitleBar(titleBar);

		root.setTop(titleBar);
		// buildLeftPanel must run before the center and right nodes are read below, because it is
		// what creates currentControl.
		root.setLeft(buildLeftPanel());

		System.currentTimeMillis();
		double screenHeight = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds()
				.getHeight();

		// The stored size is clamped: height is capped at the usable screen height, then both
		// values are raised to at least 1182 by 667, so the minimum wins on small screens. For
		// example, a stored height of 900 on an 800-pixel screen becomes 800, and a stored 500
		// becomes 667.
		double width = Pref.getInstance().getDouble("TouchButtonWidth", 1182);
		double height = Pref.getInstance().getDouble("TouchButtonHeight", 667);

		height = Math.min(height, screenHeight);

		if (width < 1182) {
			width = 1182;
		}
		if (height < 667) {
			height = 667;
		}

		stack.getChildren().add(root);
		scene = new Scene(stack, width, height);
		scene.setFill(Color.valueOf("#1e1e1e"));
		setScene(scene);
		// Places the window relative to the controller's window using the final clamped size.
		Point point = WindowUtil.calculatePosition(this.controller, width, height);
		setX(point.x);
		setY(point.y);

		scene.setOnKeyPressed(new TouchObjectFrameKeyHandler(this));

		WindowSizer.apply(this, 1182, 667);
		root.setCenter(currentControl.getCenterNode());
		root.setRight(currentControl.getRightNode());
		// Rebuilds the left panel; currentControl already exists, so the same control gets a new
		// pane.
		root.setLeft(buildLeftPanel());
		setTitle("Pad Deck Control Edit");
		// A running plugin manager is stopped while this editor is open.
		if (PluginManager.getInstance().isRunning()) {
			PluginManager.getInstance().stop();
		}
	}

	/**
	 * Releases the control, the title bar, the bus registration and the scene graph. Afterwards
	 * root is null, so refreshLeftPanel only refreshes a control, and currentControl is null.
	 */
	public final void cleanup() {
		System.err.println("Clean up Button detail screen");
		if (currentControl != null) {
			currentControl.cleanup();
			currentControl = null;
		}

		titleBar.cleanup();
		EventBus2.getInstance().unregister(this);
		controller = null;
		WindowUtil.releaseNode(root);
		root = null;
		scene = null;
		setScene(null);
	}

	/**
	 * Either model may still be null if the frame closes before loadProfile.
	 */
	public final void saveProfiles() {
		if (profile != null) {
			profile.refreshActions();
		}

		if (originalProfile != null) {
			originalProfile.refreshActions();
		}
	}

	public final void saveWindowSize() {
		// A maximized size is not stored, so the next open uses the last normal size.
		if (isMaximized()) {
			return;
		}
		double width = getWidth();
		double height = getHeight();

		Pref.getInstance().setDouble("TouchButtonWidth", width);
		Pref.getInstance().setDouble("TouchButtonHeight", height);
	}

	public final void saveActionState() {
		System.err.println("TouchButtonControl.saveActionState()");
		// Precondition: currentControl is set, so this must run before cleanup, as both close
		// paths ensure.
		currentControl.getSecondaryList().save();
	}

	/**
	 * Creates a control only when none exists: a profile of type 2 gets a ToggleControl, and
	 * anything else gets a ButtonControl. The combo box shows the matching name, and its widths
	 * are bound to the control's pane so the two line up. The listener is attached after setValue,
	 * so the initial selection does not trigger switchControl.
	 */
	private VBox buildLeftPanel() {
		VBox leftPane = new VBox(16);
		leftPane.prefHeight(Double.MAX_VALUE);
		leftPane.setPadding(new Insets(16, 0, 16, 16));

		ComboBox controlSelect = new ComboBox();
		controlSelect.getStyleClass().add("ControlSelectComboBox");
		controlSelect.setStyle(ThemeManager.getInstance().getStyle());
		controlSelect.getItems().add(ButtonControl.DISPLAY_NAME);
		controlSelect.getItems().add(ToggleControl.DISPLAY_NAME);
		if (profile != null && profile.getButtonType() == 2) {

			if (currentControl == null) {
				currentControl = new ToggleControl(this);
			}

			controlSelect.setValue(ToggleControl.DISPLAY_NAME);
		} else {
			if (currentControl == null) {
				System.err.println("Creating Control (2)");
				currentControl = new ButtonControl(this);
			}
			controlSelect.setValue(ButtonControl.DISPLAY_NAME);
		}

		if (currentControl != null) {
			Notification.setControlSize(controlSelect, currentControl.getWidth(), 50);
		} else {
			Notification.setControlSize(controlSelect, 250, 50);
		}

		ChangeListener<String> changeListener = new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				String oldN = oldValue;
				String newN = newValue;

				// Compares the names by reference; a null new value, as when the selection is
				// cleared, is ignored.
				if (oldN != newN && newN != null) {
					switchControl(newValue);
				}
			}
		};

		controlSelect.getSelectionModel().selectedItemProperty().addListener(changeListener);
		leftPane.getChildren().add(controlSelect);
		// controlContainer is one field reused across rebuilds, so the previous pane is removed
		// before the new one is added.
		controlContainer.getChildren().clear();

		Pane node = currentControl.buildPane(currentControl.getPosition());

		controlSelect.prefWidthProperty().bind(node.prefWidthProperty());
		controlSelect.maxWidthProperty().bind(node.maxWidthProperty());
		controlSelect.minWidthProperty().bind(node.minWidthProperty());

		controlContainer.getChildren().add(node);

		leftPane.getChildren().add(controlContainer);
		// Restores the control's selected category in a category panel after the rebuild.
		if (node instanceof ActionCategoryPanel) {
			((ActionCategoryPanel) node).setCategory(currentControl.getCategoryPosition());
		}

		return leftPane;

	}

	/**
	 * Discards the old control, creates one for the chosen name, and records the choice on the
	 * working copy as type 2 or 1. It then replaces the left pane and the center and right nodes,
	 * and reloads the profile into the new control. This needs profile and root to be set.
	 */
	private void switchControl(String newValue) {
		System.out.println("Switch control to: " + newValue);

		if (currentControl != null) {
			currentControl.cleanup();
		}

		if (newValue.equalsIgnoreCase(ToggleControl.DISPLAY_NAME)) {
			currentControl = new ToggleControl(this);
			profile.setButtonType(2);
		} else {
			System.err.println("Creating Control (3)");
			currentControl = new ButtonControl(this);
			profile.setButtonType(1);
		}

		controlContainer.getChildren().clear();
		controlContainer.getChildren().add(currentControl.buildPane(currentControl.getPosition()));

		root.setCenter(currentControl.getCenterNode());
		root.setRight(currentControl.getRightNode());

		currentControl.loadProfile(profile, offsetX, offsetY);
	}

	/**
	 * Edits a copy, so the caller's model stays unchanged until saveChanges. buildLeftPanel keeps
	 * an existing control, so for any type other than 1, switchControl is what replaces the
	 * constructor's ButtonControl with a ToggleControl and loads the profile into it. Type 1 loads
	 * straight into the existing control.
	 */
	public final void loadProfile(int col, int row, ButtonModel profile, double offsetX, double offsetY) {
		this.originalProfile = profile;
		this.profile = profile.copy(false);
		originalType = this.profile.getButtonType();
		this.position = new Position(col, row);

		this.offsetX = offsetX;
		this.offsetY = offsetY;

		refreshLeftPanel();

		if (this.profile.getButtonType() != 1) {
			switchControl(ToggleControl.DISPLAY_NAME);
		} else {
			currentControl.loadProfile(this.profile, this.offsetX, this.offsetY);
		}

	}

	public final void refreshLeftPanel() {
		if (root != null) {
			root.setLeft(buildLeftPanel());
		}

		if (currentControl != null) {
			currentControl.refresh();
		}

	}

	public final void pauseControl() {
		if (currentControl != null && currentControl instanceof ButtonControl) {
			((ButtonControl) currentControl).pause();
		}

	}

	public final void resumeControl() {
		if (currentControl instanceof ButtonControl) {
			((ButtonControl) currentControl).resume();
		}

	}

	/**
	 * Only a ButtonControl takes actions: while it is editing, the action goes to the control
	 * itself; otherwise it is dispatched with its category to the main list. A ToggleControl
	 * ignores it.
	 */
	public final void dispatchAction(BaseAction action, int category) {
		if (currentControl instanceof ButtonControl) {
			if (((ButtonControl) currentControl).isEditing()) {
				((ButtonControl) currentControl).handleAction(action);

			} else {

				ActionList list = currentControl.getMainList();
				if (list != null) {
					list.dispatch(action, category);
				}
			}
		}

	}

	/**
	 * Only a ButtonControl's secondary list receives action-state updates.
	 */
	public final void updateActionState(BaseAction action, int category) {
		if (currentControl instanceof ButtonControl) {
			((ButtonControl) currentControl).getSecondaryActionList().dispatch(action, category);
		}

	}

	/**
	 * The order matters: the control first writes its fields into profile. If the image name
	 * changed, the original's image file is deleted. originalProfile then becomes a new copy and
	 * is handed to the controller for the stored cell. A change of button type also refreshes
	 * devices, keyed by the controller's status text. Always returns true.
	 */
	public final boolean saveChanges() {
		boolean doReload = false;
		if (originalProfile == null) {
			originalProfile = new ButtonModel();
		}

		if (originalType != profile.getButtonType()) {
			doReload = true;
		}

		currentControl.applyChanges();

		// Names are compared ignoring case, so a rename that differs only in case keeps the old
		// file.
		if (!originalProfile.getImageName().equalsIgnoreCase(profile.getImageName())) {
			File f2 = new File(originalProfile.getImagePath());

			if (f2.exists()) {
				f2.delete();
			}
		}

		originalProfile = this.profile.copy(false);
		controller.onGridAction(position.column, position.row, originalProfile);

		if (doReload) {
			LicenseManager.getInstance().refreshDevices(controller.statusText);
		}

		return true;
	}

	/**
	 * Cheap size checks come first: main list against actions, secondary list against events, and
	 * toggle list against connectors; any mismatch counts as a change. Otherwise both models are
	 * serialized and compared ignoring case. Unlike isDirty, this does not call applyChanges
	 * first.
	 */
	public final boolean hasChanges() {

		if (getMainActions() != null) {
			if (getMainActions().getItems().size() != profile.getActions().size()) {
				return true;
			}
		}

		if (getSecondaryActions() != null) {
			if (getSecondaryActions().getItems().size() != profile.getEvents().size()) {
				return true;
			}
		}

		if (getToggleActions() != null) {
			if (getToggleActions().getItems().size() != profile.getConnectors().size()) {
				return true;
			}
		}

		String pj1 = originalProfile.toJsonString(false);
		String pj2 = profile.toJsonString(false);

		if (pj1.equalsIgnoreCase(pj2)) {
			return false;
		}

		return true;
	}

	/**
	 * After the control takes the file, a ButtonControl is paused and a ToggleControl is reloaded.
	 */
	public final void onFileChosen(File file) {
		currentControl.onFileChosen(file);

		if (currentControl instanceof ButtonControl) {
			((ButtonControl) currentControl).pause();
		} else if (currentControl instanceof ToggleControl) {
			((ToggleControl) currentControl).reload();
		}
	}

	public final void setControlData(String name, ArrayList<AlertDialogs> dialogs) {
		if (currentControl instanceof ButtonControl) {
			((ButtonControl) currentControl).setControlData(name, dialogs);
		}
	}

	/**
	 * Returns the controller's status text, the same value saveChanges passes when refreshing
	 * devices.
	 */
	public final String getProfileId() {
		return controller.statusText;
	}

	public final Position getPosition() {
		return position;
	}

	/**
	 * Asks every device to show the profile's image by name at this cell's column and row. If the
	 * file is missing, the error is logged and no device is contacted, but the prefixed image
	 * below is still tried.
	 */
	public final void sendImageToMobile() {

		String imagePath = AppPaths.getImageDirectory() + File.separator + profile.getImageName();
		File file = new File(imagePath);

		if (file.exists()) {
			String base64 = FileUtil.encodeToBase64(file);
			JSONObject json = new JSONObject();
			json.put("COMMUNICATION_RESULT_IMAGE_NAME", profile.getImageName());
			json.put("COMMUNICATION_RESULT_IMAGE", base64);
			json.put("x", position.column);
			json.put("y", position.row);

			Iterator<DeviceConnection> connections = LicenseManager.getInstance().getDevices().iterator();
			while (connections.hasNext()) {
				DeviceConnection conn = connections.next();
				conn.sendImageByName(position.column, position.row, profile.getImageName());
			}
		} else {
			Logger.getInstance().logError("Connection",
					"Could not send image to mobile because it does not exist: " + file.getAbsolutePath());
		}
		sendActionImage();
	}

	/**
	 * Does the same for the image name with an "ia_" prefix; a missing file is skipped without
	 * logging.
	 */
	private void sendActionImage() {
		String name = "ia_" + profile.getImageName();
		String imagePath = AppPaths.getImageDirectory() + File.separator + name;
		File file = new File(imagePath);

		if (file.exists()) {
			String base64 = FileUtil.encodeToBase64(file);
			JSONObject json = new JSONObject();
			json.put("COMMUNICATION_RESULT_IMAGE_NAME", name);
			json.put("COMMUNICATION_RESULT_IMAGE", base64);
			json.put("x", position.column);
			json.put("y", position.row);

			Iterator<DeviceConnection> connections = LicenseManager.getInstance().getDevices().iterator();
			while (connections.hasNext()) {
				DeviceConnection conn = connections.next();
				conn.sendImageByName(position.column, position.row, name);
			}
		}
	}

	/**
	 * Cancel path: it keeps the window size and action list state but never calls saveChanges, so
	 * profile edits are dropped. hide comes before cleanup, which removes the scene.
	 */
	private void closeFrame() {
		saveWindowSize();
		saveActionState();
		controller = null;
		hide();
		saveProfiles();
		cleanup();
	}

	/**
	 * A colour scheme change rebuilds the left panel so the combo box picks up the current theme
	 * style.
	 */
	@Subscribe
	public final void onActionColorSchemaHasChangedMsg(ColorSchemeChangedMsg e) {
		refreshLeftPanel();
	}

	/**
	 * Redraws the main list of the current control when one exists.
	 */
	@Subscribe
	public final void onRedrawActionsLists(RedrawActionsMsg e) {
		if (currentControl != null && currentControl.getMainList() != null) {
			System.err.println("Redrawing from PubSub...");
			currentControl.getMainList().redraw();
		}

	}

	@Subscribe
	public final void onActionEnabledChanged(ActionEnabledMsg e) {
		if (currentControl != null && currentControl.getMainList() != null) {
			currentControl.getMainList().refreshEnabledState();
		}

	}

	public final ButtonModel getProfile() {
		return profile;
	}

	/**
	 * Assumes currentControl is one of the two control types; anything that is not a ButtonControl
	 * is cast to ToggleControl.
	 */
	public final Node getControlNode() {
		if (currentControl instanceof ButtonControl) {
			return ((ButtonControl) currentControl).getNode();
		} else {
			return ((ToggleControl) currentControl).getNode();
		}

	}

	public final ActionList getMainActions() {
		if (currentControl instanceof ButtonControl) {
			return ((ButtonControl) currentControl).getMainActionList();
		}

		return null;
	}

	public final ActionList getSecondaryActions() {
		if (currentControl instanceof ButtonControl) {
			return ((ButtonControl) currentControl).getSecondaryActionList();
		}

		return null;
	}

	public final ActionList getToggleActions() {
		if (currentControl instanceof ToggleControl) {
			return ((ToggleControl) currentControl).getActionList();
		}

		return null;
	}

	/**
	 * Writes the control's edits into profile before comparing, so calling this also applies
	 * pending edits to the working copy.
	 */
	public final boolean isDirty() {
		currentControl.applyChanges();
		String pj1 = originalProfile.toJsonString(false);
		String pj2 = profile.toJsonString(false);
		if (pj1.equalsIgnoreCase(pj2)) {
			return false;
		}
		return true;
	}

	/**
	 * For callers off the JavaFX thread, since closeFrame hides the stage and clears the scene.
	 */
	public final void closeOnFxThread() {
		Platform.runLater(() -> {
			closeFrame();
		});

	}

	public final ControlBase getCurrentControl() {
		return currentControl;
	}

}
