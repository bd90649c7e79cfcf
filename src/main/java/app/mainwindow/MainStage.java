/*
 * Runs the main application window as an undecorated JavaFX stage with its own title bar, a
 * seven-tab work area and a bottom bar for choosing the network interface and showing connection
 * status. The constructor builds everything in a fixed order: it registers with EventBus2 in
 * initWindow, then builds the title bar, tabs and bottom bar, sizes the scene from the saved
 * "main" window state, installs keyboard shortcuts and, on first use, starts a tutorial overlay.
 * Each tab's panels are built only when the tab is loaded: selectTab and reloadCurrentTab call
 * unloadTab, which disposes the centre BasePanel and clears the tab, before loadTab builds fresh
 * panels. getActiveEditor reads the selected tab's centre and is the shared entry point for
 * shortcuts, refreshes and search. The connection, security-code, version and deep-link
 * subscribers move their UI work onto the FX thread with Platform.runLater, and RestoreWindowTask
 * brings a hidden or iconified window back.
 */
package app.mainwindow;

import app.core.MainJavaFXApp;
import app.core.dialogs.AlertDialogs;
import app.core.dialogs.MessageDialog;
import app.core.connection.DeviceConnection;
import app.core.connection.LicenseManager;
import app.core.device.connection.events.AuthenticatedEvent;
import app.core.connection.events.ConnectionsChangedEvent;
import app.core.connection.ui.ConnectedDevicesStage;
import app.core.devices.events.ConnectedDeviceDataChangedEvent;
import app.core.device.events.SecurityCodeEvent;
import app.core.devices.events.VersionPopupEvent;
import app.core.log.Logger;
import app.core.model2.CloseRequestEvent;
import app.core.model2.GracefulExitEvent;
import app.core.model2.ModelHolder;
import app.core.model2.RestoreFailedEvent;
import app.core.model2.RestoreStageEvent;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.core.model3.NetworkInterfaceInfo;
import app.core.model3.Notice2;
import app.core.model3.ObsResponse;
import app.core.model3.Position;
import app.core.process.ProcessChecker;
import app.core.notification.NotificationCenter;
import app.core.notification.NotificationPopup;
import app.core.notification.PluginHub;
import app.core.pages.ClipboardManager;
import app.core.fileassociation.ConnectionHelper;
import app.core.state.StateManager;
import app.core.text.AppPaths;
import app.core.text.messaging.events.PremadeIconReceivedEvent;
import app.core.theme.ColorScheme;
import app.core.theme.ThemeManager;
import app.core.updater.AppVersion;
import app.core.updater.UpdateCheckTask;
import app.core.updater.UpdateChecker;
import app.core.utilities.Pref;
import app.actions.apple.AppleActionRepository;
import app.actions.apple.StartupDialog;
import app.actions.apple.events.AppleQuitEvent;
import app.events2.EventBus2;
import app.events2.ImageLoader;
import app.events2.Notification;
import app.events2.Settings;
import app.events2.SystemUtils;
import app.events2.WindowSizer;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.frames.WhatsNewFrame;
import app.tutorial.TutorialManager;
import app.tutorial.TutorialStep;
import app.assets.AssetsInfoPanel;
import app.assets.AssetsMarketPanel;
import app.gui.events.EventsList;
import app.events.EventsPanel;
import app.events.ProfileManager;
import app.gui.events.messages.ProfilesRefreshEvent;
import app.guides.GuidesHelpPanel;
import app.gui.help.GuidesSidePanel;
import app.logs.LogInfoPanel;
import app.logs.LogScreen;
import app.solranex.PasteHost;
import app.solranex.SolraNexPanel;
import app.gui.solranex.SolraNexScreen;
import app.ui.theme.DetailWindow;
import app.values.ui.ValueListPane;
import app.values.ui.ValuesTab;
import app.gui.templates.ProfileCenterPanel;
import app.flows.FlowsPanel;
import app.twitch.TwitchApi;
import app.twitch.TwitchPubSub;
import app.plugin.PluginManager;
import app.plugin.ui.FileViewerWindow;
import app.upgrades.ProUpgradeDialogs;
import app.upgrades.UpgradeInfo;
import app.upgrades.products.ProductRegistry;
import app.image.adjust.ImageAdjustment;

import com.google.common.eventbus.Subscribe;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

public class MainStage extends Stage {

    /**
     * Fallback size handed to ObsResponse when the saved "main" preference gives no size, and the
     * size WindowSizer.fitToScreen works from at the end of the constructor.
     */
    public static double defaultWidth = 1143;
    static double defaultHeight = 670;
    
    /**
     * Set as the very first statement of the constructor, so handlers, loadTab and other classes
     * can reach the window through it while construction is still running.
     */
    public static MainStage instance = null;

    /**
     * Scene coordinates of the mouse when the title bar was pressed. Dragging places the window at
     * screen position minus this offset, so the grabbed point stays under the cursor: a press at
     * scene (200, 10) dragged to screen (700, 310) puts the window at (500, 300).
     */
    double dragOffsetX = 0;
    double dragOffsetY = 0;
    
	/**
	 * Filled in buildIpBar with one entry per network interface, each with the configured port
	 * appended.
	 */
	private ComboBox<String> ipComboBox;
    private BorderPane titleBar;
    /**
     * This first pane is replaced by the 16x16 status dot that buildIpBar creates, and
     * updateConnectionIndicator styles that replacement.
     */
    private StackPane connectionIndicator = new StackPane();

    private Label connectionLabel;
    /**
     * Replaced with a fresh pane in the constructor before anything is added, so only that later
     * instance becomes the scene root.
     */
    private StackPane rootPane = new StackPane();

	private BorderPane contentPane = new BorderPane();

    private StackPane tutorialOverlay;

    /**
     * Saved window geometry parsed from the "main" preference. The constructor reads width,
     * height, left and top from it, and saveWindowState writes the keys isMax, w, h, l and t back.
     */
    ObsResponse windowState;

	/**
	 * Two 15 by 15 grids, reset by initWindow so that every cell is unoccupied and holds
	 * Position(-1,-1).
	 */
	private boolean[][] occupiedCells = new boolean[15][15];
	private Position[][] gridCells = new Position[15][15];

    /**
     * The close button acts only while this flag is false.
     */
    public AtomicBoolean closeInProgress = new AtomicBoolean(false);
    public String statusText = "";
    
	private TabPane mainTabs;
	/**
	 * Index of the tab whose panels are loaded. It must be in the range 0 to 6 used by the addTab
	 * order and by the switch in loadTab.
	 */
	int currentTab = 0;

	/**
	 * Window width cached by the non-native maximize path just before the window fills the screen.
	 * A title-bar press on a maximized window uses half of it to centre the restored window under
	 * the pointer.
	 */
	double restoreWidth = 100;
    
    /**
     * getSavedItems hands out this list itself, and setSavedItems replaces its contents while
     * keeping the same list object.
     */
    private ArrayList<ImageAdjustment> savedItems = new ArrayList<ImageAdjustment>();
	/**
	 * The hover popup for the connection status block. At most one is open, because mouse-enter
	 * closes any previous popup and mouse-exit closes it and sets this back to null.
	 */
	private ConnectedDevicesStage tooltipPopup = null;

