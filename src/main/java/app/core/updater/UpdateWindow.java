/*
 * Shows a small undecorated progress window while an update is fetched and installed. The
 * constructor maps the numeric track to the server folder name, builds the window and immediately
 * starts a DownloadTask on a new thread. That task and the InstallTask it starts read track and
 * expectedSize and change statusLabel and contentBox, which is why those fields are
 * package-visible. closeRunningFile is the helper InstallTask calls to free a locked executable
 * before retrying an entry.
 */
package app.core.updater;

import app.core.log.Logger;
import app.events2.Notification;
import app.events2.StreamLogger;
import app.events2.SystemUtils;
import app.events2.WindowUtil;
import app.frames.BaseFrame;
import app.mainwindow.MainStage;

import java.awt.Point;
import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.StageStyle;

public final class UpdateWindow extends BaseFrame {
    private double width = 500;
    private double height = 150;
    /**
     * Only an estimate, used as the progress maximum for the download.
     */
    long expectedSize = (20 * 1024 * 1024); // 20MB

    private Task downloadTask;

    Label statusLabel;
    VBox contentBox;

    private String version = "3.0";
    /**
     * DownloadTask uses this as a URL path segment; a track number outside 0 to 3 leaves it empty.
     */
    String track = "";

    public UpdateWindow(int track, String version) {
        if (track == 2) {
            // alpha
            this.track = "alpha";
        } else if (track == 1) {
            // beta
            this.track = "beta";
        } else if (track == 3) {
            //open beta
            this.track = "open";
        } else if (track == 0) {
            // release
            this.track = "release";
        }

        this.version = version;

        // Keeps the JavaFX runtime running when all windows are closed, so hiding this window
        // after a failure does not by itself shut JavaFX down.
        Platform.setImplicitExit(false);
        initStyle(StageStyle.UNDECORATED);

        StackPane frame = new StackPane();
        Notification.applyBaseStyles(frame, this);
        BorderPane frameContent = new BorderPane();
        BorderPane titlebar = Notification.createTitleBar(this, "Updating Touch Portal to version "+this.version+"...");
        setTitleBar(titlebar);
        frameContent.setTop(titlebar);

        contentBox = new VBox();


        // The task is created before the progress bar so the bar can bind to it; track is already
        // set above, and DownloadTask reads it when it builds its URL.
        downloadTask = new DownloadTask(this);

        ProgressBar progressBar = new ProgressBar();
        progressBar.progressProperty().unbind();
        progressBar.progressProperty().bind(downloadTask.progressProperty());
        // 500 px minus 10 px margins on each side and 4 px more gives 476 px.
        progressBar.setPrefWidth(width - 20 - 4);
        progressBar.setMinWidth(width - 20 - 4);
        progressBar.setMaxWidth(width - 20 - 4);
        progressBar.setPrefHeight(20);

        contentBox.getChildren().add(progressBar);
        VBox.setMargin(progressBar, new Insets(10, 10, 10, 10));

        downloadTask.messageProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String ple, String msg) {
                System.out.println(msg);
            }
        });

        // The download starts during construction, before the scene exists or the window is shown;
        // progress still reaches the bar through the binding.
        Thread th = new Thread(downloadTask);
        th.start();

        statusLabel = new Label("Downloading update...");
        statusLabel.setPrefWidth(480);
        statusLabel.setMinWidth(480);
        statusLabel.setMaxWidth(480);
        statusLabel.setStyle("-fx-text-fill: white");
        VBox.setMargin(statusLabel, new Insets(10, 10, 10, 10));
        contentBox.getChildren().add(statusLabel);

        frameContent.setCenter(contentBox);
        frame.getChildren().add(frameContent);


        Scene scene = new Scene(frame, width, height);

        scene.setFill(Color.valueOf("#1e1e1e"));

        setScene(scene);
        // center this window on main screen
        Point center = WindowUtil.center(MainStage.instance, width, height);
        setX(center.x);
        setY(center.y);
    }

    /**
     * Returns true once taskkill has finished, whatever its exit status, and InstallTask takes
     * that as leave to retry the entry once. Any other outcome returns false.
     */
    protected static boolean closeRunningFile(final File file) {
        // Close running file
        if (SystemUtils.isMac() || SystemUtils.isUnix()) {
            Logger.getInstance().logInfo("Touch Portal Updater", "Extra: Closing files is not possible on MacOS or Linux. Please close all files manually and restart the update process.");
            return false;
        }

        if (!file.exists()) {
            Logger.getInstance().logWhenDebugging("Touch Portal Updater", "Extra: the file does not seem to exist (or access is prohibited).");
            return false;
        }

        // Any name containing ".exe" passes, not only one that ends with it.
        if (!file.getName().contains(".exe")) {
            Logger.getInstance().logWhenDebugging("Touch Portal Updater", "Extra: cannot close file as it is not an executable. File exists but seems to be locked.");
            return false;
        }

        // taskkill /F /IM stops every process whose image name matches the file name, not only one
        // started from this path.
        ProcessBuilder pb = new ProcessBuilder(
                "taskkill", "/F", "/IM", file.getName());

        try {
            final Process process = pb.start();

            // Both output streams are drained on their own threads so the process cannot stall on
            // a full pipe while waitFor blocks.
            new StreamLogger(process.getInputStream(), "()", "Touch Portal Updater").start();
            new StreamLogger(process.getErrorStream(), "(Error)", "Touch Portal Updater").start();

            process.waitFor();
            return true;
        } catch (IOException e) {
            Logger.getInstance().logError("Error", "Could not force the file to stop: " + e.getMessage());
            return false;
        } catch (InterruptedException e) {
            Logger.getInstance().logError("Error", "Could not wait for closing file: " + e.getMessage());
            return false;
        } catch (Exception e) {
            Logger.getInstance().logError("Error", "Closing file failed: " + e.getMessage());
            return false;
        }
    }
}
