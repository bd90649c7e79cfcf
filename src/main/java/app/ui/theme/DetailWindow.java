package app.ui.theme;

import app.core.MainJavaFXApp;
import app.core.model3.DocEntry;
import app.core.model3.OptionItem;
import app.core.tagedit.DocListCell;
import app.core.text.AppPaths;
import app.core.utilities.Pref;
import app.cyronix.HueBridge;
import app.cyronix.HueBridges;
import app.events2.EventBus2;
import app.events2.Notification;
import app.events2.SystemUtils;
import app.frames.Messages;
import app.onboarding.IntegrationOnboarder;
import app.plugin.Plugin;
import app.plugin.PluginManager;
import app.plugin.PluginSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * The settings window: a section tree on the left (backups, plugins, Philips Hue, Twitch,
 * information) and the chosen section on the right. Action types 20 and 21 of a notification open
 * it at the plugins or the Twitch section.
 */
public final class DetailWindow extends Stage {

    static final int WIDTH = 800;
    static final int HEIGHT = 550;

    /** The window itself, for the handlers that position or own other stages by it. */
    final Stage stage = this;
    /** Desktop data of the information section (copied to the clipboard by CopyDataHandler). */
    final ListView<DocEntry> docList = new ListView<>();
    double dragX = 0;
    double dragY = 0;

    private final BorderPane content = new BorderPane();
    private final TreeView<String> tree = new TreeView<>();
    private String section = "";

    private final VBox backupList = new VBox(6);
    private final ListView<OptionItem> pluginList = new ListView<>();
    private final VBox pluginDetails = new VBox(8);
    private final VBox bridgeList = new VBox(6);
    private final ArrayList<Plugin> plugins = new ArrayList<>();

    public DetailWindow() {
        this(0);
    }

    public DetailWindow(int actionType) {
        initStyle(StageStyle.UNDECORATED);
        EventBus2.getInstance().register(this);

        StackPane frame = new StackPane();
        Notification.applyBaseStyles(frame, this);
        BorderPane root = new BorderPane();

        BorderPane titleBar = Notification.createTitleBarWithAction(Messages.getString("SettingsFrame.Screen_Title"), new CloseHandler(this));
        titleBar.setOnMousePressed(new DragStartHandler(this));
        titleBar.setOnMouseDragged(new OwnerPositionHandler(this));
        root.setTop(titleBar);

        TreeItem<String> rootItem = new TreeItem<>("");
        for (String s : sectionNames()) {
            rootItem.getChildren().add(new TreeItem<>(s));
        }
        tree.setRoot(rootItem);
        tree.setShowRoot(false);
        tree.setPrefWidth(200);
        tree.setOnMouseClicked(new TreeClickHandler(this, tree));
        root.setLeft(tree);

        content.setPadding(new Insets(10));
        root.setCenter(content);

        frame.getChildren().add(root);
        Scene scene = new Scene(frame, WIDTH, HEIGHT);
        scene.setFill(Color.valueOf("#1e1e1e"));
        setScene(scene);

        pluginList.setCellFactory(l -> new PluginListCell());
        pluginList.getSelectionModel().selectedItemProperty().addListener((o, old, item) -> {
            if (item != null) {
                selectPlugin(plugins.get(item.getItemId()).getId());
            }
        });
        docList.setCellFactory(l -> new DocListCell());

        String start = sectionNames()[0];
        if (actionType == 20) {
            start = Messages.getString("SettingsFrame.section_plugins");
        } else if (actionType == 21) {
            start = Messages.getString("SettingsFrame.section_twitch");
        }
        onItemSelected(start);
    }

    private static String[] sectionNames() {
        return new String[] {
                Messages.getString("SettingsFrame.section_backups"),
                Messages.getString("SettingsFrame.section_plugins"),
                Messages.getString("SettingsFrame.section_hue"),
                Messages.getString("SettingsFrame.section_twitch"),
                Messages.getString("SettingsFrame.section_integrations"),
                Messages.getString("SettingsFrame.section_information")};
    }

    /** Shows the section of that name (a click in the tree). */
    void onItemSelected(String name) {
        section = name;
        for (TreeItem<String> item : tree.getRoot().getChildren()) {
            if (item.getValue().equals(name)) {
                tree.getSelectionModel().select(item);
            }
        }
        refreshView();
    }

    /** Rebuilds the visible section. */
    void refreshView() {
        Node node;
        if (section.equals(Messages.getString("SettingsFrame.section_plugins"))) {
            node = buildPlugins();
        } else if (section.equals(Messages.getString("SettingsFrame.section_hue"))) {
            node = buildHue();
        } else if (section.equals(Messages.getString("SettingsFrame.section_twitch"))) {
            node = buildTwitch();
        } else if (section.equals(Messages.getString("SettingsFrame.section_integrations"))) {
            node = buildIntegrations();
        } else if (section.equals(Messages.getString("SettingsFrame.section_information"))) {
            node = buildInformation();
        } else {
            node = buildBackups();
        }
        content.setCenter(node);
    }

