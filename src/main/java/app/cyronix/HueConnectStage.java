/*
 * An undecorated window that drives bridge pairing and shows one line of status. Its constructor
 * builds the layout and then starts a BridgeSearchTask on a daemon thread. That task sets bridgeIp
 * and calls startLinking, which runs a BridgeLinkTask on a second daemon thread. Both tasks report
 * through setStatus and end through dismiss, which queue their work on the JavaFX thread because
 * the tasks call them from background threads.
 */
package app.cyronix;

import app.core.log.Logger;
import app.core.text.AppPaths;
import app.frames.Messages;
import app.ui.theme.DetailWindow;
import app.events2.Notification;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class HueConnectStage extends Stage {

    HueConnectStage self = this;
    /**
     * Offset of the press point inside the scene, kept so the window follows the cursor without
     * jumping.
     */
    double dragX = 0.0D, dragY = 0.0D;
    Label statusLabel;
    DetailWindow owner;

    Thread searchThread;
    Thread linkThread;

    /**
     * Written by the search task or its dialog callback before startLinking, then read by the link
     * task.
     */
    String bridgeIp;

    public HueConnectStage(final DetailWindow ownerIn) {
        this.owner = ownerIn;

        initStyle(StageStyle.UNDECORATED);
        final StackPane root = new StackPane();
        Notification.applyBaseStyles(root, this);
        root.getStylesheets().add("frames.css");
        root.getStyleClass().add("baseStage");

        /*
         * LAYOUT
         */
        final BorderPane mainPane = new BorderPane();

        // The title bar's close action closes the window directly; running worker threads are not
        // stopped, but as daemon threads they do not keep the application alive.
        final BorderPane windowTopArea = Notification.createTitleBarWithAction(Messages.getString("CyroNixConnectingStage.title"), event -> close());

        // drag the undecorated window by its title bar
        windowTopArea.setOnMousePressed(event -> {
            dragX = event.getSceneX();
            dragY = event.getSceneY();
        });
        windowTopArea.setOnMouseDragged(event -> {
            // E.g. pressing at scene point (30, 10) and dragging to screen point (500, 300) puts
            // the window at (470, 290).
            setX(event.getScreenX() - dragX);
            setY(event.getScreenY() - dragY);
        });
        final BorderPane tempHolder = windowTopArea;
        mainPane.setTop(tempHolder);

        final VBox sideBar = new VBox(20);
        mainPane.setLeft(sideBar);

        final VBox contentArea = new VBox(10);
        statusLabel = new Label("Loading...");
        statusLabel.getStyleClass().add("SettingCategoryTitle");
        statusLabel.setWrapText(true);
        VBox.setMargin(statusLabel, new Insets(20, 10, 10, 10));
        contentArea.getChildren().add(statusLabel);
        mainPane.setCenter(contentArea);

        final VBox rightSpacer = new VBox(10);
        mainPane.setRight(rightSpacer);

        root.getChildren().add(mainPane);

        /*
         * SCENE SETUP
         */
        final Scene s = new Scene(root, 428, 150);
        s.setFill(Color.valueOf("#1e1e1e"));
        setScene(s);

        // Searching starts as soon as the window is built, before any caller has shown it.
        final BridgeSearchTask searchTask = new BridgeSearchTask(this);
        searchThread = new Thread(searchTask);
        // Daemon, so a search still waiting on the network does not keep the JVM from exiting.
        searchThread.setDaemon(true);
        searchThread.start();
    }

    //called from background thread
    public final void setStatus(String msg) {
        // Label text may only change on the JavaFX thread, so the update is queued and may land
        // after the caller has moved on.
        javafx.application.Platform.runLater(() -> statusLabel.setText(msg));
    }

    /**
     * Static so the search task can call it without the window; it logs the manual steps for
     * forcing an address through the hueBridgeOverride setting that the search task reads.
     */
    static void logNoBridgesHelp() {
        Logger.getInstance().logInfo("Philips Hue", "No Philips Hue Bridges found. ");
        Logger.getInstance().logInfo("Philips Hue", " ");
        Logger.getInstance().logInfo("Philips Hue", "** If you want to force connect a Philips Hue Bridge by its ip address you can do the following:");
        Logger.getInstance().logInfo("Philips Hue", "** ");
        Logger.getInstance().logInfo("Philips Hue", "** 1.) Fully Close Touch Portal desktop. (using the icon in the system tray)");
        Logger.getInstance().logInfo("Philips Hue", "** 2.) Open the config.properties file in the data directory of Touch Portal (" + AppPaths.getDataDirectory() + ") ");
        Logger.getInstance().logInfo("Philips Hue", "** 3.) Add the following line: 'hueBridgeOverride=<ip>' without the qoutes and use the ip of the Bridge without the brackets.");
        Logger.getInstance().logInfo("Philips Hue", "**     Example: hueBridgeOverride=192.168.1.100");
        Logger.getInstance().logInfo("Philips Hue", "** 4.) Save the file and restart Touch Portal.");
        Logger.getInstance().logInfo("Philips Hue", "** 5.) During the Hue connection process it will force try to connect on the ip given. ");
        Logger.getInstance().logInfo("Philips Hue", "** ");
    }

    /**
     * Each call starts a new link thread and replaces the reference held in linkThread.
     */
    protected final void startLinking() {
        final BridgeLinkTask linkTask = new BridgeLinkTask(this);
        linkThread = new Thread(linkTask);
        linkThread.setDaemon(true);
        linkThread.start();
    }

    final void dismiss() {
        // Queued on the JavaFX thread because callers are the worker tasks.
        Platform.runLater(() -> close());
    }
}
