package app.core.notification;

import app.events2.Notification;
import app.frames.Messages;

import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * The notification panel below the title bar button: one NotificationView card per notification,
 * "mark all as read" in the header; it closes when it loses focus.
 */
public final class NotificationPopup extends Stage implements ActionRepository {

    public static final int POPUP_WIDTH = 620;
    static final int POPUP_HEIGHT = 500;

    private final VBox list = new VBox(10);

    public NotificationPopup() {
        initStyle(StageStyle.UNDECORATED);

        BorderPane root = new BorderPane();
        root.setStyle("-fx-background-color: #2a2a2a; -fx-border-color: #444444; -fx-border-width: 1;");

        HBox header = new HBox(10);
        header.setAlignment(Pos.CENTER_LEFT);
        header.setPadding(new Insets(10, 20, 10, 20));
        Label title = new Label(Messages.getString("Notification.title"));
        title.setStyle("-fx-text-fill: white; -fx-font-size: 16; -fx-font-weight: bold;");
        HBox spacer = new HBox();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        Hyperlink readAll = new Hyperlink(Messages.getString("Notification.btn_label_mark_all_as_read"));
        readAll.setStyle("-fx-text-fill: #cccccc;");
        readAll.setOnAction(e -> NotificationCenter.getInstance().markAllAsRead());
        header.getChildren().addAll(title, spacer, readAll);
        root.setTop(header);

        list.setPadding(new Insets(10, 20, 10, 20));
        list.setStyle("-fx-background-color: #2a2a2a;");
        ScrollPane scroll = new ScrollPane(list);
        scroll.setFitToWidth(true);
        scroll.setStyle("-fx-background: #2a2a2a; -fx-background-color: #2a2a2a;");
        root.setCenter(scroll);

        Scene scene = new Scene(root, POPUP_WIDTH, POPUP_HEIGHT);
        scene.setFill(Color.valueOf("#2a2a2a"));
        setScene(scene);

        focusedProperty().addListener((obs, was, now) -> {
            if (!now) {
                closePanel();
            }
        });
        setOnHidden(e -> NotificationCenter.getInstance().setPopup(null));

        NotificationCenter.getInstance().setPopup(this);
        refresh();
    }

    /** Rebuilds the cards from the notification center. */
    void refresh() {
        list.getChildren().clear();
        List<Notification> notifications = NotificationCenter.getInstance().getNotifications();
        if (notifications.isEmpty()) {
            Label empty = new Label(Messages.getString("Notification.no_notifications"));
            empty.setStyle("-fx-text-fill: #cccccc;");
            list.getChildren().add(empty);
            return;
        }
        for (Notification n : notifications) {
            list.getChildren().add(new NotificationView(n, this));
        }
    }

    @Override
    public void closePanel() {
        hide();
    }

    @Override
    public void markAsRead(Notification notification) {
        NotificationCenter.getInstance().markAsRead(notification.getId());
    }

    @Override
    public void dismiss(Notification notification) {
        NotificationCenter.getInstance().dismiss(notification.getId());
    }
}