	/**
	 * The firstUse flag decides only whether the tutorial overlay and its steps are built at the
	 * end. Every other step runs on each start, in an order that later steps rely on.
	 */
	public MainStage(boolean firstUse) {
        // The static instance is set before anything else because handlers and loadTab(0) read
        // MainStage.instance while the constructor is still running, for example new
        // SolraNexScreen(MainStage.instance).
        instance = this;

        Logger.getInstance().logInfo("Initializing TP", "Main screen start");

        // Records when the main window started to build, in epoch milliseconds, in a static field
        // of the application class.
        MainJavaFXApp.startTime = System.currentTimeMillis();

        // Without this, JavaFX would end the application when the last window is hidden. On
        // non-macOS systems the close button hides the stage, so the process keeps running until
        // exitApplication calls Platform.exit and System.exit.
        Platform.setImplicitExit(false);
        // States are restored before any tab is built. Each loadTab call later reloads them again.
        StateManager.getInstance().restoreStates();

        // The stage style has to be set before the stage is shown. With no system decorations, the
        // title bar built below supplies dragging, minimise, maximise and close.
        initStyle(StageStyle.UNDECORATED);

        Logger.getInstance().logInfo("Initializing TP", "Initializing general app settings...");
        // initWindow registers this stage on EventBus2, creates the data folders and starts the
        // background startup tasks before any control is built.
        initWindow();

        Logger.getInstance().logInfo("Initializing TP", "Creating main window...");
        // The root pane is created anew here, and Notification.applyBaseStyles receives this
        // instance. Any use of rootPane before this line refers to a pane that is never shown.
        rootPane = new StackPane();

        // Base styles are applied to the new root pane, which is the pane that ends up as the
        // scene root.
        Notification.applyBaseStyles(rootPane, this);

        Logger.getInstance().logInfo("Initializing TP", "Initializing fonts...");
        AlertDialogs.applyFonts(this);

        Logger.getInstance().logInfo("Initializing TP", "Initializing controls...");
        // build Title Bar
        BorderPane top = new BorderPane();
        top.getStyleClass().add("generalTitleBar");
        top.setStyle(ThemeManager.getInstance().getStyle());
        
        // A double click with the primary button anywhere on the title bar toggles between
        // maximized and normal size.
        top.setOnMouseClicked((MouseEvent mouseEvent) -> {
        	if( mouseEvent.getButton().equals(MouseButton.PRIMARY) ) {
        		if(mouseEvent.getClickCount() == 2) {
            		toggleMaximize();
            	}
        	}
        });
        
        // The title label shows the display name of the parsed application version.
        AppVersion currentVersion = AppVersion.parse(MainJavaFXApp.appVersion);
        Label titleName = new Label("TOUCH PORTAL - v" + currentVersion.getDisplayName());
        titleName.getStyleClass().add("generalTitleBarText");

        HBox right = new HBox();
        HBox left = new HBox();

        Button close = new Button();
        close.getStyleClass().add("exitButton");

        if(SystemUtils.isMac()) {
        	close.getStyleClass().add("exitButtonMac");
        } else {
        	close.getStyleClass().add("exitButtonWin");
        }

        // Shows the close hint once, saves the window geometry, then on macOS only leaves the
        // maximized state. Elsewhere it iconifies the window, unloads the current tab to dispose
        // its panels, and hides the stage, so the application keeps running in the background.
        close.setOnAction((ActionEvent ev) -> {
        	if( (!closeInProgress.get()) ) {
    			
    			closeInProgress.set(false);
    			
            	// After the hint is shown, setCloseHintShown records it, so later closes skip it
            	// while shouldShowCloseHint returns false.
            	if(Pref.getInstance().shouldShowCloseHint()) {
            		AlertDialogs.showCloseHint(Messages.getString("MainStage.first_time_close_title"), Messages.getString("MainStage.first_time_close_body"), getX(), getY(), getWidth(), getHeight());
            		Pref.getInstance().setCloseHintShown();
            	}
    			
    	        // Geometry is saved while the window is still visible, before hide() or
    	        // un-maximizing changes it.
    	        saveWindowState();
    	        
    	        if(SystemUtils.isMac()) {
    	        	setMaximized(false);
    	        } else {
    	        	setIconified(true);
    	        	// The tab is unloaded so no panels stay alive while hidden. RestoreWindowTask
    	        	// reloads it because getActiveEditor then returns null.
    	        	unloadTab(currentTab);
        	        hide();
    	        }
        	}
        });

        // The maximise button gets a macOS or Windows style class. It is only placed in the title
        // bar on Windows, further down.
        Button max = new Button();
        max.getStyleClass().add("maxButton");

        if(SystemUtils.isMac()) {
        	max.getStyleClass().add("maxButtonMac");
        } else {
        	max.getStyleClass().add("maxButtonWin");
        }

        // Both the maximise button and a title-bar double click go through toggleMaximize, which
        // picks the native or the custom maximize path.
        max.setOnAction((ActionEvent ev) -> {
        	toggleMaximize();
        });

        Button min = new Button();
        min.getStyleClass().add("minButton");

        if(SystemUtils.isMac()) {
        	min.getStyleClass().add("minButtonMac");
        } else {
        	min.getStyleClass().add("minButtonWin");
        }

        // Minimise only iconifies. Unlike close, it keeps the current tab loaded.
        min.setOnAction((ActionEvent ev) -> {
        	setIconified(true);
        });

        Button settings = new Button();
        settings.getStyleClass().add("settingsButton");
        
        // tooltip
 		Tooltip tooltip = new Tooltip(Messages.getString("MainScreen.tooltip.settings"));
 		// A 1 ms show delay makes the tooltip appear almost as soon as the pointer rests on the
 		// button.
 		tooltip.setShowDelay(Duration.millis(1));
 		tooltip.setStyle("-fx-font-size: 12px;");
 		settings.setTooltip(tooltip);

        // A new context menu is built on every click, so menu labels and preference-dependent
        // actions are read fresh each time.
        settings.setOnAction((ev) -> {
        	ContextMenu context = new ContextMenu();
        	
        	MenuItem mnuOpenSetting = new MenuItem();
        	mnuOpenSetting.setText(Messages.getString("SettingsFrame.Screen_Title") + "...");
        	// The settings window is application-modal and owned by this stage, so the main window
        	// cannot be used until it closes.
        	mnuOpenSetting.setOnAction((ev1) -> {
        		// open settings window
        		DetailWindow detailWindow = new DetailWindow();
				detailWindow.initOwner(MainStage.this);
				detailWindow.initModality(Modality.APPLICATION_MODAL);
				detailWindow.show();
        	});
        	context.getItems().add(mnuOpenSetting);
        	context.getItems().add(new SeparatorMenuItem());
        	
        	MenuItem mnuImportIconPack = new MenuItem();
        	mnuImportIconPack.setText(Messages.getString("MainFrame.MenuItem_import_icon_pack"));
        	mnuImportIconPack.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent t) {
					// importIconPack returns non-null only when a pack was imported, and only then
					// is the success message shown.
					if(WindowUtil.importIconPack(MainStage.instance) != null) {
						AlertDialogs.showMessage(Messages.getString("SettingsStage.import_icon_pack_succesful"));
					}
				}
			});
        	context.getItems().add(mnuImportIconPack);
        	
