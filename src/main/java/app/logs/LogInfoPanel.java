/*
 * Builds a settings panel for the application logger: a log level picker, a maximum log size
 * picker, and a scrolling list of checkboxes that turn single log tags on or off. Each control
 * reads its first state from the Logger singleton and writes every change straight back, saving
 * the settings on each level or size change. An "All" checkbox at the top of the tag list sets
 * every other tag checkbox and its logger tag at once. It finds them by walking the shared
 * sectionsBox children. A hover-triggered help window explains the panel, and a small button
 * clears the log file and posts a refresh event.
 */
package app.logs;

import app.core.log.LogLevel;
import app.core.log.Logger;
import app.core.model3.Notice;
import app.core.model3.OptionItem;
import app.core.tagedit.HelpWindow;
import app.core.theme.ThemeManager;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.events2.Notification;
import app.events2.PointerPosition;
import app.events2.SystemUtils;
import app.frames.Messages;
import app.logs.events.LogRefreshEvent;
import app.mainwindow.BasePanel;

import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public final class LogInfoPanel extends BasePanel {
	
	/**
	 * Both combo boxes are filled in the constructor; their listeners forward each new selection
	 * to the logger.
	 */
	private ComboBox<LogLevel> logLevelBox;
	private ComboBox<OptionItem> logSizeBox;
	/**
	 * Shared with every tag checkbox handler. The "All" handler walks its children at click time,
	 * so it must hold only header and toggle rows.
	 */
	private VBox sectionsBox = null;
	
	public LogInfoPanel() {
		VBox container = new VBox();
		container.getStyleClass().add("panel");
		container.setStyle(ThemeManager.getInstance().getStyle());
		getStyleClass().add("generalTabBackground");
		setStyle(ThemeManager.getInstance().getStyle());
		
		HBox titleBox = new HBox();
		Label lblTitle = new Label("Logging Info"); // TODO: Needs translation
		lblTitle.getStyleClass().add("panelSubTitle");
		lblTitle.setStyle(ThemeManager.getInstance().getStyle());
		titleBox.getChildren().add(lblTitle);
		
		Label lblHelp = new Label("?");
		// Holds the help window text and an open count. The count makes enter and exit events open
		// at most one window at a time.
		Notice notiHelpWindowContent = new Notice();
		notiHelpWindowContent.setTitle("Logging Info"); // TODO: Needs translation
		notiHelpWindowContent.setBody(Messages.getString("Logs.explain_text"));
		notiHelpWindowContent.setDocUrl("");
		Notification.setControlHeight(lblHelp, 24);
		Notification.setControlWidth(lblHelp, 24);
		HBox.setMargin(lblHelp, new Insets(10, 0, 0, 10));
		lblHelp.setStyle( // ? label icon style
				"-fx-background-color: #484848; -fx-text-fill: #ffffff; -fx-background-radius: 12px; ");
		lblHelp.setAlignment(Pos.CENTER);
		// A window opens only when the count is zero or less. The count then goes up by one, so a
		// second enter before an exit does not open another.
		lblHelp.setOnMouseEntered(mouseEvent -> {
					if (notiHelpWindowContent.getOpenCount() <= 0) {
						var r = new HelpWindow(notiHelpWindowContent, PointerPosition.getX(), PointerPosition.getY(),
								150);
						notiHelpWindowContent.setStage(r);
						r.show();
						notiHelpWindowContent.incrementOpenCount();
					}
				});
		// Each exit lowers the count. The window is closed once the count is back to zero or less.
		// For example, one enter and one exit take it 0 to 1 to 0 and close the window.
		lblHelp.setOnMouseExited(mouseEvent -> {
					notiHelpWindowContent.decrementOpenCount();
					if (notiHelpWindowContent.getOpenCount() <= 0) {
						notiHelpWindowContent.closeStage();
					}
				});
		titleBox.getChildren().add(lblHelp);
		
		container.getChildren().add(titleBox);
		
		Label lblLogLevelTitle = new Label(Messages.getString("LogInfoView.current_log_level"));
		lblLogLevelTitle.setStyle("-fx-text-fill: white;");
		lblLogLevelTitle.setWrapText(true);
		Notification.setControlWidth(lblLogLevelTitle, 180);
		VBox.setMargin(lblLogLevelTitle, new Insets(20, 10, 10, 10));
		container.getChildren().add(lblLogLevelTitle);
		
		logLevelBox = new ComboBox<>();
		logLevelBox.getStyleClass().add("StandardComboBox");
		
		logLevelBox.setPrefWidth(180);
		logLevelBox.setMaxWidth(180);
		logLevelBox.setMinWidth(180);
		
		logLevelBox.getItems().add(LogLevel.LOG_LEVEL_NONE);
		logLevelBox.getItems().add(LogLevel.LOG_LEVEL_ERRORS_ONLY);
		logLevelBox.getItems().add(LogLevel.LOG_LEVEL_ALL);
		// The debugger-only level can be picked only in debug mode; the other three are always
		// offered.
		if(Pref.getInstance().isDebugMode()) {
			logLevelBox.getItems().add(LogLevel.LOG_LEVEL_DEBUGGER_ONLY);
		}
		
		// Every selection change both sets the level and saves the logger settings.
		logLevelBox.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> {
			Logger.getInstance().setLevel(newValue);
			Logger.getInstance().saveSettings();
		});

		// Set after the listener is attached, so the stored level can also pass through the
		// listener and be saved again.
		logLevelBox.setValue(Logger.getInstance().getLevel());
		
		VBox.setMargin(logLevelBox, new Insets(0, 10, 10, 10));
		container.getChildren().add(logLevelBox);
		
		// Each item id is the value handed to setMaxLogSize when that option is chosen. For
		// example, picking the second entry passes 1000000.
		ArrayList<OptionItem> sizes = new ArrayList<>();
		sizes.add(new OptionItem(400000, Messages.getString("Logs.size_normal")));
		sizes.add(new OptionItem(1000000, Messages.getString("Logs.size_big")));
		sizes.add(new OptionItem(2000000, Messages.getString("Logs.size_huge")));
		
		Label lblLogSizeTitle = new Label(Messages.getString("LogInfoView.current_log_size"));
		lblLogSizeTitle.setStyle("-fx-text-fill: white;");
		lblLogSizeTitle.setWrapText(true);
		Notification.setControlWidth(lblLogSizeTitle, 180);
		VBox.setMargin(lblLogSizeTitle, new Insets(20, 10, 10, 10));
		container.getChildren().add(lblLogSizeTitle);
		
		logSizeBox = new ComboBox<>();
		logSizeBox.getStyleClass().add("StandardComboBox");
		
		logSizeBox.setPrefWidth(180);
		logSizeBox.setMaxWidth(180);
		logSizeBox.setMinWidth(180);
		
		logSizeBox.getItems().addAll(sizes);
		logSizeBox.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> {
			Logger.getInstance().setMaxLogSize(newValue.getItemId());
			Logger.getInstance().saveSettings();
		});

		// Selects the option whose id matches the logger's current maximum size, searched only
		// among these three options.
		logSizeBox.setValue(OptionItem.findById(Logger.getInstance().getMaxLogSize(), sizes));
		
		VBox.setMargin(logSizeBox, new Insets(0, 10, 10, 10));
		container.getChildren().add(logSizeBox);
		
		/* £NON-NLS-START£ */
		Label lblLogSectionTitle = new Label(Messages.getString("Logs.label_log_sections"));
		lblLogSectionTitle.setStyle("-fx-text-fill: white;");
		lblLogSectionTitle.setWrapText(true);
		Notification.setControlWidth(lblLogSectionTitle, 180);
		VBox.setMargin(lblLogSectionTitle, new Insets(20, 10, 10, 10));
		container.getChildren().add(lblLogSectionTitle);
		
		// The scroll pane's maximum height follows the panel height minus 320. A panel 900 high
		// lets the tag list grow to at most 580 before it scrolls.
		ScrollPane sp = new ScrollPane();
        VBox.setMargin(sp, new Insets(10, 10, 10, 10));
        // With NEVER the list does not take extra space from the VBox; only the bound maximum
        // height limits it.
        VBox.setVgrow(sp, Priority.NEVER);
        
        sp.getStyleClass().add("SimpleTransparentPane");
        sp.maxHeightProperty().bind(this.heightProperty().subtract(320));
        
        container.getChildren().add(sp);
        
        // Each row added below is either a header HBox with a Label, or a toggle HBox with a
        // CheckBox as its only child.
        sectionsBox = new VBox(2);
        sp.setContent(sectionsBox);
        
        // Core ==================================================================================================================
        sectionsBox.getChildren().add(createSectionToggle("All"));
        sectionsBox.getChildren().add(createSectionHeader(Messages.getString("Logs.section_core")));
        sectionsBox.getChildren().add(createSectionToggle("System"));
        sectionsBox.getChildren().add(createSectionToggle("Initializing TP"));
        sectionsBox.getChildren().add(createSectionToggle("Connection"));
		// Some tag toggles appear only on the matching platform, so the list length differs
		// between systems.
		if(SystemUtils.isWindows())  sectionsBox.getChildren().add(createSectionToggle("Firewall Check"));
        sectionsBox.getChildren().add(createSectionToggle("USB Connection"));
        sectionsBox.getChildren().add(createSectionToggle("MultipleConnection"));
        sectionsBox.getChildren().add(createSectionToggle("Edit Button"));
        sectionsBox.getChildren().add(createSectionToggle("Pages"));
        sectionsBox.getChildren().add(createSectionToggle("Actions"));
        sectionsBox.getChildren().add(createSectionToggle("Action Flow"));
        sectionsBox.getChildren().add(createSectionToggle("Flows"));
        sectionsBox.getChildren().add(createSectionToggle("Values"));
        sectionsBox.getChildren().add(createSectionToggle("Events"));
        sectionsBox.getChildren().add(createSectionToggle("State System"));
        sectionsBox.getChildren().add(createSectionToggle("Premade Controls"));
        sectionsBox.getChildren().add(createSectionToggle("Image SnapShot"));
        sectionsBox.getChildren().add(createSectionToggle("Settings"));
        sectionsBox.getChildren().add(createSectionToggle("Tools"));
        sectionsBox.getChildren().add(createSectionToggle("Touch Portal Updater"));
		if(SystemUtils.isWindows())  sectionsBox.getChildren().add(createSectionToggle("Services"));
        sectionsBox.getChildren().add(createSectionToggle("Asset Gallery"));
        sectionsBox.getChildren().add(createSectionToggle("Auto-Backup"));
        sectionsBox.getChildren().add(createSectionToggle("Page Export"));
        sectionsBox.getChildren().add(createSectionToggle("Data Cleaning"));
        
        // Action categories =====================================================================================================
        sectionsBox.getChildren().add(createSectionHeader(Messages.getString("Logs.section_categories")));
        // Category tags follow, again with platform-only entries first.
        if(SystemUtils.isMac()) 				sectionsBox.getChildren().add(createSectionToggle("Apple Script")); // Mac only
		if(SystemUtils.isUnix()) 				sectionsBox.getChildren().add(createSectionToggle("Run Linux Script")); // Linux only
        sectionsBox.getChildren().add(createSectionToggle("File Input/Output"));
        sectionsBox.getChildren().add(createSectionToggle("HTTP Request"));
        sectionsBox.getChildren().add(createSectionToggle("Lightroom"));
        sectionsBox.getChildren().add(createSectionToggle("Page Navigation"));
        sectionsBox.getChildren().add(createSectionToggle("Media Playback"));
        sectionsBox.getChildren().add(createSectionToggle("OBS"));
        sectionsBox.getChildren().add(createSectionToggle("Philips Hue"));
        sectionsBox.getChildren().add(createSectionToggle("Photoshop"));
        sectionsBox.getChildren().add(createSectionToggle("Run Application"));
        sectionsBox.getChildren().add(createSectionToggle("Batch Script"));
        sectionsBox.getChildren().add(createSectionToggle("Run Shortcut"));
        sectionsBox.getChildren().add(createSectionToggle("PowerShell"));
        sectionsBox.getChildren().add(createSectionToggle("Run Bash Script"));
        sectionsBox.getChildren().add(createSectionToggle("MelnoLor"));
        sectionsBox.getChildren().add(createSectionToggle("Streamlabs Desktop"));
        sectionsBox.getChildren().add(createSectionToggle("Twitch"));
        sectionsBox.getChildren().add(createSectionToggle("Utilities"));
        sectionsBox.getChildren().add(createSectionToggle("Visuals"));
        sectionsBox.getChildren().add(createSectionToggle("XSplit"));
        
        // Upgrades ==============================================================================================================
        sectionsBox.getChildren().add(createSectionHeader(Messages.getString("Logs.section_upgrades")));
        sectionsBox.getChildren().add(createSectionToggle("Icon Editor"));
        
        // Jars ==================================================================================================================
        sectionsBox.getChildren().add(createSectionHeader(Messages.getString("Settings.option.plugin")));
        sectionsBox.getChildren().add(createSectionToggle("Plugin System"));
        sectionsBox.getChildren().add(createSectionToggle("Plugin Importer"));
        sectionsBox.getChildren().add(createSectionToggle("Plugin Instance"));
        /* £NON-NLS-END£ */
		
		Button btnDelete = new Button();
		btnDelete.setStyle("-fx-background-color: transparent;");
		btnDelete.setOnAction(actionEvent -> {
			// remove all logs:
			Logger.getInstance().clearLogFile();

			// Update panel
			EventBus2.getInstance().post(new LogRefreshEvent());
		});
		Notification.setButtonSize(btnDelete, 8, 8);
		container.getChildren().add(btnDelete);
		
		getChildren().add(container);
		setPadding(new Insets(16, 16, 16, 16));
	}
	
	/**
	 * Static because it touches no panel state. Its row holds a Label, not a CheckBox, so the
	 * "All" loop skips headers by its instanceof check.
	 */
	private static HBox createSectionHeader(String text) {
		HBox sectionBox = new HBox();
		Label sectionLabel = new Label(text);
		sectionLabel.setStyle("-fx-text-fill: #ffffff; -fx-font-weight: bold;");
		HBox.setMargin(sectionLabel, new Insets(10, 0, 5, 0));
		sectionBox.getChildren().add(sectionLabel);
		return sectionBox;
	}
	
	/**
	 * The checkbox's first state comes from the logger's stored flag for this tag; "All" reads its
	 * own stored flag too.
	 */
	private HBox createSectionToggle(String tagName) {
		HBox sectionBox = new HBox();
		CheckBox sectionCheckBox = new CheckBox(tagName);
		sectionCheckBox.setSelected(Logger.getInstance().isTagEnabled(tagName));
		sectionCheckBox.setOnAction(actionEvent -> {
			// Selecting "All" copies its state to every other checkbox in sectionsBox. setSelected
			// does not fire a checkbox's action handler, so the loop calls setTagEnabled itself
			// for each tag. The "All" tag's own flag is not written here.
			if(tagName.equalsIgnoreCase("All")) {
				boolean enable = sectionCheckBox.isSelected();
				for (Node child : sectionsBox.getChildren()) {
					// Get the HBox containing the section checkbox
					if (child instanceof HBox hbox) {
						// Get the first child of the HBox (which is the CheckBox)
						Node node = hbox.getChildren().get(0);
						// Cast the node to a CheckBox
						if (node instanceof CheckBox checkBox) {
							// Skips the "All" row itself, so its state is only changed by the
							// user's click.
							if(!checkBox.getText().equalsIgnoreCase("All")) {
								checkBox.setSelected(enable);
								Logger.getInstance().setTagEnabled(checkBox.getText(), enable);
							}
						}
					}
				}
			} else {
				// Any other checkbox updates only its own tag, leaving "All" as it is, even when
				// every tag is now on or off.
				Logger.getInstance().setTagEnabled(tagName, sectionCheckBox.isSelected());
			}
		});
		sectionBox.getChildren().add(sectionCheckBox);
		return sectionBox;
	}
	
	@Override
	public final void dispose() {
		// Removes the panel's content before the base class runs its own dispose.
		getChildren().clear();
		super.dispose();
	}
}
