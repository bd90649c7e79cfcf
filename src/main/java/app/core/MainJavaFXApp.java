package app.core;

import app.core.audio.WindowsAudioController;
import app.core.connection.LicenseManager;
import app.core.fileassociation.ConnectionHelper;
import app.core.filewatch.FileWatchManager;
import app.core.log.Logger;
import app.core.model2.CloseRequestEvent;
import app.core.pages.ClipboardManager;
import app.core.state.StateManager;
import app.core.text.AppPaths;
import app.core.text.TextRowBuilder;
import app.core.updater.AppVersion;
import app.core.utilities.Pref;
import app.actions2.ActionCatalog;
import app.actions2.XSplitServer;
import app.alvobex.LiveActions;
import app.cyronix.HueBridges;
import app.events2.EventBus2;
import app.events2.SystemUtils;
import app.flows.FlowManager;
import app.integrations.streaming.streamlabs.SceneManager;
import app.lightroom.DevelopBridge;
import app.mainwindow.MainStage;
import app.obs.ObsConnection;
import app.photoshop.tools.PhotoshopManager;
import app.processlist.ProcessLister;
import app.plugin.PluginManager;
import app.twitch.TwitchApi;
import app.values.ui.StateRegistry;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.net.URISyntaxException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * The program's start: reads the command line, loads the data (pages, actions, states, values,
 * flows), starts the device server and the integrations, opens the main window and hands on the
 * files it was asked to open. It also ends the program on a CloseRequestEvent.
 */
public class MainJavaFXApp extends Application {

    /** Version "major.minor.build.track.trackNumber" (track 0 release, 1 beta, 2 alpha, 3 open beta). */
    public static final String VERSION = "1.0.0.0.0";
    public static final String appVersion = VERSION;
    public static final VersionInfo version = new VersionInfo();

    /** Set by MainStage when the main window is built. */
    public static long startTime = System.currentTimeMillis();

    /** Command line flags; exists before the first Logger call. */
    public static boolean debugMode = false;
    public static final RuntimeOptions runtime = new RuntimeOptions();

    /** Folder of the installed program, ending in a separator (native library, plugin runtime, update target). */
    public static final String appDir = findAppDir();
    public static final String appDirectory = appDir;
    public static final String installPath = appDir;
    /** The same folder without the trailing separator (launcher exe). */
    public static final String installDir = appDir.substring(0, appDir.length() - 1);
    /** Folder of the program's resources (file association icon), without trailing separator. */
    public static final String resourceDir = appDir + "resources";

    public static MainJavaFXApp instance = null;

    private XSplitServer xsplitServer = null;

    /** First start on this computer: no preferences were ever written (shows the tutorial). */
    private static boolean firstUse = false;

    public static void main(String[] args) {
        firstUse = !new File(AppPaths.getAppDataPath(), "preferences.properties").exists();
        for (String arg : args) {
            if (arg.equalsIgnoreCase("-debug") || arg.equalsIgnoreCase("--debug")) {
                debugMode = true;
                runtime.debugMode = 1;
            } else if (arg.equalsIgnoreCase("-silent") || arg.equalsIgnoreCase("--silent")) {
                runtime.silent = true;
            } else if (new File(arg).isFile()) {
                // a file the system asked us to open (.tpz, .tpe, .tpp); imported once the window is up
                ConnectionHelper.getInstance().addPendingFile(new File(arg).getAbsolutePath());
            }
        }
        if (Pref.getInstance().isDebugMode()) {
            debugMode = true;
            runtime.debugMode = 1;
        }
        launch(args);
    }

