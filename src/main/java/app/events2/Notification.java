/*
 * Holds one notification's data and its JSON form, and also offers static helpers that build
 * JavaFX dialog parts (button bars, title bars) and pin control and pane sizes. fromJson fills a
 * new instance from optional keys with defaults, and parses each "actions" entry through
 * NotificationOption. toJson writes the same keys back. compareByPriority puts higher levels first
 * and then newer dates, and colorForLevel maps a level to a hex color. Title bars that have a
 * close button put it before the title on macOS, as SystemUtils.isMac reports, and at the right
 * edge elsewhere.
 */
package app.events2;

import app.core.notification.NotificationOption;
import app.core.text.AppPaths;
import app.core.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Date;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Notification
{
	/**
	 * fromJson assigns a newly generated id when the JSON has none.
	 */
	private String id;
	private Date dateCreated;
	private String message;
	private String title;
	/**
	 * Levels 1 and 2 get their own colors in colorForLevel; every other value, including
	 * negatives, gets the default color.
	 */
	private int level = 0;
	private boolean pinnedToTop = false;
	/**
	 * getActions returns this list itself, so a caller that adds or removes entries changes the
	 * notification directly.
	 */
	private ArrayList<NotificationOption> actions = new ArrayList<>();
	private boolean read;
	private String pluginId = ""; // if applicable
	/**
	 * Read from and written to JSON as "isPlugin"; it defaults to false.
	 */
	private boolean plugin = false;
	
	/**
	 * Cancel hides the given stage, but Add only runs the caller's handler, so that handler must
	 * hide the stage if the dialog should close.
	 */
	public static HBox createAddCancelBar(final Stage stage, final EventHandler<ActionEvent> eventAdd)
	{
		HBox hBox = new HBox();
		hBox.setAlignment(Pos.BOTTOM_RIGHT);
		
		Button btnCancel = new Button(app.frames.Messages.get("General_cancel"));
		// A very large preferred width combined with ALWAYS grow makes both buttons stretch across
		// the bar instead of sizing to their text.
		btnCancel.setPrefWidth(2500.0);
		btnCancel.setOnAction(new EventHandler<ActionEvent>() {
			public final void handle(final ActionEvent event) {
				stage.hide();
			}
		});
		btnCancel.getStyleClass().add("tertiaryButton");
		
		Button btnAdd = new Button(app.frames.Messages.get("General_add"));
		btnAdd.setPrefWidth(2500.0);
		btnAdd.getStyleClass().add("primaryButton");
		btnAdd.setOnAction(eventAdd);
		
		hBox.getChildren().add(btnCancel);
		hBox.getChildren().add(btnAdd);
		HBox.setHgrow(btnCancel, Priority.ALWAYS);
		HBox.setHgrow(btnAdd, Priority.ALWAYS);
		
		// Insets are top, right, bottom, left: the two inner 4-pixel margins add up to an 8-pixel
		// gap between the buttons, with 8 pixels at the outer edges and the bottom.
		HBox.setMargin(btnCancel, new Insets(0.0, 4.0, 8.0, 8.0));
		HBox.setMargin(btnAdd, new Insets(0.0, 8.0, 8.0, 4.0));
		
		btnAdd.setStyle("-fx-");
		
		return hBox;
	}
	
	/**
	 * Both handlers come from the caller, and nothing here hides a stage.
	 */
	public static HBox createSaveCancelBar(final EventHandler<ActionEvent> eventSave, final EventHandler<ActionEvent> eventCancel)
	{
		HBox hBox = new HBox();
		hBox.setAlignment(Pos.BOTTOM_RIGHT);
		
		Button btnCancel = new Button(app.frames.Messages.get("General_cancel"));
		btnCancel.setPrefWidth(2500.0);
		btnCancel.setOnAction(eventCancel);
		btnCancel.getStyleClass().add("tertiaryButton");
		
		Button btnSave = new Button(app.frames.Messages.get("General_save"));
		btnSave.setPrefWidth(2500.0);
		btnSave.getStyleClass().add("primaryButton");
		btnSave.setOnAction(eventSave);
		
		hBox.getChildren().add(btnCancel);
		hBox.getChildren().add(btnSave);
		HBox.setHgrow(btnCancel, Priority.ALWAYS);
		HBox.setHgrow(btnSave, Priority.ALWAYS);
		
		HBox.setMargin(btnCancel, new Insets(0.0, 4.0, 8.0, 8.0));
		HBox.setMargin(btnSave, new Insets(0.0, 8.0, 8.0, 4.0));
		
		return hBox;
	}
	
	/**
	 * The single OK button hides the stage; this bar sets no margins, unlike the two-button bars.
	 */
	public static HBox createOkBar(final Stage stage)
	{
		HBox hBox = new HBox();
		hBox.setAlignment(Pos.BOTTOM_RIGHT);
		
		Button btnOK = new Button(app.frames.Messages.get("General_OK"));
		btnOK.setPrefWidth(2500.0);
		btnOK.setOnAction(new EventHandler<ActionEvent>() {
			public final void handle(final ActionEvent event) {
				stage.hide();
			}
		});
		btnOK.getStyleClass().add("primaryButton");
		
		hBox.getChildren().add(btnOK);
		HBox.setHgrow(btnOK, Priority.ALWAYS);
		
		return hBox;
	}

	/**
	 * Unlike the other title bar builders, this one also applies ThemeManager's current style
	 * inline to the bar.
	 */
	public static BorderPane createTitleBar(final Stage stage, final String title)
	{
		BorderPane topbar = new BorderPane();
		topbar.getStyleClass().add("generalTitleBar");
		topbar.setStyle(ThemeManager.getInstance().getStyle());
		BorderPane.setMargin(topbar, new Insets(0.0, 2.0, 0.0, 2.0));
		
		Label topLabel = new Label(title.toUpperCase());
		topLabel.getStyleClass().add("generalTitleBarText");
		
		Button exitButton = new Button();
		exitButton.getStyleClass().add("exitButton");
		
		if (SystemUtils.isMac()) {
			exitButton.getStyleClass().add("exitButtonMac");
		}
		else {
			exitButton.getStyleClass().add("exitButtonWin");
		}
		

		exitButton.setOnAction(new StageHideHandler(stage));
		
		// isMac is checked a second time here, so the style class and the layout both follow the
		// same platform answer.
		if (SystemUtils.isMac())
		{
			// The spacing of 10 separates the close button from the title label on macOS.
			HBox hBox = new HBox(10.0);
			hBox.getChildren().add(exitButton);
			hBox.getChildren().add(topLabel);
			topbar.setLeft(hBox);
		}
		else {
			topbar.setLeft(topLabel);
			topbar.setRight(exitButton);
		}
		
		return topbar;
	}
	
	public static BorderPane createSimpleTitleBar(final String title)
	{
		BorderPane topbar = new BorderPane();
		topbar.getStyleClass().add("generalTitleBar");
		
		Label topLabel = new Label(title.toUpperCase());
		topLabel.getStyleClass().add("generalTitleBarText");
		topbar.setLeft(topLabel);
		
		return topbar;
	}
	
	/**
	 * The close button runs the caller's raw handler, so the caller decides what closing means.
	 */
	public static BorderPane createTitleBarWithAction(final String title, final EventHandler eventAction)
	{
		BorderPane topbar = new BorderPane();
		topbar.getStyleClass().add("generalTitleBar");
		
		Label topLabel = new Label(title.toUpperCase());
		topLabel.getStyleClass().add("generalTitleBarText");
		
		Button exitButton = new Button();
		exitButton.getStyleClass().add("exitButton");
		
		if (SystemUtils.isMac()) {
			exitButton.getStyleClass().add("exitButtonMac");
		}
		else {
			exitButton.getStyleClass().add("exitButtonWin");
		}
		
		exitButton.setOnAction(eventAction);
		
		if (SystemUtils.isMac())
		{
			HBox hBox = new HBox(10.0);
			hBox.getChildren().add(exitButton);
			hBox.getChildren().add(topLabel);
			
			topbar.setLeft(hBox);
		}
		else {
			topbar.setLeft(topLabel);
			topbar.setRight(exitButton);
		}
		
		return topbar;
	}
	
	/**
	 * Hides the stage through an inline handler and applies no theme style; on macOS the HBox has
	 * no spacing, and elsewhere the button sits inside an HBox on the right.
	 */
	public static BorderPane createTitleBarWithClose(final Stage stage, final String title)
	{
		BorderPane topbar = new BorderPane();
		topbar.getStyleClass().add("generalTitleBar");
		
		Label topLabel = new Label(title.toUpperCase());
		topLabel.getStyleClass().add("generalTitleBarText");
		
		Button exitButton = new Button();
		exitButton.getStyleClass().add("exitButton");
		
		if (SystemUtils.isMac()) {
			exitButton.getStyleClass().add("exitButtonMac");
		}
		else {
			exitButton.getStyleClass().add("exitButtonWin");
		}
		
		exitButton.setOnAction(new EventHandler<ActionEvent>() {
			public final void handle(final ActionEvent event) {
				stage.hide();
			}
		});
		
		if (SystemUtils.isMac())
		{
			HBox hBox = new HBox();
			hBox.getChildren().add(exitButton);
			hBox.getChildren().add(topLabel);
			
			topbar.setLeft(hBox);
		}
		else {
			HBox hBox = new HBox();
			hBox.getChildren().add(exitButton);
			topbar.setRight(hBox);
			topbar.setLeft(topLabel);
		}
		
		return topbar;
	}
	
	/**
	 * Each call appends to the stylesheet, style class and icon lists again, so calling it twice
	 * on the same pane adds duplicate entries.
	 */
	public static void applyBaseStyles(StackPane anchPane, Stage psStage) {
		anchPane.getStylesheets().add("frames.css");
		anchPane.getStyleClass().add("baseStage");
		anchPane.getStylesheets().add("/resources/colorpicker.css");
		psStage.getIcons().add(ImageLoader.getInstance().load("androidicon.png"));
	}
	
	/**
	 * Setting preferred, minimum and maximum to the same value fixes the size, so the layout can
	 * neither stretch nor shrink the button.
	 */
	public static void setButtonSize(Button btn, int width, int height) {
		btn.setPrefWidth(width);
		btn.setMaxWidth(width);
		btn.setMinWidth(width);
		btn.setPrefHeight(height);
		btn.setMaxHeight(height);
		btn.setMinHeight(height);
	}

	public static void setPaneWidth(Pane pane, int width) {
		pane.setPrefWidth(width);
		pane.setMaxWidth(width);
		pane.setMinWidth(width);
	}

	public static void setControlWidth(Control control, int width) {
		control.setPrefWidth(width);
		control.setMaxWidth(width);
		control.setMinWidth(width);
	}

	public static void setNodeWidth(Node node, int width) {
		node.prefWidth(width);
		node.maxWidth(width);
		node.minWidth(width);
	}
	
	public static void setPaneHeight(Pane pane, int height) {
		pane.setPrefHeight(height);
		pane.setMaxHeight(height);
		pane.setMinHeight(height);
	}

	public static void setControlHeight(Control control, int height) {
		control.setPrefHeight(height);
		control.setMaxHeight(height);
		control.setMinHeight(height);
	}

	public static void setNodeHeight(Node node, int height) {
		node.prefHeight(height);
		node.maxHeight(height);
		node.minHeight(height);
	}

	public static void setControlSize(Control control, int width, int height) {
		control.setPrefHeight(height);
		control.setMaxHeight(height);
		control.setMinHeight(height);
		control.setPrefWidth(width);
		control.setMaxWidth(width);
		control.setMinWidth(width);
	}

	/**
	 * Takes doubles, unlike the other sizing helpers, so fractional sizes pass through unchanged.
	 */
	public static void setPaneSize(Pane pane, double width, double height) {
		pane.setPrefWidth(width);
		pane.setMaxWidth(width);
		pane.setMinWidth(width);
		pane.setPrefHeight(height);
		pane.setMaxHeight(height);
		pane.setMinHeight(height);
	}
	
	/**
	 * Defaults for missing keys are a generated id, title "Notification", message "-", a date from
	 * 0 milliseconds, level 0 and false flags.
	 */
	public static Notification fromJson(final JSONObject obj)
	{
		Notification notiz = new Notification();
		
		notiz.id = obj.optString("id", AppPaths.generateId());
		notiz.title = obj.optString("title", "Notification");
		notiz.message = obj.optString("msg", "-");
		notiz.dateCreated = new Date(obj.optLong("dateCreated"));
		new Date(obj.optLong("dateLastUpdated"));
		notiz.level = obj.optInt("level", 0);
		notiz.pinnedToTop = obj.optBoolean("isPinnedToTop", false);
		notiz.read = obj.optBoolean("isRead", false);
		notiz.plugin = obj.optBoolean("isPlugin", false);
		notiz.pluginId = obj.optString("pluginId", "");
		
		// Every array element must be a JSON object, or getJSONObject throws.
		if (obj.has("actions")) {
			JSONArray actionsar = obj.getJSONArray("actions");
			
			for (int i = 0; i < actionsar.length(); ++i) {
				JSONObject actionobj = actionsar.getJSONObject(i);
				notiz.addAction(NotificationOption.fromJson(actionobj));
			}
		}
		
		return notiz;
	}
	
	/**
	 * dateCreated must be set, either by fromJson or by setDateCreated, or getTime throws
	 * NullPointerException.
	 */
	public final JSONObject toJson()
	{
		JSONObject obj = new JSONObject();
		
		obj.put("id", id);
		obj.put("title", title);
		obj.put("msg", message);
		obj.put("dateCreated", dateCreated.getTime());
		obj.put("dateLastUpdated", dateCreated.getTime());
		obj.put("level", level);
		obj.put("isPinnedToTop", pinnedToTop);
		obj.put("isRead", read);
		obj.put("isPlugin", plugin);
		obj.put("pluginId", pluginId);
		
		JSONArray arArr = new JSONArray();
		
		for (NotificationOption opt : actions) {
			arArr.put(opt.toJson());
		}
		
		// Leaving out an empty array still round-trips, because fromJson only reads "actions" when
		// the key is present.
		if (arArr.length() > 0) {
			obj.put("actions", arArr);
		}
		
		return obj;
	}
	
	// -1 if this object is less than the specified object
	// 0 if they are equal
	// 1 if this object is greater
	public final int compareByPriority(Notification as)
	{
		// The argument is compared against this, which reverses the order: for this.level 2 and
		// as.level 0, compare(0, 2) returns -1, so this sorts first.
		int comp = Integer.compare(as.level, this.level);
		
		if (comp == 0) {
			// On equal levels the newer date sorts first: if this is newer, as.dateCreated is
			// earlier and the result is negative.
			return as.dateCreated.compareTo(this.dateCreated);
		}
		
		
		return comp;
	}
	
	public final boolean hasActions()
	{
		if (actions.size() > 0) {
			return true;
		}
		
		return false;
	}
	
	public final String getId()
	{
		return this.id;
	}

	public final void setId(final String id)
	{
		this.id = id;
	}

	public final String getTitle()
	{
		return title;
	}

	public final void setTitle(final String title)
	{
		this.title = title;
	}

	public final String getMessage()
	{
		return message;
	}

	public final void setMessage(final String message)
	{
		this.message = message;
	}

	public final void setDateCreated(final Date dateCreated)
	{
		this.dateCreated = dateCreated;
	}

	public final int getLevel()
	{
		return level;
	}

	public final void setLevel(int level)
	{
		this.level = level;
	}

	public final boolean isPinnedToTop()
	{
		return pinnedToTop;
	}

	public final void setPinnedToTop(boolean pinnedToTop)
	{
		this.pinnedToTop = pinnedToTop;
	}

	public final boolean isRead()
	{
		return read;
	}
	
	public final boolean isUnread()
	{
		if (this.read) return false;
		return true;
	}

	public final void setRead(boolean read)
	{
		this.read = read;
	}
	
	public final String getColor()
	{
		return colorForLevel(this.level);
	}
	
	/**
	 * Level 1 returns "#f7b852", level 2 returns "#FF0000", and 3 or more takes the default.
	 */
	public static String colorForLevel(int level) {
		// default color for level 0 and any other level
		String color = "#9ec0fe";
		if (level == 1) {
			color = "#f7b852";
		} else if (level == 2) {
			color = "#FF0000";
		}
		return color;
	}
	
	/**
	 * No duplicate check, so adding the same option twice serializes it twice.
	 */
	public final void addAction(NotificationOption option)
	{
		this.actions.add(option);
	}
	
	public final ArrayList<NotificationOption> getActions()
	{
		return this.actions;
	}
	
	public final String getPluginId()
	{
		return this.pluginId;
	}
	
	public final void setPluginId(String pluginId)
	{
		this.pluginId = pluginId;
	}
	
	public final void setPlugin(boolean plugin)
	{
		this.plugin = plugin;
	}

}
