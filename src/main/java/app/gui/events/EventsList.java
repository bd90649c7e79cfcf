package app.gui.events;

import app.core.connection.LicenseManager;
import app.core.dialogs.AlertDialogs;
import app.core.theme.ThemeManager;
import app.events.Event2;
import app.events.EventNode;
import app.events.ProfileManager;
import app.events.profile.messages.EventChangedMessage;
import app.events2.EventBus2;
import app.frames.Messages;
import app.gui.events.messages.ProfilesRefreshEvent;
import app.mainwindow.BasePanel;

import com.google.common.eventbus.Subscribe;

import javafx.application.Platform;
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
 * Centre of the Global events tab: the folders and events of ProfileManager, filtered by the
 * search text, with switching an event on/off and removing it. Reloads on ProfilesRefreshEvent and
 * on EventChangedMessage (an event switched by SwitchEventOnOffAction).
 */
public final class EventsList extends BasePanel {

    private final TreeView<EventNode> tree = new TreeView<>();
    private final TextField search = new TextField();

    public EventsList() {
        getStyleClass().add("generalTabBackground");
        setStyle(ThemeManager.getInstance().getStyle());

        VBox contents = new VBox(10);
        contents.setPadding(new Insets(16));

        Label title = new Label(Messages.getString("MainStage.title_global_events"));
        title.getStyleClass().add("panelSubTitle");

        search.setPromptText(Messages.getString("General.search"));
        search.textProperty().addListener((o, old, text) -> refresh());

        tree.setShowRoot(false);
        tree.setCellFactory(t -> new TreeCell<EventNode>() {
            @Override
            protected void updateItem(EventNode node, boolean empty) {
                super.updateItem(node, empty);
                if (empty || node == null) {
                    setText(null);
                } else if (node.isFolder()) {
                    setText(node.getName());
                } else {
                    Event2 event = node.getEvent();
                    setText(event.getName() + (event.isEnabled() ? "" : "  " + Messages.getString("EventsList.disabled")));
                }
            }
        });
        VBox.setVgrow(tree, Priority.ALWAYS);

        Button toggle = new Button(Messages.getString("EventsList.toggle_on_off"));
        toggle.setOnAction(e -> {
            Event2 event = selectedEvent();
            if (event != null) {
                event.setEnabled(!event.isEnabled());
                ProfileManager.getInstance().save();
                refresh();
            }
        });
        Button remove = new Button(Messages.getString("EventsList.remove"));
        remove.setOnAction(e -> {
            Event2 event = selectedEvent();
            if (event != null && AlertDialogs.confirm(Messages.format("EventsList.confirm_remove", event.getName()))) {
                ProfileManager.getInstance().getRoot().removeEvent(event.getId());
                ProfileManager.getInstance().save();
                refresh();
            }
        });

        contents.getChildren().addAll(title, search, tree, new HBox(10, toggle, remove));
        getChildren().add(contents);
        VBox.setVgrow(contents, Priority.ALWAYS);

        EventBus2.getInstance().register(this);
        refresh();

        if (!LicenseManager.getInstance().isLicensed() && lockOverlay == null) {
            setLocked(true);
        }
    }

    private Event2 selectedEvent() {
        TreeItem<EventNode> item = tree.getSelectionModel().getSelectedItem();
        if (item == null || item.getValue().isFolder()) {
            return null;
        }
        return item.getValue().getEvent();
    }

    private void refresh() {
        TreeItem<EventNode> root = new TreeItem<>();
        root.getChildren().addAll(ProfileManager.getInstance().getRoot().filterTree(search.getText().toLowerCase().trim(), false));
        expand(root);
        tree.setRoot(root);
    }

    private static void expand(TreeItem<EventNode> item) {
        item.setExpanded(true);
        for (TreeItem<EventNode> child : item.getChildren()) {
            expand(child);
        }
    }

    @Subscribe
    public void onProfilesRefresh(ProfilesRefreshEvent event) {
        Platform.runLater(this::refresh);
    }

    @Subscribe
    public void onEventChanged(EventChangedMessage message) {
        Platform.runLater(this::refresh);
    }

    @Override
    public void onShow() {
        refresh();
    }

    @Override
    public void dispose() {
        EventBus2.getInstance().unregister(this);
        getChildren().clear();
        super.dispose();
    }
}
