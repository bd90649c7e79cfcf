package app.assets;

import app.core.dialogs.AlertDialogs;
import app.core.fileassociation.ConnectionHelper;
import app.core.log.Logger;
import app.core.text.AppPaths;
import app.events2.Notification;
import app.events2.WindowUtil;
import app.frames.BaseFrame;
import app.frames.Messages;
import app.mainwindow.MainStage;

import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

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

/**
 * Download window of the asset gallery: fetches the asset file (a page, events, flow or plugin
 * file) into the temp folder with a progress bar, then hands it to the file import (the same one
 * that opens double-clicked files).
 */
final class ActionStore extends BaseFrame {

    private static final int WIDTH = 500;
    private static final int HEIGHT = 150;

    ActionStore(String url, String name, long fileSize, String downloadIdentifier) {
        initStyle(StageStyle.UNDECORATED);

        StackPane frame = new StackPane();
        Notification.applyBaseStyles(frame, this);
        BorderPane content = new BorderPane();
        BorderPane titleBar = Notification.createTitleBar(this, Messages.format("AssetItemView.downloading", name));
        setTitleBar(titleBar);
        content.setTop(titleBar);

        String fileName = url.substring(url.lastIndexOf('/') + 1);
        int query = fileName.indexOf('?');
        if (query >= 0) {
            fileName = fileName.substring(0, query);
        }
        if (fileName.isBlank() || fileName.contains("..")) {
            fileName = "asset_" + downloadIdentifier;
        }
        File target = new File(AppPaths.getTempDir() + File.separator + downloadIdentifier + "_" + fileName);

        Task<Boolean> download = new Task<>() {
            @Override
            protected Boolean call() throws Exception {
                target.getParentFile().mkdirs();
                try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (fileSize > 0) {
                            updateProgress(done, fileSize);
                        }
                    }
                }
                return true;
            }
        };

        ProgressBar progress = new ProgressBar();
        progress.progressProperty().bind(download.progressProperty());
        progress.setPrefWidth(WIDTH - 24);
        Label status = new Label(Messages.getString("AssetItemView.download_in_progress"));
        status.setStyle("-fx-text-fill: white");
        VBox box = new VBox(10, progress, status);
        box.setPadding(new Insets(10));
        content.setCenter(box);

        download.setOnSucceeded(e -> {
            hide();
            ConnectionHelper helper = ConnectionHelper.getInstance();
            if (helper.addPendingFile(target.getAbsolutePath())) {
                helper.importPending();
            } else {
                AlertDialogs.showError(Messages.getString("AssetItemView.unknown_file_type"));
            }
        });
        download.setOnFailed(e -> {
            Logger.getInstance().logError("Asset Gallery", "Download failed: " + download.getException());
            hide();
            AlertDialogs.showError(Messages.getString("AssetItemView.download_failed"));
        });

        frame.getChildren().add(content);
        Scene scene = new Scene(frame, WIDTH, HEIGHT);
        scene.setFill(Color.valueOf("#1e1e1e"));
        setScene(scene);
        if (MainStage.instance != null) {
            Point center = WindowUtil.center(MainStage.instance, WIDTH, HEIGHT);
            setX(center.x);
            setY(center.y);
        }

        Thread thread = new Thread(download, "Asset download");
        thread.setDaemon(true);
        thread.start();
    }
}
