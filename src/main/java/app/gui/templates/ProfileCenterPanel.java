package app.gui.templates;

import app.core.connection.LicenseManager;
import app.core.dialogs.AlertDialogs;
import app.core.theme.ThemeManager;
import app.core.tree.FlowNode;
import app.flows.FlowManager;
import app.frames.Messages;
import app.mainwindow.BasePanel;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Centre of the Flow templates tab: the folders and flows of FlowManager, filtered by the search
 * text, with removing a flow.
 */
public final class ProfileCenterPanel extends BasePanel {

    private final TreeView<FlowNode> tree = new TreeView<>();
    private final TextField search = new TextField();

    public ProfileCenterPanel() {
        getStyleClass().add("generalTabBackground");
        setStyle(ThemeManager.getInstance().getStyle());

        VBox contents = new VBox(10);
        contents.setPadding(new Insets(16));

        Label title = new Label(Messages.getString("MainStage.title_flow_templates"));
        title.getStyleClass().add("panelSubTitle");

        search.setPromptText(Messages.getString("General.search"));
        search.textProperty().addListener((o, old, text) -> refresh());

        tree.setShowRoot(false);
        tree.setCellFactory(t -> new TreeCell<FlowNode>() {
            @Override
            protected void updateItem(FlowNode node, boolean empty) {
                super.updateItem(node, empty);
                if (empty || node == null) {
                    setText(null);
                } else if (node.isFolder() || node.getFlowObject() == null) {
                    setText(node.getName());
                } else {
                    setText(node.getFlowObject().getName());
                }
            }
        });
        VBox.setVgrow(tree, Priority.ALWAYS);

        Button remove = new Button(Messages.getString("EventsList.remove"));
        remove.setOnAction(e -> {
            TreeItem<FlowNode> item = tree.getSelectionModel().getSelectedItem();
            if (item == null || item.getValue().isFolder() || item.getValue().getFlowObject() == null) {
                return;
            }
            if (AlertDialogs.confirm(Messages.format("EventsList.confirm_remove", item.getValue().getFlowObject().getName()))) {
                FlowManager.getInstance().removeNode(item.getValue());
                FlowManager.getInstance().save();
                refresh();
            }
        });

        contents.getChildren().addAll(title, search, tree, new HBox(10, remove));
        getChildren().add(contents);
        VBox.setVgrow(contents, Priority.ALWAYS);
        refresh();

        if (!LicenseManager.getInstance().isLicensed() && lockOverlay == null) {
            setLocked(true);
        }
    }

    private void refresh() {
        TreeItem<FlowNode> root = new TreeItem<>();
        root.getChildren().addAll(FlowManager.getInstance().listTreeItems(search.getText().trim()));
        expand(root);
        tree.setRoot(root);
    }

    private static void expand(TreeItem<FlowNode> item) {
        item.setExpanded(true);
        for (TreeItem<FlowNode> child : item.getChildren()) {
            expand(child);
        }
    }

    @Override
    public void onShow() {
        refresh();
    }

    @Override
    public void dispose() {
        getChildren().clear();
        super.dispose();
    }
}