    @Override
    public void start(Stage primaryStage) {
        instance = this;
        EventBus2.getInstance().register(this);

        Logger.getInstance().enable();
        Logger.getInstance().logInfo("System", "Starting version " + AppVersion.parse(VERSION).getDisplayName());

        // Data: states, actions and dynamic texts, the integrations' menus and connections, then
        // values, flows and the pages (with the default "(main)" page).
        StateManager.getInstance();
        TextRowBuilder.registerDynamicTexts();
        startIntegrations();
        StateRegistry.getInstance();
        FlowManager.getInstance();
        ClipboardManager.getInstance().refresh();
        FileWatchManager.getInstance();
        EventBus2.getInstance().register(new ProcessLister());

        // The phones connect to this server.
        LicenseManager.getInstance().startServer();

        if (SystemUtils.isWindows()) {
            ConnectionHelper.registerExtension("tpz");
            ConnectionHelper.registerExtension("tpe");
            ConnectionHelper.registerExtension("tpp");
        }

        // MainStage runs the tray icon, backup and log grooming (SystemUtils.runStartupTasks),
        // the global events (ProfileManager) and the update check.
        MainStage mainStage = new MainStage(firstUse);
        mainStage.getScene().getStylesheets().add("frames.css");
        mainStage.show();

        // MainStage drops pending imports after 5 s, so they are handed on right away.
        Platform.runLater(() -> ConnectionHelper.getInstance().importPending());
    }

    private void startIntegrations() {
        // menus, actions and dynamic texts of the integrations (once, before pages are built)
        TwitchApi.registerMenus();
        ActionCatalog.registerXSplitActions();
        PhotoshopManager.registerPluginStates();

        ObsConnection.start();
        SceneManager.registerActions();
        SceneManager.getInstance();
        WindowsAudioController.getInstance().requestDevices();

        // blocking network work runs off the FX thread
        Thread twitchAndHue = new Thread(() -> {
            try {
                HueBridges.init();
            } catch (Exception e) {
                Logger.getInstance().logError("Philips Hue", "Cannot load Hue bridges: " + e.getMessage());
            }
            if (TwitchApi.hasValidCredentials()) {
                TwitchApi.startIntegration();
            }
        }, "Integrations start");
        twitchAndHue.setDaemon(true);
        twitchAndHue.start();

        xsplitServer = new XSplitServer();
        xsplitServer.setDaemon(true);
        xsplitServer.start();

        if (LiveActions.isFirstRunDone()) {
            LiveActions.getInstance();
        }
        if (Boolean.parseBoolean(Pref.getInstance().getString("lightroom.enabled"))) {
            DevelopBridge.getInstance().start();
        }
        if (PhotoshopManager.isEnabled()) {
            // the manager starts its connection thread when it is created
            PhotoshopManager.getInstance();
        }
        PluginManager.getInstance().startPlugins();
    }

    /**
     * Tray Exit/Restart, the mac menu and the updater post this: save, stop plugins, services and
     * the device server, then end the process. Restart and the updater go on after posting (they
     * stop plugins again, launch the new process and exit themselves), so the exit here waits a
     * moment instead of ending the JVM under them.
     */
    @Subscribe
    public void onCloseRequest(CloseRequestEvent event) {
        Logger.getInstance().logInfo("System", "Closing...");
        try {
            if (MainStage.instance != null) {
                MainStage.instance.saveWindowState();
            }
            Pref.getInstance().save();
            PluginManager.getInstance().stopPlugins();
            PluginManager.getInstance().stopServices();
            if (xsplitServer != null) {
                xsplitServer.shutdown();
            }
            LicenseManager.getInstance().stopServer();
        } catch (Exception e) {
            Logger.getInstance().logError("System", "Error while closing: " + e.getMessage());
        }
        if (MainStage.instance != null) {
            Platform.runLater(() -> MainStage.instance.hide());
        }
        Thread exit = new Thread(() -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                // exit now
            }
            Platform.exit();
            System.exit(0);
        }, "Exit");
        exit.start();
    }

    private static String findAppDir() {
        String dir = System.getProperty("app.install.dir");
        if (dir == null || dir.isBlank()) {
            try {
                File location = new File(MainJavaFXApp.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                dir = location.getParentFile().getAbsolutePath();
            } catch (URISyntaxException | RuntimeException e) {
                dir = new File("").getAbsolutePath();
            }
        }
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    /** The version shown to the user (tray tooltip). */
    public static final class VersionInfo {
        public String getVersion() {
            return AppVersion.parse(VERSION).getDisplayName();
        }
    }

    /** Command line state read by Logger: debug mode (0 off) and silent (no stack traces). */
    public static final class RuntimeOptions {
        int debugMode = 0;
        boolean silent = false;

        public int getDebugMode() {
            return debugMode;
        }

        public boolean isSilent() {
            return silent;
        }
    }
}