    private static Label header(String text) {
        Label l = new Label(text);
        l.setStyle("-fx-text-fill: white; -fx-font-size: 16; -fx-font-weight: bold;");
        return l;
    }

    private static Label text(String text) {
        Label l = new Label(text);
        l.setStyle("-fx-text-fill: #cccccc;");
        l.setWrapText(true);
        return l;
    }

    // ---- backups ----

    private Node buildBackups() {
        VBox box = new VBox(10);
        Button create = new Button(Messages.getString("MainFrame.MenuItem_create_backup"));
        create.setOnAction(new WindowRefreshHandler(this));
        box.getChildren().addAll(header(Messages.getString("SettingsFrame.section_backups")), create);
        ScrollPane scroll = new ScrollPane(backupList);
        scroll.setFitToWidth(true);
        VBox.setVgrow(scroll, Priority.ALWAYS);
        box.getChildren().add(scroll);
        reloadBackups();
        return box;
    }

    /** Lists the backups (automatic and manual, newest first) with size, open, restore, delete. */
    void reloadBackups() {
        backupList.getChildren().clear();
        ArrayList<File> backups = new ArrayList<>();
        for (String kind : new String[] {"auto", "manual"}) {
            File[] dirs = new File(AppPaths.getBackupDirectory() + File.separator + kind).listFiles(File::isDirectory);
            if (dirs != null) {
                backups.addAll(Arrays.asList(dirs));
            }
        }
        backups.sort(Comparator.comparingLong(File::lastModified).reversed());
        for (File backup : backups) {
            HBox row = new HBox(10);
            row.setAlignment(Pos.CENTER_LEFT);
            Label name = text(backup.getParentFile().getName() + " / " + backup.getName());
            name.setPrefWidth(220);
            Label size = text("...");
            size.setPrefWidth(80);
            new Thread(new FolderSizeTask(backup, size)).start();
            Button open = new Button(Messages.getString("SettingsFrame.backup_open"));
            open.setOnAction(new OpenBackupFolderHandler(backup));
            Button restore = new Button(Messages.getString("SettingsFrame.backup_restore"));
            restore.setOnAction(new RestoreBackupHandler(this, backup));
            Button delete = new Button(Messages.getString("SettingsFrame.backup_delete"));
            delete.setOnAction(new DeleteBackupHandler(this, backup));
            row.getChildren().addAll(name, size, open, restore, delete);
            backupList.getChildren().add(row);
        }
        if (backups.isEmpty()) {
            backupList.getChildren().add(text(Messages.getString("SettingsFrame.no_backups")));
        }
    }

    // ---- plugins ----

    private Node buildPlugins() {
        VBox box = new VBox(10);
        Button importPlugin = new Button(Messages.getString("MainFrame.MenuItem_import_plugin"));
        importPlugin.setOnAction(new ProUpgradeHandler(this));
        HBox lists = new HBox(10, pluginList, pluginDetails);
        pluginList.setPrefWidth(220);
        HBox.setHgrow(pluginDetails, Priority.ALWAYS);
        VBox.setVgrow(lists, Priority.ALWAYS);
        box.getChildren().addAll(header(Messages.getString("SettingsFrame.section_plugins")), importPlugin, lists);
        refreshPluginList();
        return box;
    }

    /** Reloads the installed plugins into the list. */
    void refreshPluginList() {
        plugins.clear();
        plugins.addAll(PluginManager.getInstance().getPlugins());
        ArrayList<OptionItem> items = new ArrayList<>();
        for (int i = 0; i < plugins.size(); i++) {
            items.add(new OptionItem(i, plugins.get(i).getName()));
        }
        pluginList.getItems().setAll(items);
        pluginDetails.getChildren().clear();
    }

    /** Shows the plugin with that id (allow/revoke, clear data, remove); "" shows none. */
    void selectPlugin(String pluginId) {
        pluginDetails.getChildren().clear();
        Plugin plugin = PluginManager.getInstance().getPlugin(pluginId);
        if (plugin == null) {
            refreshPluginList();
            return;
        }
        Button toggle = new Button(Messages.getString(plugin.isRunning() ? "SettingsFrame.plugin_revoke_btn" : "SettingsFrame.plugin_allow_btn"));
        toggle.setOnAction(new PluginToggleHandler(plugin, toggle));
        Button clear = new Button(Messages.getString("SettingsFrame.plugin_clear_data_btn"));
        clear.setOnAction(new PluginDataHandler(this, plugin.getName(), plugin.getId()));
        Button remove = new Button(Messages.getString("SettingsFrame.plugin_remove_btn"));
        remove.setOnAction(new PluginRemoveHandler(this, plugin));
        pluginDetails.getChildren().addAll(header(plugin.getName()), text(plugin.getDescription()),
                text("Version: " + plugin.getVersion()), new HBox(10, toggle, clear, remove));
    }