        	MenuItem mnuImportPlugin = new MenuItem();
        	mnuImportPlugin.setText(Messages.getString("MainFrame.MenuItem_import_plugin"));
        	mnuImportPlugin.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent evt) {
					// Plugin import is gated by the upgrade dialogs. The upgrade entry for -1 gets
					// its details text, and the file viewer opens only when decideAction answers
					// RESULT_SHOWN.
					UpgradeInfo upgrade = ProductRegistry.getUpgrade(-1);
					upgrade.details = Messages.getString("ProUpgrade.msg_use_plugin_needs_pro");
					if ( ProUpgradeDialogs.decideAction(2, upgrade, true, true) == ProUpgradeDialogs.RESULT_SHOWN) {
                        // bring up the import plugin dialog
                        FileViewerWindow importDialog = new FileViewerWindow(MainStage.instance);
                        importDialog.show();
                    }
				}
			});
        	context.getItems().add(mnuImportPlugin);
        	
        	// Creates a backup through WindowUtil. Ctrl+B, or Cmd+B on macOS, in the scene key
        	// handler does the same.
        	MenuItem mnuBackup = new MenuItem();
        	mnuBackup.setText(Messages.getString("MainFrame.MenuItem_create_backup"));
        	mnuBackup.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					WindowUtil.createBackup(MainStage.instance);
				}
			});
        	context.getItems().add(mnuBackup);
        	
        	
        	context.getItems().add(new SeparatorMenuItem());
        	// The help entries below open fixed web pages through WindowUtil.openUrl.
        	MenuItem mnuFaq = new MenuItem();
        	mnuFaq.setText(Messages.getString("General_faq"));
        	mnuFaq.setOnAction((ev1) -> {
        		WindowUtil.openUrl("https://www.product.example/faq.php");
        	});
        	context.getItems().add(mnuFaq);
        	
        	MenuItem mnuTutorial = new MenuItem();
        	mnuTutorial.setText(Messages.getString("GuidesAndHelp.tab_label_guides"));
        	mnuTutorial.setOnAction((ev1) -> {
        		WindowUtil.openUrl("https://www.product.example/blog/post/tutorials/get_started.php");
        	});
        	context.getItems().add(mnuTutorial);
        	
        	MenuItem mnuDiscord = new MenuItem();
        	mnuDiscord.setText("Discord");
        	mnuDiscord.setOnAction((ev1) -> {
        		WindowUtil.openUrl("https://discord.gg/example");
        	});
        	context.getItems().add(mnuDiscord);
        	
            // The menu is placed just below the settings button: x is the button's layout x plus
            // the stage x plus its parent's layout x, and y is the stage y plus the button height.
            // It is shown here, before the update-check and version-history items are appended to
            // the same item list.
            context.show(settings, settings.getLayoutX() + getX() + settings.getParent().getLayoutX(), getY() + settings.getHeight());
            
            context.getItems().add(new SeparatorMenuItem());
        	MenuItem mnuCheckForUpdates = new MenuItem();
        	mnuCheckForUpdates.setText(Messages.getString("SettingsStage.button_label_check_for_update"));
        	mnuCheckForUpdates.setOnAction((ev1) -> {
                // The wait cursor stays until the UpdateCheckTask callback resets it. The result
                // dialogs are queued with Platform.runLater.
                getScene().setCursor(Cursor.WAIT);
                new UpdateCheckTask((updateAvailable, versionName, releaseNotes) -> {
                    getScene().setCursor(Cursor.DEFAULT);
                    if (updateAvailable) {
                        // When an update exists, the updater is started and the update-available
                        // view is shown before the explanatory message dialog.
                        UpdateChecker.startUpdater();
                        UpdateChecker.showUpdateAvailable(versionName, releaseNotes);
                        Platform.runLater(() -> {
                            new MessageDialog(
                                    "Update",
                                    Messages.getString("SettingsStage.msg_update_available_check_criteria")).show();
                        });
                    } else {
                        Platform.runLater(() -> {
                            new MessageDialog(
                                    "Update",
                                    Messages.getString("SettingsStage.msg_update_not_available")).show();
                        });
                    }
                }).start();
            });
        	context.getItems().add(mnuCheckForUpdates);
        	
        	MenuItem mnuWhatsNew = new MenuItem();
        	mnuWhatsNew.setText(Messages.getString("SettingsFrame.version_history_button"));
        	mnuWhatsNew.setOnAction((ev1) -> {
        		WhatsNewFrame whatsnewFrame = new WhatsNewFrame();
        		whatsnewFrame.initOwner(MainStage.this);
        		whatsnewFrame.initModality(Modality.APPLICATION_MODAL);
        		whatsnewFrame.show();
        	});
        	context.getItems().add(mnuWhatsNew);
        });

        // The button starts with the unread count as its text. The button is then handed to
        // NotificationCenter.bindButton.
        int size = NotificationCenter.getInstance().getUnreadCount(); // initial unread count
        Button messages = new Button( size + "" );
        messages.setGraphic( new ImageView( ImageLoader.getInstance().getScaledImage("ic_message.png", 18, 18) ) );
        messages.setGraphicTextGap(8);
        messages.getStyleClass().add("notificationButton");
        messages.setOnAction((ev) -> {
        	// Right-aligns the popup 150 px inside the stage's right edge. With the stage at x
        	// 100, width 1143 and a popup width of 350, x = 100 + 1143 - 350 - 150 = 743.
        	double x = MainStage.instance.getWidth() + MainStage.instance.getX() - NotificationPopup.POPUP_WIDTH - 150;
        	double y = MainStage.instance.getY();
        	// The popup sits 38 px below the top of the stage, which is just under the title bar.
        	y = MainStage.instance.getY() + 36 + 2; // a bit of extra space
        	NotificationPopup notificationPop = new NotificationPopup();
        	notificationPop.setX(x);
        	notificationPop.setY(y);
        	notificationPop.initOwner(MainStage.instance);
        	notificationPop.show();
        });
        NotificationCenter.getInstance().bindButton(messages);

        Tooltip tooltip2 = new Tooltip(Messages.getString("MainScreen.tooltip.notification_center"));
        tooltip2.setShowDelay(Duration.millis(1));
 		tooltip2.setStyle("-fx-font-size: 12px;");
 		messages.setTooltip(tooltip2);

        Label spacer = new Label("");
        spacer.getStyleClass().add("emptyWidth20");

        Label spacer2 = new Label("");
        spacer2.getStyleClass().add("emptyWidth20");
        
        // dev tools
		if (Pref.getInstance().isDevToolsEnabled()) {
			Button devTools = new Button();
			devTools.getStyleClass().add("devToolsButton");

			// handler
			devTools.setOnAction((ev) -> {
				ContextMenu context = new ContextMenu();

				Menu triggerMenu = new Menu("Trigger");
				Menu clearMenu = new Menu("Clear");
				Menu docsMenu = new Menu("Docs");
				
				context.getItems().addAll(clearMenu, triggerMenu, docsMenu);
				
				Menu twitchMenu = new Menu("Events");
				triggerMenu.getItems().add(twitchMenu);
				
				// Each item uses createMenuItem, so the label and handler are bound in one call.
				// The menu is rebuilt on every click of the dev-tools button.
				twitchMenu.getItems().add(createMenuItem("Twitch Subriber event 1", (ev1) -> { TwitchApi.simulateDebugEvent(TwitchPubSub.EXAMPLE_PUBSUB_SUB_GIFT_MESSAGE); }));
				twitchMenu.getItems().add(createMenuItem("Twitch Subriber event 2", (ev1) -> { TwitchApi.simulateDebugEvent(TwitchPubSub.EXAMPLE_PUBSUB_SUB_MESSAGE); }));
				twitchMenu.getItems().add(createMenuItem("Twitch Subriber event 3", (ev1) -> { TwitchApi.simulateDebugEvent(TwitchPubSub.EXAMPLE_PUBSUB_ANON_SUB_GIFT_MESSAGE); }));
				twitchMenu.getItems().add(createMenuItem("Twitch Subriber event 4", (ev1) -> { TwitchApi.simulateDebugEvent(TwitchPubSub.EXAMPLE_PUBSUB_RESUB_MESSAGE); }));
				twitchMenu.getItems().add(createMenuItem("Twitch Subriber event 5", (ev1) -> { TwitchApi.simulateDebugEvent(TwitchPubSub.EXAMPLE2_PUBSUB_SUB_GIFT_MESSAGE); }));
		       
				twitchMenu.getItems().add(new SeparatorMenuItem());
				twitchMenu.getItems().add(createMenuItem("Twitch Channel Points (Headpats)", (ev1) -> { TwitchApi.simulateDebugEvent(TwitchPubSub.EXAMPLE_PUBSUB_REWARD_HEADPATS_MESSAGE); }));
				twitchMenu.getItems().add(createMenuItem("Twitch Channel Points (Chocobo Rush!)", (ev1) -> { TwitchApi.simulateDebugEvent(TwitchPubSub.EXAMPLE_PUBSUB_REWARD_CHOCOBO_MESSAGE); }));
		      
				twitchMenu.getItems().add(new SeparatorMenuItem());
				twitchMenu.getItems().add(createMenuItem("Twitch Bits (5)", (ev1) -> { TwitchApi.simulateDebugEvent(TwitchPubSub.EXAMPLE_PUBSUB_BITS_MESSAGE); }));
		       
				twitchMenu.getItems().add(new SeparatorMenuItem());
				twitchMenu.getItems().add(createMenuItem("Twitch Whisper (example_user)", (ev1) -> { TwitchApi.simulateDebugEvent(TwitchPubSub.EXAMPLE_PUBSUB_WHISPER_MESSAGE); }));
		       
				docsMenu.getItems().add(createMenuItem("Generate Action Docs", (ev1) -> { AlertDialogs.generateActionDocs(); }));
				// The dev menu uses the same placement as the settings menu: under the button,
				// offset by the stage and parent positions.
				context.show(devTools, devTools.getLayoutX() + getX() + devTools.getParent().getLayoutX(), getY() + devTools.getHeight());
			});
			
			right.getChildren().add(devTools);
		}
        
        right.getChildren().add(messages);
        right.getChildren().add(settings);

		// On macOS, close and minimise sit left of the title and there is no maximise button.
		// Elsewhere the title is on the left, and minimise, maximise (Windows only) and close
		// follow the other buttons on the right.
		if( SystemUtils.isMac()) {
			left.getChildren().add(close);
	        left.getChildren().add(min);
	        left.getChildren().add(spacer);
	        left.getChildren().add(titleName);
		} else {
			left.getChildren().add(titleName);
	        right.getChildren().add(min);
	        if(SystemUtils.isWindows()) {
	        	right.getChildren().add(max);
	        }
	        right.getChildren().add(close);
		}

        top.setLeft(left);
        top.setRight(right);

        titleBar = top;

        // A normal press records the offset for dragging. On non-macOS systems, a press on a
        // maximized window first restores it and then centres the restored width under the
        // pointer. With restoreWidth 1143 and the pointer at screen x 900, the offset is 571.5 and
        // the window x becomes 328.5.
        titleBar.setOnMousePressed((MouseEvent event) -> {
        	if( (SystemUtils.isMac()) || (!isMaximized()) ) {
        		dragOffsetX = event.getSceneX();
                dragOffsetY = event.getSceneY();
        	} else {
        		// The pointer's screen x is read through AWT before toggleMaximize changes the
        		// window.
        		double mouseX = java.awt.MouseInfo.getPointerInfo().getLocation().x;
                toggleMaximize();
                
                dragOffsetX = restoreWidth * 0.5;
                dragOffsetY = event.getSceneY();
                
                MainStage.instance.setX( mouseX - dragOffsetX );
        	}
        });
        
        // Moves the stage so the offset recorded on press stays under the pointer.
        titleBar.setOnMouseDragged((MouseEvent event) -> {
            MainStage.instance.setX(event.getScreenX() - dragOffsetX);
            MainStage.instance.setY(event.getScreenY() - dragOffsetY);
        });

        contentPane.setTop(titleBar);

        // Main tabs
        mainTabs = new TabPane();
        // The order of these addTab calls fixes the tab indices 0 to 6 that each selection handler
        // passes to selectTab and that loadTab switches on. Because of the currentTab check in
        // selectTab, a call for the index that is already loaded does nothing.
        addTab(mainTabs, Messages.getString("MainStage.title_pages"), (Event t) -> {
        	selectTab(0);
        });

        addTab(mainTabs, Messages.getString("MainStage.title_global_states"), (Event t) -> {
        	selectTab(1);
        });
        
        addTab(mainTabs, Messages.getString("MainStage.title_global_events"), (Event t) -> {
        	selectTab(2);
        });

        addTab(mainTabs, Messages.getString("MainStage.title_flow_templates"), (Event t) -> {
        	selectTab(3);
        });

        addTab(mainTabs, Messages.getString("MainStage.title_asset_gallery"), (Event t) -> {
        	selectTab(4);
        });
        
        addTab(mainTabs, Messages.getString("MainStage.title_guides_and_help"), (Event t) -> {
        	selectTab(5);
        });

        addTab(mainTabs, Messages.getString("MainStage.title_logs"), (Event t) -> {
        	selectTab(6);
        });
        
        // Tab 0 is selected from the start, so its panels are loaded here directly instead of
        // through a selection handler.
        loadTab(0);

        mainTabs.setPrefHeight(8000);
        mainTabs.getStyleClass().add("MainMenuTabPane");
        mainTabs.setStyle(ThemeManager.getInstance().getStyle());

        contentPane.setCenter(mainTabs);

        // buildIpBar also sets the connection indicator's first state, so the bottom bar is
        // correct before any connection event arrives.
        contentPane.setBottom(buildIpBar());

        contentPane.setStyle("-fx-background-color: #1e1e1e;");

        // On macOS a system menu bar is added, with Open, which restores the window, and Close,
        // which quits.
        if( SystemUtils.isMac() ) {
        	MenuBar menuBar = new MenuBar();
            Menu menu = new Menu("Touch Portal");
            MenuItem menuOpen = new MenuItem("Open");
            		menuOpen.setOnAction((ActionEvent e) -> {
                        restoreWindow();
                    });
            menu.getItems().add(menuOpen);
            
            MenuItem menuClose = new MenuItem("Close");
            // Close posts a CloseRequestEvent, then a GracefulExitEvent. The second one reaches
            // onRequestGracefullyExit in this class, which shuts the application down.
            menuClose.setOnAction((ActionEvent e) -> {
        	        EventBus2.getInstance().post(new CloseRequestEvent());
        	    	EventBus2.getInstance().post(new GracefulExitEvent());
            });
            menu.getItems().add(menuClose);
            
            menuBar.getMenus().add(menu);
            // With the system menu bar in use, the menu appears in the macOS menu bar, although
            // the MenuBar node is also a child of the root pane.
            menuBar.setUseSystemMenuBar(true);
            
            rootPane.getChildren().addAll(menuBar, contentPane);
        } else {
        	rootPane.getChildren().add(contentPane);
        }
        
        Logger.getInstance().logInfo("Initializing TP", "Initializing main scene...");
        
        // Window geometry comes from the "main" preference that saveWindowState writes, with the
        // default size as fallback.
        windowState = new ObsResponse(Pref.getInstance().getString("main"),defaultWidth, defaultHeight);
        Scene ui = new Scene(rootPane, windowState.getWidth(), windowState.getHeight());
        ui.setFill(Color.valueOf("#1e1e1e"));
        
        // The position is set from the saved state before the scene is attached.
        // WindowSizer.fitToScreen adjusts the size later in the constructor.
        setX(windowState.getLeft());
        setY(windowState.getTop());
        setScene(ui);

        // Shortcuts are routed to the panel in the selected tab. With Ctrl, or Cmd on macOS: A
        // selects all, B backs up, C copies and V pastes. Escape cancels, and Delete or Backspace
        // deletes. Every key event that reaches this handler is consumed.
        ui.setOnKeyPressed((KeyEvent event) -> {
            BasePanel activeEditor = getActiveEditor();
            
            // The modifier is Control by default and Meta (Command) on macOS, so Ctrl+C on macOS
            // does not copy.
            boolean b = event.isControlDown();
            if( SystemUtils.isMac() ) {
            	b = event.isMetaDown();
            }
            
            if( event.getCode() == KeyCode.A && b ) {
            	if(activeEditor != null) {
            		activeEditor.selectAll();
            	}
            }
            
            if( event.getCode() == KeyCode.B && b ) {
            	WindowUtil.createBackup(MainStage.instance);
            }
            
            if( event.getCode() == KeyCode.C && b ) {
            	if(activeEditor != null) {
            		activeEditor.copy();
            	}
            }

            if( event.getCode() == KeyCode.V && b ) {
            	if(activeEditor != null) {
            		activeEditor.paste();
            	}
            }

        	// Escape and the delete keys need no modifier.
        	if( event.getCode() == KeyCode.ESCAPE ) {
        		if(activeEditor != null) {
        			activeEditor.cancel();
        		}
            }
        	
        	if( event.getCode() == KeyCode.DELETE || event.getCode() == KeyCode.BACK_SPACE ) {
        		if(activeEditor != null) {
        			activeEditor.delete();
        		}
            }
        	event.consume();
        });
        
        // Notifications are hidden when the window loses focus and shown again when it gains
        // focus, based on the old and new focus values.
        focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if ( oldValue ) {
                	NotificationCenter.getInstance().hide();
                }
                if ( newValue ) {
                	NotificationCenter.getInstance().show();
                }
            }
        });
        
        // refresh on resize and exit on close where the platform maximizes natively
        if (SystemUtils.hasNativeMaximize()) {
	        // On platforms with native maximize, each change of scene width queues a rebuilding
	        // refresh of the current tab, and a system close request ends the application.
	        // Elsewhere neither handler is installed, and toggleMaximize refreshes the tab itself.
	        ui.widthProperty().addListener((obs, oldVal, newVal) -> {
	        	Platform.runLater(() -> {
	        		refreshCurrentTab(true);
	        	});
	        });
	        
	        setOnCloseRequest((exit) -> {
	        	exitApplication();
	        });
		} 
        
        // On macOS a modal startup dialog owned by this stage is shown at screen position (100,
        // 100).
        if( SystemUtils.isMac() ) {
        	StartupDialog dlg = new StartupDialog();
        	dlg.initOwner(instance);
            dlg.initModality(Modality.APPLICATION_MODAL);
            dlg.setX(100);
            dlg.setY(100);
            dlg.show();
        }
        
        // fitToScreen runs after the scene and the saved position are set, so it works on the
        // final geometry.
        WindowSizer.fitToScreen(this, defaultWidth, defaultHeight);
        
        // Profiles are initialised, then the updater is started and the startup update check runs.
        ProfileManager.initialize();
		UpdateChecker.startUpdater();
        
		UpdateChecker.checkOnStartup();

		// After 5000 ms (1000 * 5), a profile refresh is posted on the bus and any pending imports
		// are cleared.
		WindowUtil.scheduleTask( 1000 * 5, () -> {
			EventBus2.getInstance().post(new ProfilesRefreshEvent());
			if(ConnectionHelper.getInstance().getPendingImports().size() > 0) {
				ConnectionHelper.getInstance().getPendingImports().clear();
			}
        });
		
        Logger.getInstance().logInfo("Initializing TP", "Main Stage Initialized");

    
		// For first use, a tint pane with a semi-transparent black background is added as the last
		// child of the root, so it lies above the content. The tutorial steps are then queued and
		// the first one is shown on it.
		if(firstUse) {
			
	        tutorialOverlay = new StackPane();
	        tutorialOverlay.setStyle("-fx-background-color: #00000088;");
	        rootPane.getChildren().add(tutorialOverlay);
	        
		    // The tutorial manager is reset before steps are added, so only the six steps below
		    // are queued.
		    TutorialManager.getInstance().reset();

		    TutorialStep step = new TutorialStep();
		    step.setTitle(Messages.getString("Tutorial.step_welcome_title"));
		    step.setBody(Messages.getString("Tutorial.step_welcome_body"));
		    // The welcome and closing steps use the anchor (-1, -1). The other steps point at
		    // fixed window coordinates, with an arrow direction.
		    step.setAnchor(new Point2D(-1,-1));
		    TutorialManager.getInstance().addStep(step);

		    step = new TutorialStep();
		    step.setTitle(Messages.getString("MainStage.title_pages"));
		    step.setBody(Messages.getString("Tutorial.step_pages_control"));
		    step.setAnchor(new Point2D(100,130));
		    step.setArrowDirection(1);
		    step.setStepId(10);
		    TutorialManager.getInstance().addStep(step);
		    
		    step = new TutorialStep();
		    step.setTitle(Messages.getString("MainStage.title_pages"));
		    step.setBody(Messages.getString("Tutorial.step_pages_field"));
		    step.setAnchor(new Point2D(300,300));
		    step.setArrowDirection(3);
		    step.setStepId(11);
		    TutorialManager.getInstance().addStep(step);
		    
		    step = new TutorialStep();
		    step.setTitle(Messages.getString("Tutorial.title_premade_buttons"));
		    step.setBody(Messages.getString("Tutorial.step_premade_buttons_body"));
		    step.setAnchor(new Point2D(550,200));
		    step.setArrowDirection(4);
		    step.setStepId(10);
		    TutorialManager.getInstance().addStep(step);
		    
		    step = new TutorialStep();
		    step.setTitle(Messages.getString("Tutorial.title_update"));
		    step.setBody(Messages.getString("Tutorial.step_update_body"));
		    step.setAnchor(new Point2D(610,38));
		    step.setArrowDirection(1);
		    step.setStepId(12);
		    TutorialManager.getInstance().addStep(step);

		    step = new TutorialStep();
		    step.setTitle(Messages.getString("Tutorial.step_done_title"));
		    step.setBody(Messages.getString("Tutorial.step_done_body"));
		    step.setAnchor(new Point2D(-1,-1));
		    TutorialManager.getInstance().addStep(step);
		    
		    // Only the first queued step is shown here. TutorialManager moves on to the rest.
		    TutorialManager.getInstance().showNextStep(tutorialOverlay);
		}
	}
	
	/**
	 * Switches tabs by unloading the old tab's panels before building the new ones, so only the
	 * newly chosen tab holds panels.
	 */
	private void selectTab(int index) {
	
		if(currentTab != index) {
			unloadTab(currentTab);
			currentTab = index;
			loadTab(currentTab);
		}
	}
	
	/**
	 * Rebuilds the current tab from scratch. RestoreWindowTask uses it when the tab was unloaded
	 * while the window was hidden.
	 */
	public final void reloadCurrentTab() {
		unloadTab(currentTab);
		loadTab(currentTab);
	}

	// note: must match tab index 
	private void loadTab(int index) {

        // States are reloaded each time a tab loads. A failure is only logged, and the tab is
        // still built.
        try {
        	StateManager.getInstance().reloadStates();
        } catch (Exception e1) {
        	Logger.getInstance().logWhenDebugging("System", "Loading tabs has issues - reloading states partly unsuccesfull");
        }

		// An index outside 0 to 6 makes get throw, because addTab created exactly seven tabs.
		Tab tab = mainTabs.getTabs().get(index);
		if(tab != null) {
			
			// The content is null after unloadTab, so a new BorderPane is created to hold the
			// panels.
			BorderPane borderPane = (BorderPane) tab.getContent();
			if(borderPane == null) { 
				borderPane = new BorderPane();
				tab.setContent( borderPane  );
			}
			
			switch(index) {
			// Tab 0's screen gets a side panel that depends on preferences: a SolraNexPanel when
			// premade controls are enabled, otherwise a PasteHost. Either way the screen holds a
			// reference to it, and it is placed on the right.
			case 0:
				SolraNexScreen screen = new SolraNexScreen( MainStage.instance );
				if( Pref.getInstance().isPremadeControlsEnabled() ) {
					SolraNexPanel sidePanel = new SolraNexPanel();
					screen.setSidePanel(sidePanel);
					borderPane.setRight( sidePanel );
				} else {
					PasteHost sidePanel = new PasteHost();
					screen.setPasteHost(sidePanel);
					borderPane.setRight( sidePanel );
				}
				borderPane.setCenter( screen );
				break;
			// Every centre set in these cases is later cast to BasePanel by getActiveEditor and
			// unloadTab, and each right panel matches the cast that onVersionPopup uses for that
			// index.
			case 1:
				ValuesTab uPanel = new ValuesTab();
				borderPane.setRight( uPanel );

				ValueListPane upPanel = new ValueListPane();
				borderPane.setCenter( upPanel );
				break;
			case 2:
				EventsPanel ePanel = new EventsPanel();
				borderPane.setRight( ePanel );
				
				EventsList eList = new EventsList();
				borderPane.setCenter( eList );
				break;
			case 3:
				FlowsPanel pPanel = new FlowsPanel();
				borderPane.setRight( pPanel );
				
				ProfileCenterPanel pList = new ProfileCenterPanel();
				borderPane.setCenter( pList );
				break;
			case 4:
				AssetsInfoPanel rPanel = new AssetsInfoPanel();
				borderPane.setRight( rPanel );
				
				AssetsMarketPanel list = new AssetsMarketPanel();
				borderPane.setCenter( list );
				break;
			case 5:
				GuidesSidePanel hPanel = new GuidesSidePanel();
				borderPane.setRight( hPanel );
				
				GuidesHelpPanel gList = new GuidesHelpPanel();
				borderPane.setCenter( gList );
				break;
			case 6:
				LogInfoPanel iPanel = new LogInfoPanel();
				borderPane.setRight( iPanel );
				
				LogScreen lList = new LogScreen();
				borderPane.setCenter( lList );
				break;
			}
		}  
		
		// The refresh goes through getActiveEditor, which reads the selected tab's centre. A
		// SolraNexScreen gets refresh(false), and other panels get onShow.
		refreshCurrentTab(false);
	}

	
	/**
	 * Disposes the tab's centre panel, then clears the tab content, so getActiveEditor returns
	 * null for this tab until loadTab runs.
	 */
	final void unloadTab(int index) {
		
		Tab tab = mainTabs.getTabs().get(index);
		if(tab != null) {
			
			BorderPane borderPane = (BorderPane) tab.getContent();
			if(borderPane != null) {
				BasePanel center = (BasePanel) borderPane.getCenter();
				if(center != null) {
					center.dispose();
				}
				tab.setContent( null );
			}
		} 
		
		// Resources are released on every call, including when the tab had no content to dispose.
		WindowUtil.releaseResources();
	}

	
	/**
	 * Creates a non-closable tab with an empty, themed BorderPane. The handler runs whenever the
	 * tab's selected state changes.
	 */
	private static BorderPane addTab(TabPane tabPane, String title, EventHandler<Event> handler) {
		Tab tab = new Tab(title);
		tab.setClosable(false);
		tab.setOnSelectionChanged(handler);
		tabPane.getTabs().add(tab);
		
		BorderPane borderPane = new BorderPane();
		borderPane.getStyleClass().add("MainMenuTabPaneContent");
		borderPane.setStyle( ThemeManager.getInstance().getStyle() );
		tab.setContent( borderPane );
		
		return borderPane;
	}
	
	/**
	 * Builds the bottom bar: the interface chooser on the left, and on the right a status block
	 * with a label, a coloured dot and a popup listing connected devices on hover.
	 */
	private HBox buildIpBar() {
		
		// Setup bottom ip label
        HBox bottom = new HBox();
        bottom.getStyleClass().add("ipContainer");
        bottom.setStyle( ThemeManager.getInstance().getStyle() );
        
        // IP selection drop down
        ArrayList<NetworkInterfaceInfo> items = new ArrayList<NetworkInterfaceInfo>();
        Logger.getInstance().logInfo("Starting GUI", "Get local ips...");
        // Each interface is listed as its text followed by the configured port in brackets, for
        // example "name (port)".
        items = NetworkInterfaceInfo.getNetworkInterfaces();
    	ipComboBox = new ComboBox<String>();
    	bottom.getChildren().add(ipComboBox);
        ipComboBox.getStyleClass().add("StandardComboBox");
    	Notification.setControlWidth(ipComboBox, 250);
        
        for(NetworkInterfaceInfo inet : items) {
        	ipComboBox.getItems().add( inet.toString() + " (" + Pref.getInstance().getPort() + ")" );
        }
        
        Logger.getInstance().logInfo("Starting GUI", "Loading last connection value...");
        
        // The chooser starts on the saved interface. If none is found, a fixed error text is shown
        // with the port appended.
        NetworkInterfaceInfo result = NetworkInterfaceInfo.getSelectedInterface();
        String text = "Something went wrong...";
        if(result != null) {
        	text = result.toString();
        }
        ipComboBox.setValue( text + " (" + Pref.getInstance().getPort() + ")" );
        
        Logger.getInstance().logInfo("Starting GUI", "Setup selection model...");
        // Choosing an interface stores it as usedNetworkInterface, sets the connection type to
        // WIFI and posts a ProcessChecker on the bus.
        ipComboBox.getSelectionModel().selectedItemProperty().addListener( (ObservableValue<? extends String> ov, String old_val, String new_val) -> {
    	    
        	// Reselecting the same text, ignoring case, does nothing.
        	if( new_val.equalsIgnoreCase(old_val) ) {
        		return;
        	}
        	
        	// The lookup uses the full entry text, port suffix included. Nothing is saved when it
        	// returns null.
        	NetworkInterfaceInfo nwData = NetworkInterfaceInfo.findByName(new_val);
        	if(nwData!=null) {
        		Settings.getInstance().setValue("usedNetworkInterface", "" + nwData.toString());
        		Pref.getInstance().setConnectionType("WIFI");
        		EventBus2.getInstance().post(new ProcessChecker());
        	}
        });
        
        // Status label (right-aligned)
        Logger.getInstance().logInfo("Starting GUI", "Creating simple controls...");
        HBox.setMargin(ipComboBox, new Insets(5, 0, 0, 5));
        
        // This spacer grows to take all free width, which pushes the status block to the right
        // edge.
        HBox statusSpacer = new HBox();
        HBox.setHgrow(statusSpacer, Priority.ALWAYS);
        statusSpacer.setAlignment(Pos.CENTER_RIGHT);
        
        // === Connection Status Block ===
        HBox statusBox = new HBox();
        statusBox.setAlignment(Pos.CENTER);
        statusBox.setPadding(new Insets(0,0,0,0));
        
        HBox.setMargin(statusBox, new Insets(6,10,6,0));
        
        // Status Text
        connectionLabel = new Label("");
        connectionLabel.getStyleClass().add("whiteLabel");
        statusBox.getChildren().add(connectionLabel);

        // Status Dot
        connectionIndicator = new StackPane();
        // A 16x16 pane with an 8 px corner radius draws as a circle. Red means no ready device,
        // and updateConnectionIndicator may turn it green.
        Notification.setPaneHeight(connectionIndicator, 16);
        Notification.setPaneWidth(connectionIndicator, 16);
        connectionIndicator.setStyle("-fx-background-color: red; -fx-background-radius: 8px;");
        statusBox.getChildren().add(connectionIndicator);
        HBox.setMargin(connectionIndicator, new Insets(0,0,0,10));
        
        // === Hover popup setup ===
       
        statusBox.setOnMouseEntered((ev) -> {
        	// Any popup still open is closed before a new one is made, so entering the block
        	// repeatedly never stacks popups.
        	if(tooltipPopup != null) {
        		tooltipPopup.close();
        	}
        	Point2D screenCoords = statusBox.localToScreen(0, 0);

        	tooltipPopup = new ConnectedDevicesStage(screenCoords);
            
            // Position popup just above the status block, right-aligned
            tooltipPopup.setX(screenCoords.getX() - (tooltipPopup.getContentWidth() - statusBox.getWidth()) + 10);
            // The popup is placed above the block, with its right edge 10 px past the block's
            // right edge. With the block at screen (1000, 700), a block width of 200 and popup
            // content of 300x150, x = 1000 - (300 - 200) + 10 = 910 and y = 700 - 150 - 6 = 544.
            tooltipPopup.setY(screenCoords.getY() - (tooltipPopup.getContentHeight()) - 6 );
            
            tooltipPopup.show();
        });
        
        // Leaving the block closes the popup and clears the field, so the next mouse-enter starts
        // fresh.
        statusBox.setOnMouseExited((ev) -> {
        	if(tooltipPopup != null) {
        		tooltipPopup.close();
        		tooltipPopup = null;
        	}
        });
        
        statusSpacer.getChildren().add(statusBox);
        bottom.getChildren().add(statusSpacer);
        
        Logger.getInstance().logInfo("Starting GUI", "Update connection indicator...");
        // Sets the first state of the indicator. Later changes come from the three connection
        // subscribers.
        updateConnectionIndicator();
        
        Logger.getInstance().logInfo("Starting GUI", "Done...");
        return bottom;
	}
	
	/**
	 * Rebuilds the label and dot from the current device list, adding a lock icon first when the
	 * connection is locked. Called from buildIpBar and from FX-thread tasks queued by the
	 * connection subscribers.
	 */
	private void updateConnectionIndicator() {
        connectionIndicator.getChildren().clear();
        if( Pref.getInstance().isConnectionLocked() ) {
        	connectionIndicator.getChildren().add( new ImageView( ImageLoader.getInstance().getImage("locked10px.png") ) );
        }
        
			if (LicenseManager.getInstance().getDevices().size() > 0) {

				int connectedDevices = 0;
				int handshakeDevices = 0;
				for (DeviceConnection connection : LicenseManager.getInstance().getDevices()) {
					// A device counts as connected when its state is 3 and it is ready, and as
					// partially connected when it is ready in any other state. Devices that are
					// not ready count as neither. For example, [state 3 ready, state 1 ready,
					// state 3 not ready] gives one connected and one partial device.
					if (connection.getState() == 3 && connection.isReady()) {
						connectedDevices++;
					} else if (connection.isReady()) {
						handshakeDevices++;
					}
				}
				
				String label = "";
				// The dot is green whenever at least one device is ready. The label depends on
				// which of the two counts is non-zero, and the not-connected text is used when
				// both are zero.
				if(connectedDevices > 0 && handshakeDevices > 0) {
					label = Messages.format("MultiConnection.label_amount_connected_devices_and_partial", connectedDevices + "", handshakeDevices + "");
					connectionIndicator.setStyle("-fx-background-color: green; -fx-background-radius: 8px;");
				} else if(connectedDevices > 0) {
					label = Messages.format("MultiConnection.label_amount_connected_devices", connectedDevices + "");
					connectionIndicator.setStyle("-fx-background-color: green; -fx-background-radius: 8px;");
				} else if(handshakeDevices > 0) {
					label = Messages.format("MultiConnection.label_amount_partial_connected_devices", handshakeDevices + "");
					connectionIndicator.setStyle("-fx-background-color: green; -fx-background-radius: 8px;");
				} else {
					label = Messages.getString("MainStage.connection_label_device_not_connected");
					connectionIndicator.setStyle("-fx-background-color: red; -fx-background-radius: 8px;");
				}
				connectionLabel.setText(label);
				
			} else {
				
				// An empty device list gives the same red dot and not-connected label as a list
				// with no ready devices.
				connectionIndicator.setStyle("-fx-background-color: red; -fx-background-radius: 8px;");
				connectionLabel.setText(Messages.getString("MainStage.connection_label_device_not_connected"));
			}
	}
	
	/**
	 * When no panel is active, the first tab is selected, which in turn loads it through its
	 * selection handler. Only SolraNexScreen supports the rebuild flag; other panels just get
	 * onShow.
	 */
	public final void refreshCurrentTab(boolean rebuild) {
		
		BasePanel panel = getActiveEditor();
		if(panel != null) {
			
			if(panel instanceof SolraNexScreen) {
				((SolraNexScreen)panel).refresh(rebuild);
			} else {
				panel.onShow();
			}
		} else {
			mainTabs.getSelectionModel().select(0);
		}
	}

	/**
	 * Grid actions reach only a SolraNexScreen in the selected tab. On any other tab they are
	 * ignored.
	 */
	public final void onGridAction(int row, int col, ButtonModel action) {
		// The selected tab's content is null if that tab was unloaded, and then nothing happens.
		BorderPane borderPane = (BorderPane) mainTabs.getSelectionModel().getSelectedItem().getContent();
		if(borderPane != null) {
			if(borderPane.getCenter() instanceof SolraNexScreen) {
				SolraNexScreen screen = (SolraNexScreen) borderPane.getCenter();
				screen.onGridAction(row, col, action);
			}
		}
	}
	
	/**
	 * Called once from the constructor before any control exists. It prepares the grids, bus
	 * registration, folders, window title and icon, and startup tasks.
	 */
	private void initWindow() {

		for (int row = 0; row < 15; row++) {
			for (int col = 0; col < 15; col++) {
				occupiedCells[row][col] = false;
				gridCells[row][col] = new Position(-1,-1);
			}
		}

		// From this registration on, the @Subscribe methods of this class receive posted events.
		// The connection subscribers queue their UI work on the FX thread instead of running it on
		// the posting thread.
		EventBus2.getInstance().register(this);

		// Each folder is created if missing. The result of mkdirs is not checked, and
		// prepareFolders runs between the plugin folder and the backup folder.
		new File( AppPaths.getDataDirectory() ).mkdirs();
        new File( AppPaths.getIconsDirectory() ).mkdirs();
        new File( AppPaths.getPagesDirectory() ).mkdirs();
        new File( AppPaths.getPluginsDirectory() ).mkdirs();
        AppPaths.prepareFolders();
        new File( AppPaths.getBackupDirectory() ).mkdirs();
        new File( AppPaths.getLogsDirectory() ).mkdirs();
        new File( AppPaths.getCacheDirectory() ).mkdirs();
        new File( AppPaths.getSubDirectory("lightroom") ).mkdirs();

        setTitle("Touch Portal");
        getIcons().add( ImageLoader.getInstance().getImage("androidicon.png") );
        
        // Startup tasks run on a separate thread, so the constructor does not wait for them.
        Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				SystemUtils.runStartupTasks();
			}
		});
        th.start();

        ColorScheme.init();

        // On macOS the Apple action repository is reloaded during startup.
        if(SystemUtils.isMac()) {
        	AppleActionRepository.getInstance().reloadActions();
        }
    }

	
	/**
	 * Any GracefulExitEvent on the bus, including the one from the macOS Close menu item, ends the
	 * application.
	 */
	@Subscribe
    public void onRequestGracefullyExit(GracefulExitEvent ev) {
		exitApplication();
    }

    /**
     * Shows a fixed error explaining that the configured port is in use by another application.
     */
    @Subscribe
    public void onRestoreFailed(RestoreFailedEvent ev) {
    	AlertDialogs.showError( "The port that has been set for communication is already in use by a different application. Please use a different port for Touch Portal in the settings. Communication is not possible at this moment because the port is already in use." );
    }

    /**
     * A RestoreStageEvent from anywhere on the bus brings the window back through restoreWindow.
     */
    @Subscribe
    public void onRestoreStage(RestoreStageEvent ev) {
        restoreWindow();
    }

    private static void exitApplication() {
        // Shutdown runs on the FX thread. On macOS an AppleQuitEvent is posted first, then plugins
        // are stopped before services.
        Platform.runLater(() -> {
        	if(SystemUtils.isMac()) {
        		EventBus2.getInstance().post(new AppleQuitEvent());
        	}
        	PluginManager.getInstance().stopPlugins();
        	PluginManager.getInstance().stopServices();
        	// Platform.exit stops JavaFX, and System.exit(0) then ends the JVM even if other
        	// non-daemon threads are still running.
        	Platform.exit();
        	System.exit(0);
        });
	}
	
	/**
	 * The three connection subscribers do the same thing: on the FX thread they update the
	 * indicator and rebuild the current tab.
	 */
	@Subscribe
	public void onConnectedDeviceDataHasChangedEvent(ConnectedDeviceDataChangedEvent event) {
		Platform.runLater(() -> {
			updateConnectionIndicator();
			refreshCurrentTab(true);
		});
	}
	
	/**
	 * Runs when a device handshake completes and has the same effect as the other connection
	 * events.
	 */
	@Subscribe
	public void onMultiConnectionDeviceHandschakeFinished(AuthenticatedEvent event) {
		Platform.runLater(() -> {
			updateConnectionIndicator();
			refreshCurrentTab(true);
		});
	}
	
	/**
	 * Runs when the set of connections changes. Like the other two, it queues both steps with
	 * Platform.runLater.
	 */
	@Subscribe
	public void onConnectionStatesChangedMsg(ConnectionsChangedEvent event) {
		Platform.runLater(() -> {
			updateConnectionIndicator();
			refreshCurrentTab(true);
		});
	}
	
	/**
	 * Restoring always goes through the FX queue, so it can be called from bus threads.
	 */
	private void restoreWindow() {
		
		Logger.getInstance().logWhenDebugging("System", "Restoring Touch Portal window");
		
        Platform.runLater(new RestoreWindowTask(this));
    }
	
	/**
	 * Stores the maximized flag, width, height and position as JSON-like keys in the "main"
	 * preference. The position is truncated to int, so an x of 120.7 is saved as 120. The
	 * constructor reads this back on the next start.
	 */
	public final void saveWindowState() {

		windowState.put("isMax", isMaximized());

		windowState.put("w", getWidth());
    	windowState.put("h", getHeight());
    	
    	windowState.put("l", (int)getX());
    	windowState.put("t", (int)getY());
    	
    	Pref.getInstance().putString("main", windowState.toString() );
	}
	
	/**
	 * Search text only applies when the selected tab's centre is a SolraNexScreen.
	 */
	public final void setSearchText(String search) {
		BasePanel panel = getActiveEditor();
		if(panel != null) {
			if(panel instanceof SolraNexScreen) {
				((SolraNexScreen)panel).setSearchText(search);
			}
		}
	}

	/**
	 * Builds a menu item with a label and action in one call, for the developer menu.
	 */
	private static MenuItem createMenuItem(String label, EventHandler<ActionEvent> action) {
		MenuItem item = new MenuItem(label);
		item.setOnAction(action);
		return item;
	}
	
	/**
	 * On platforms with native maximize, this only flips the stage's maximized flag, and the width
	 * listener refreshes the tab. Otherwise it restores the window, or fills the visual bounds of
	 * the screen under the window and refreshes the tab itself.
	 */
	final void toggleMaximize() {
    	 if(SystemUtils.hasNativeMaximize()) {
         	
         	// use the platform's default maximize functionality
         	if(isMaximized()) {
         		setMaximized(false);
         	} else {
         		setMaximized(true);
         	}
         	
         } else {

         	if(isMaximized()) {
         		setMaximized(false);
         	} else {
         		// The current width is cached so that a title-bar press on the maximized window
         		// can centre the restored size under the pointer.
         		restoreWidth = getWidth(); // cache restore width
         		
             	// search correct screen
             	ObservableList<Screen> screens = Screen.getScreensForRectangle(new Rectangle2D(getX(), getY(), getWidth(), getHeight()));
             	// The first screen that intersects the window's current bounds is used.
             	Screen s = screens.get(0);
         		// Visual bounds leave out areas such as the taskbar, so the window fills only the
         		// usable desktop.
         		Rectangle2D bounds = s.getVisualBounds();

             	// resize to visibleBounds
         		setX(bounds.getMinX());
         		setY(bounds.getMinY());
         		
         		setWidth(bounds.getWidth());
         		setHeight(bounds.getHeight());
         		
         		// The maximized flag is set after the manual resize, so isMaximized reports true
         		// on this path as well.
         		setMaximized(true);
         	}
         	
         	// Only the custom path refreshes here, because on native platforms the width listener
         	// queues the refresh.
         	refreshCurrentTab(false);
         }
    }

    // active tab
	final BasePanel getActiveEditor() {
		// Reads the centre of the selected tab's content. It returns null when that tab is
		// unloaded or has no centre. Callers assume some tab is always selected.
		BorderPane borderPane = (BorderPane) mainTabs.getSelectionModel().getSelectedItem().getContent();
		if( (borderPane != null) && (borderPane.getCenter() != null)) {
			return (BasePanel) borderPane.getCenter();
		}
		return null;
	}

	/**
	 * Asks for approval of a connection attempt whose code is blocked. Codes that are not blocked
	 * produce no notification.
	 */
	@Subscribe
    public void onUnsecureCommunicationEvent(SecurityCodeEvent event) {
        // Code and name are read on the posting thread, and the FX task then uses these copies.
        String code = event.getCode();
        String name = event.getDeviceName();

		Platform.runLater(() -> {

			if (AppPaths.isCodeBlocked(code)) {

				// On Windows a tray balloon is also shown, using the first tray icon.
				if (SystemUtils.isWindows()) {
					SystemTray.getSystemTray().getTrayIcons()[0].displayMessage("Touch Portal",
							"Blocked connection from device '" + event.getDeviceName() + "' with code " + event.getCode()
									+ ". Click to open Touch Portal.",
							TrayIcon.MessageType.INFO);
				}

				// Show a special message to approve the connection
				Date date = new Date();
				Notification notification = new Notification();
				// The id combines the code and the device name, so a repeated attempt from the
				// same device with the same code produces a notification with the same id.
				notification.setId("SECURE_CODE_" + code + name);
				notification.setTitle(Messages.getString("SecureConnection.title"));
				notification.setMessage(Messages.format("SecureConnection.message", name, code));
				notification.setDateCreated(date);
				notification.setLevel(2);
				notification.setRead(false);
				notification.setPinnedToTop(true);

				// The Allow action carries the code and device name and is built with a timeout
				// value of 60.
				notification.addAction(new PluginHub().withId("1").withLabel(Messages.getString("Generic_allow"))
						.withTimeout(60).withSecureCode(code, name).build());

				NotificationCenter.getInstance().addNotification(notification);
			}
		});
	}
	
    /**
     * Passes the "update available" state to the right-hand panel of the selected tab. The state
     * is computed on the FX thread.
     */
    @Subscribe
    public void onVersionPopup(VersionPopupEvent event) {
		Platform.runLater(() -> {
			MainStage self = MainStage.this;
			boolean needsUpdate = !LicenseManager.getInstance().isUpToDate();
			
			// The selected index decides which panel type the right side is cast to, matching what
			// loadTab placed there. Tabs 5 and 6 are skipped.
			int tabIndex = self.mainTabs.getSelectionModel().getSelectedIndex();
			BorderPane borderPane = (BorderPane) self.mainTabs.getSelectionModel().getSelectedItem().getContent();
			if (borderPane != null) {

				switch (tabIndex) {
				case 0:
					// With premade controls enabled, the update is queued once more with runLater,
					// and the panel is then shown again with onShow.
					if (Pref.getInstance().isPremadeControlsEnabled()) {
						Optional.ofNullable((SolraNexPanel) borderPane.getRight()).ifPresent(panel -> {
							Platform.runLater(() -> {
								panel.setUpdateAvailable(needsUpdate);
								panel.onShow();
							});
						});
					} else {
						// Optional.ofNullable skips a missing right panel.
						Optional.ofNullable((PasteHost) borderPane.getRight())
							.ifPresent(panel -> panel.setUpdateAvailable(needsUpdate));
					}
					break;
				case 1:
					Optional.ofNullable((ValuesTab) borderPane.getRight()).ifPresent((panel) -> {
						panel.setUpdateAvailable(needsUpdate);
					});
					break;
				case 2:
					Optional.ofNullable((EventsPanel) borderPane.getRight()).ifPresent((panel) -> {
						panel.setUpdateAvailable(needsUpdate);
					});
					break;
				case 3:
					Optional.ofNullable((FlowsPanel) borderPane.getRight()).ifPresent((panel) -> {
						panel.setUpdateAvailable(needsUpdate);
					});
					break;
				case 4:
					Optional.ofNullable((AssetsInfoPanel) borderPane.getRight()).ifPresent((panel) -> {
						panel.setUpdateAvailable(needsUpdate);
					});
					break;
				default:
					break;
				}
			}
		});
    }
    
    /**
     * Adds a pinned, unread, level-2 notification naming the device that runs an outdated mobile
     * app. It runs on the posting thread, without runLater.
     */
    @Subscribe
    public void onShowMessageNeedMobileUpdateEvent(ModelHolder event) {
    	Date date = new Date();
		Notification notification = new Notification();
		// getDay returns the day of the week, 0 for Sunday through 6, so the id repeats weekly.
		notification.setId("MOBILE_VERSION_DEPRECATED_" + date.getDay());
		notification.setTitle("Old not supported version detected");
		notification.setMessage("The device ( " + event.getModel().getDeviceName() + " ) you have connected runs on an old version of Touch Portal. Please update the mobile app to have full functionality. If you do not update you may experience issues while using Touch Portal.");
		notification.setDateCreated(date);
		notification.setLevel(2);
		notification.setRead(false);
		notification.setPinnedToTop(true);
		
		NotificationCenter.getInstance().addNotification(notification);
    }
    
    /**
     * Handles deep-link codes 1001 and 1002 by loading tab 0 and searching for the message text.
     * Other codes are ignored.
     */
    @Subscribe
    public void onDeepLink(Notice2 event) {
    	// For code 1001, the page context is looked up by the message text, and either an upgrade
    	// prompt is shown or the handler stops early.
    	if(event.getCode()==1001) {
    		Platform.runLater(() -> {
    			selectTab(0);

				setSearchText(event.getMessage());

				ActionContext context = ClipboardManager.getInstance().getPageContext( event.getMessage() );

				// The early exit happens when there are 3 or more pages and prompt 801 is not
				// blocked, or when the context has kind 4 and index 2. Only with more than 2 pages
				// is the multiple-pages prompt (801) shown. For example, 3 pages that are not
				// blocked show 801, and 1 page with kind 4 and index 2 shows nothing.
				if( ((ClipboardManager.getInstance().getPageCount() >= 3) && (!ProUpgradeDialogs.isPromptBlocked(801)))
						|| (context.getKind() == 4 && context.getIndex() == 2) ) {
					if (ClipboardManager.getInstance().getPageCount() > 2) {	
						UpgradeInfo up = ProductRegistry.getUpgrade(801);
						up.details = Messages.getString("ProUpgrade.msg_multiple_pages_needs_pro");
						ProUpgradeDialogs.decideAction(3, up, false, false);
					}
					return;
				}
				
				// In every other case, the prompt for upgrade 802 is shown.
				UpgradeInfo up = ProductRegistry.getUpgrade(802);
				up.details = Messages.getString("ProUpgrade.msg_change_grid_size_needs_pro");
				ProUpgradeDialogs.decideAction(3, up, false, false);
    		});
    	} else if(event.getCode()==1002) {
    		// For code 1002, the screen is searched, then the cell at the event's column and row
    		// is selected, if the active panel is a SolraNexScreen.
    		Platform.runLater(() -> {
    			selectTab(0);
				
				BasePanel panel = getActiveEditor();
				if(panel != null) {
					if(panel instanceof SolraNexScreen) {
						SolraNexScreen s = ((SolraNexScreen)panel);
						s.setSearchText(event.getMessage());
						s.selectCell(event.getPosition().column, event.getPosition().row);
					}
				}
    		});
    	}
    }

	/**
	 * Returns the live list, so callers see and can change the stored items directly.
	 */
	public final ArrayList<ImageAdjustment> getSavedItems() {
		return savedItems;
	}

	/**
	 * Copies the given items into the existing list. Passing that same list would clear it first.
	 */
	public final void setSavedItems(ArrayList<ImageAdjustment> items) {
		savedItems.clear();
		savedItems.addAll(items);
	}
	
	/**
	 * Acts only while the logs tab (index 6) is loaded and its centre is a LogScreen, appending
	 * the text as a new line.
	 */
	public final void setIconSearch(String search) {
		if(currentTab==6) {
			BasePanel panel = getActiveEditor();
			if(panel != null) {
				if(panel instanceof LogScreen) {
					((LogScreen)panel).appendLine(search);
				}
			}
		}
	}
	
	@Subscribe
	public void onPremadeControlsIconReceivedMsg(PremadeIconReceivedEvent iconMsg) {
		// Nothing happens while premade controls are disabled, or when the visible tab's right
		// panel is not a SolraNexPanel.
		if( !Pref.getInstance().isPremadeControlsEnabled() ) {
			return;
		}
		
		// Reads the right-hand panel of the selected tab, because the SolraNexPanel sits on the
		// right, not in the centre.
		BorderPane borderPane = (BorderPane) mainTabs.getSelectionModel().getSelectedItem().getContent();
		if(borderPane != null) {
			if(borderPane.getRight() instanceof SolraNexPanel) {
				SolraNexPanel panel = (SolraNexPanel)borderPane.getRight();
				panel.refreshTabs();
			}
		}
	}
}

/**
 * The restore step that restoreWindow queues on the FX thread. It holds the stage it brings back.
 */
final class RestoreWindowTask implements Runnable {

	private final MainStage mainStage;
	
	public RestoreWindowTask(MainStage mainStage) {
		this.mainStage = mainStage;
	}

	/**
	 * Brings the stage forward and shows it. If the close button unloaded the tab, the tab is
	 * rebuilt.
	 */
	@Override
	public void run() {
		this.mainStage.toFront();
		this.mainStage.show();
		// A null active editor means the tab was unloaded while hidden, so the panels are rebuilt.
		if (this.mainStage.getActiveEditor() == null) {
			this.mainStage.reloadCurrentTab();
		}
		// The stage is briefly made always-on-top while it is deiconified, then set back, so it
		// comes up above other windows without staying pinned.
		this.mainStage.setAlwaysOnTop(true);
		this.mainStage.setIconified(false);
		this.mainStage.setAlwaysOnTop(false);
	}
}
