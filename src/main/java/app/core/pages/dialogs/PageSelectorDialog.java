package app.core.pages.dialogs;

import app.core.pages.ClipboardManager;
import app.core.pages.PageListMode;
import app.core.pages.PageNode;
import app.core.text.ValueChangeListener;
import app.events2.ImageLoader;
import app.events2.Notification;
import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Lets the user pick a page (its path) for a page action or event. Besides the pages it offers
 * "(Previous Page)" for the go-to-page actions, or the wildcard "*" (any page) for the
 * page-changed event. The choice goes to the listener and the dialog closes.
 */
public final class PageSelectorDialog extends Stage {

    /** Go back to the page shown before (go-to-page actions). */
    public static final String PREVIOUS_PAGE = "(Previous Page)";
    /** Any page (page-changed event). */
    public static final String ANY_PAGE = "*";

    private final PageListMode mode;
    private final ValueChangeListener<String> listener;
    private final TreeView<PageNode> treeView;

    public PageSelectorDialog(int width, int height, String primaryColor, String secondaryColor, PageListMode mode,
            ValueChangeListener<String> listener) {
        this.mode = mode;
        this.listener = listener;
        initStyle(StageStyle.UNDECORATED);

        TreeItem<PageNode> rootItem = new TreeItem<>();
        rootItem.setExpanded(true);
        treeView = new TreeView<>(rootItem);
        treeView.getStyleClass().add("SelectableTreeView");
        treeView.setShowRoot(false);
        treeView.setCellFactory(tree -> new TreeCell<PageNode>() {
            @Override
            public void updateItem(PageNode item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText("");
                    setGraphic(null);
                } else {
                    setGraphic(item.isFolder() ? new ImageView(ImageLoader.getInstance().getImage("ic_folder_closed_light.png", 20, 20)) : null);
                    setText(item.getName());
                }
            }
        });
        treeView.setOnMouseClicked(e -> {
            if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 2) {
                choose();
            }
        });

        TextField filter = new TextField();
        filter.setPromptText(Messages.getString("PageSelectorDialog.search"));
        filter.textProperty().addListener((obs, old, text) -> fill(text == null ? "" : text.trim().toLowerCase()));
        fill("");

        VBox box = new VBox(10);
        box.setPadding(new Insets(10));
        box.setStyle("-fx-background-color: " + primaryColor + ";");
        Label label = new Label(Messages.getString("PageSelectorDialog.title"));
        label.getStyleClass().add("whiteLabel");
        label.setStyle("-fx-text-fill: " + secondaryColor + ";");
        box.getChildren().addAll(label, filter, treeView);
        VBox.setVgrow(treeView, Priority.ALWAYS);

        Button cancel = new Button(Messages.getString("General_cancel"));
        cancel.getStyleClass().add("tertiaryButton");
        cancel.setPrefWidth(2500);
        cancel.setOnAction(e -> close());
        Button select = new Button(Messages.getString("PageSelectorDialog.select"));
        select.getStyleClass().add("primaryButton");
        select.setPrefWidth(2500);
        select.setOnAction(e -> choose());
        HBox bar = new HBox(8, cancel, select);
        bar.setPadding(new Insets(0, 8, 8, 8));
        bar.setStyle("-fx-background-color: " + primaryColor + ";");
        HBox.setHgrow(cancel, Priority.ALWAYS);
        HBox.setHgrow(select, Priority.ALWAYS);

        BorderPane content = new BorderPane();
        content.setCenter(box);
        content.setBottom(bar);
        StackPane root = new StackPane(content);
        Notification.applyBaseStyles(root, this);
        setScene(new Scene(root, width, height));
        focusedProperty().addListener((obs, old, focused) -> {
            if (!focused) {
                close();
            }
        });
    }

    /** Special entry first, then the page tree matching the (lower-case) filter. */
    private void fill(String filter) {
        TreeItem<PageNode> root = treeView.getRoot();
        root.getChildren().clear();
        PageNode special = new PageNode();
        if (mode == PageListMode.VIEW_FOR_PAGES_AND_WILDCARD) {
            special.setName(Messages.getString("PageSelectorDialog.any_page"));
            special.setPath(ANY_PAGE);
        } else {
            special.setName(PREVIOUS_PAGE);
            special.setPath(PREVIOUS_PAGE);
        }
        if (filter.isEmpty() || special.getName().toLowerCase().contains(filter)) {
            root.getChildren().add(new TreeItem<>(special));
        }
        root.getChildren().addAll(ClipboardManager.getInstance().getRootFolder().buildItems(filter));
    }

    private void choose() {
        TreeItem<PageNode> item = treeView.getSelectionModel().getSelectedItem();
        if (item == null || item.getValue() == null || item.getValue().isFolder()) {
            return;
        }
        String value = item.getValue().getPath();
        close();
        listener.onValueChanged(value);
    }
}
