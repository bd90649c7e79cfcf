package app.core.pages.dialogs;

import app.core.pages.ClipboardManager;
import app.core.pages.PageNode;
import app.events2.ImageLoader;
import app.events2.Notification;
import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Base of the page-folder dialogs: the folder tree of the pages directory (the root row stands for
 * the pages directory itself, path ""), and an action button that hands the chosen folder path
 * (relative, with a leading separator) to onChosen and closes.
 */
abstract class FolderPickerDialog extends Stage {

    private final TreeView<PageNode> treeView;

    FolderPickerDialog(int width, int height, String title, String actionText) {
        initStyle(StageStyle.UNDECORATED);

        TreeItem<PageNode> rootItem = new TreeItem<>();
        rootItem.setExpanded(true);
        rootItem.getChildren().addAll(ClipboardManager.getInstance().getRootFolder().buildRootItems());
        treeView = new TreeView<>(rootItem);
        treeView.getStyleClass().add("SelectableTreeView");
        treeView.setShowRoot(true);
        treeView.getSelectionModel().clearAndSelect(0);
        treeView.setCellFactory(tree -> new TreeCell<PageNode>() {
            @Override
            public void updateItem(PageNode item, boolean empty) {
                super.updateItem(item, empty);
                if (empty) {
                    setText("");
                    setGraphic(null);
                } else if (item == null) {
                    setText("Root");
                    setGraphic(null);
                } else {
                    setGraphic(item.isFolder() ? new ImageView(ImageLoader.getInstance().getImage("ic_folder_closed_light.png", 20, 20)) : null);
                    setText(item.getName());
                }
            }
        });

        VBox box = new VBox(10);
        box.setPadding(new Insets(10));
        Label label = new Label(title);
        label.getStyleClass().add("whiteLabel");
        box.getChildren().addAll(label, treeView);
        VBox.setVgrow(treeView, Priority.ALWAYS);

        Button cancel = new Button(Messages.getString("General_cancel"));
        cancel.getStyleClass().add("tertiaryButton");
        cancel.setPrefWidth(2500);
        cancel.setOnAction(e -> close());
        Button action = new Button(actionText);
        action.getStyleClass().add("primaryButton");
        action.setPrefWidth(2500);
        action.setOnAction(e -> {
            String path = getSelectedFolder();
            if (path == null) {
                return;
            }
            close();
            onChosen(path);
        });
        HBox bar = new HBox(8, cancel, action);
        bar.setPadding(new Insets(0, 8, 8, 8));
        HBox.setHgrow(cancel, Priority.ALWAYS);
        HBox.setHgrow(action, Priority.ALWAYS);

        BorderPane content = new BorderPane();
        content.setCenter(box);
        content.setBottom(bar);
        StackPane root = new StackPane(content);
        Notification.applyBaseStyles(root, this);
        setScene(new Scene(root, width, height));
    }

    /** The chosen folder: "" for the root row, the folder path otherwise, null when a page row is selected. */
    private String getSelectedFolder() {
        TreeItem<PageNode> item = treeView.getSelectionModel().getSelectedItem();
        if (item == null || item.getValue() == null) {
            return "";
        }
        return item.getValue().isFolder() ? item.getValue().getPath() : null;
    }

    abstract void onChosen(String folderPath);
}
