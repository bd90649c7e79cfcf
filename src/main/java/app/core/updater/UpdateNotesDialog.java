package app.core.updater;

import app.events2.Notification;
import app.events2.WindowUtil;
import app.frames.BaseFrame;
import app.frames.Messages;
import app.mainwindow.MainStage;

import java.awt.Point;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

/**
 * Shows the release notes of an offered version, with "update now" (opens the UpdateWindow for
 * that version) and a link to the full notes when a URL is given.
 */
public final class UpdateNotesDialog extends BaseFrame {

    private static final int WIDTH = 500;
    private static final int HEIGHT = 400;

    public UpdateNotesDialog(String url, String title, AppVersion version, String notes) {
        initStyle(StageStyle.UNDECORATED);

        StackPane frame = new StackPane();
        Notification.applyBaseStyles(frame, this);
        BorderPane content = new BorderPane();
        BorderPane titleBar = Notification.createTitleBar(this, title + " - " + version.getDisplayName());
        setTitleBar(titleBar);
        content.setTop(titleBar);

        TextArea text = new TextArea(notes);
        text.setEditable(false);
        text.setWrapText(true);
        BorderPane.setMargin(text, new Insets(10));
        content.setCenter(text);

        HBox bottom = new HBox(10);
        bottom.setAlignment(Pos.CENTER_RIGHT);
        bottom.setPadding(new Insets(10));
        if (url != null && !url.isBlank()) {
            Hyperlink more = new Hyperlink(Messages.getString("Updater.read_more"));
            more.setOnAction(e -> WindowUtil.openUrl(url));
            bottom.getChildren().add(more);
        }
        Button close = new Button(Messages.getString("General_cancel"));
        close.setOnAction(e -> hide());
        Button update = new Button(Messages.getString("Updater.update_now"));
        update.setOnAction(e -> {
            hide();
            UpdateWindow updateWindow = new UpdateWindow(version.getTrack(), version.getDisplayName());
            updateWindow.initModality(Modality.APPLICATION_MODAL);
            updateWindow.show();
        });
        bottom.getChildren().addAll(close, update);
        content.setBottom(bottom);

        frame.getChildren().add(content);
        Scene scene = new Scene(frame, WIDTH, HEIGHT);
        scene.setFill(Color.valueOf("#1e1e1e"));
        setScene(scene);

        if (MainStage.instance != null) {
            Point center = WindowUtil.center(MainStage.instance, WIDTH, HEIGHT);
            setX(center.x);
            setY(center.y);
        }
    }
}
