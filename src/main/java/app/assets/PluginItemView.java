package app.assets;

import app.core.dialogs.AlertDialogs;
import app.core.log.Logger;
import app.core.model3.PageInfo;
import app.events2.Notification;
import app.events2.WindowUtil;
import app.frames.Messages;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.apache.commons.io.FileUtils;

/**
 * Card of an installed asset (its info.txt: name, author, link) with a remove button; after a
 * removal the handler is told so the list can be rebuilt.
 */
final class PluginItemView extends HBox {

    PluginItemView(PageInfo info, EventHandler<ActionEvent> onChanged) {
        super(10);
        setPadding(new Insets(10));
        setStyle("-fx-background-color: " + (info.bgColor == null || info.bgColor.isBlank() ? "#333333" : info.bgColor)
                + "; -fx-background-radius: 10;");

        VBox data = new VBox(4);
        Label name = new Label(info.name);
        name.setStyle("-fx-text-fill: white; -fx-font-size: 16px; -fx-font-weight: bold;");
        Label author = new Label(info.author);
        author.setStyle("-fx-text-fill: #cccccc;");
        data.getChildren().addAll(name, author);
        if (info.link != null && !info.link.isBlank()) {
            Hyperlink link = new Hyperlink(info.link);
            link.setStyle("-fx-text-fill: white;");
            link.setOnAction(e -> WindowUtil.openUrl(info.link));
            data.getChildren().add(link);
        }
        HBox.setHgrow(data, Priority.ALWAYS);

        Button remove = new Button(Messages.getString("AssetItemView.label_remove"));
        Notification.setControlWidth(remove, 150);
        remove.setOnAction(e -> {
            File folder = info.file == null ? null : info.file.getParentFile();
            if (folder == null || !AlertDialogs.confirm(Messages.getString("AssetItemView.sure_to_remove_this_asset"))) {
                return;
            }
            try {
                FileUtils.deleteDirectory(folder);
            } catch (Exception ex) {
                Logger.getInstance().logError("Asset Gallery", "Cannot remove " + folder.getAbsolutePath() + ": " + ex.getMessage());
            }
            onChanged.handle(e);
        });

        getChildren().addAll(data, remove);
    }
}