    /** Puts the plugin's settings back to their defaults. */
    static void clearPluginData(String pluginId) {
        Plugin plugin = PluginManager.getInstance().getPlugin(pluginId);
        if (plugin == null) {
            return;
        }
        for (PluginSetting setting : plugin.getSettings()) {
            setting.setValue(setting.getDefaultValue());
        }
        plugin.saveSettings();
        plugin.notifySettingsChanged();
    }

    // ---- Philips Hue ----

    private Node buildHue() {
        VBox box = new VBox(10);
        Button connect = new Button(Messages.getString("SettingsFrame.hue_connect_btn"));
        connect.setOnAction(new OpenConnectStageHandler(this));
        box.getChildren().addAll(header(Messages.getString("SettingsFrame.section_hue")), connect, bridgeList);
        refreshList();
        return box;
    }

    /** Reloads the linked Hue bridges. */
    void refreshList() {
        bridgeList.getChildren().clear();
        for (HueBridge bridge : new ArrayList<>(HueBridges.bridges)) {
            Button remove = new Button(Messages.getString("SettingsFrame.hue_remove_btn"));
            remove.setOnAction(new RemoveBridgeHandler(this, bridge));
            Label ip = text(bridge.getIp());
            ip.setPrefWidth(200);
            HBox row = new HBox(10, ip, remove);
            row.setAlignment(Pos.CENTER_LEFT);
            bridgeList.getChildren().add(row);
        }
    }

    // ---- Twitch ----

    private Node buildTwitch() {
        VBox box = new VBox(10);
        Button link = new Button(Messages.getString("SettingsFrame.twitch_link_account_btn"));
        link.setOnAction(new OpenTwitchAuthHandler());
        Button chat = new Button(Messages.getString("SettingsFrame.twitch_chat_token_btn"));
        chat.setOnAction(new OpenTwitchTokenPageHandler());
        String channel = Pref.getInstance().getTwitchChannelName();
        box.getChildren().addAll(header(Messages.getString("SettingsFrame.section_twitch")),
                text(channel == null || channel.isBlank() ? Messages.getString("SettingsFrame.twitch_not_linked") : channel),
                link, chat);
        return box;
    }

    // ---- integrations ----

    /** One button per integration setup wizard (OBS 6, Twitch 11, Hue 15, Photoshop 19, Lightroom 20). */
    private Node buildIntegrations() {
        VBox box = new VBox(10);
        box.getChildren().add(header(Messages.getString("SettingsFrame.section_integrations")));
        String[] names = {"OBS", "Twitch", "Philips Hue", "Adobe Photoshop", "Adobe Lightroom"};
        int[] ids = {6, 11, 15, 19, 20};
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            Button setup = new Button(Messages.format("SettingsFrame.integration_setup_btn", names[i]));
            setup.setOnAction(e -> IntegrationOnboarder.showIntegrationSetup(id));
            box.getChildren().add(setup);
        }
        return box;
    }

    // ---- information ----

    private Node buildInformation() {
        VBox box = new VBox(10);
        docList.getItems().setAll(
                new DocEntry("Version", MainJavaFXApp.version.getVersion(), ""),
                new DocEntry("OS", System.getProperty("os.name") + " " + System.getProperty("os.version"), ""),
                new DocEntry("Java", System.getProperty("java.version"), ""),
                new DocEntry("Port", "" + Pref.getInstance().getPort(), ""),
                new DocEntry("Data folder", AppPaths.getDataDirectory(), ""),
                new DocEntry("Install folder", MainJavaFXApp.installDir, ""),
                new DocEntry("Plugins", "" + PluginManager.getInstance().getPlugins().size(), ""),
                new DocEntry("Mac/Windows/Unix", SystemUtils.isMac() + "/" + SystemUtils.isWindows() + "/" + SystemUtils.isUnix(), ""));
        VBox.setVgrow(docList, Priority.ALWAYS);
        Button copy = new Button(Messages.getString("SettingsFrame.copy_data_btn"));
        copy.setOnAction(new CopyDataHandler(this));
        Button refresh = new Button(Messages.getString("SettingsFrame.refresh_btn"));
        refresh.setOnAction(new RefreshViewHandler(this));
        box.getChildren().addAll(header(Messages.getString("SettingsFrame.section_information")), docList, new HBox(10, copy, refresh));
        return box;
    }
}
