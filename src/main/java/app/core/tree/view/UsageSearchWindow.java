/*
 * Shows the places where an ActionVisitor is used, in an undecorated window. The window first
 * shows a progress panel and then replaces it with a table. The constructor builds the scene and
 * schedules the search. The clipboard, profile and flow results go through Platform.runLater to
 * populateTable, which swaps the table into the center of the root pane. Each column has its own
 * cell class that reads the row's TriggerInfo. The row factory adds a right-click menu whose
 * entries post Notice2 events on EventBus2.
 */
package app.core.tree.view;

import app.core.model3.Notice2;
import app.core.model3.TriggerInfo;
import app.core.pages.ClipboardManager;
import app.core.theme.ThemeManager;
import app.events.ProfileManager;
import app.events2.EventBus2;
import app.events2.Notification;
import app.events2.WindowUtil;
import app.frames.BaseFrame;
import app.frames.Messages;
import app.flows.ActionVisitor;
import app.flows.FlowManager;
import app.mainwindow.MainStage;

import java.awt.MouseInfo;
import java.awt.Point;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.StageStyle;
import javafx.util.Callback;

public final class UsageSearchWindow extends BaseFrame {

    /**
     * Window size in pixels. It also sets the scene size, the widths inside the wait panel and the
     * fixed table size.
     */
    private double width = 1150;
    private double height = 700;
    /**
     * Built in the constructor and read by populateTable, whose only job is to replace its center,
     * so the constructor must run first.
     */
    private BorderPane root = null;
    private ActionVisitor source = null;

    public UsageSearchWindow(ActionVisitor source) {
        this.source = source;
        
        this.initStyle(StageStyle.UNDECORATED);
        
        StackPane stackPane = new StackPane();
        Notification.applyBaseStyles(stackPane, this);
        stackPane.getStylesheets().add("frames.css");
        stackPane.getStyleClass().add("baseStage");
                        
        root = new BorderPane();
        // The title is a localized prefix followed by the name of the visitor being searched.
        BorderPane titleBarBox = Notification.createTitleBar(this, Messages.getString("Values.title_show_usage_prefix") + source.getName());
        registerTitleBar(titleBarBox);
        root.setTop(titleBarBox);
        // The wait panel fills the center until populateTable swaps in the table.
        root.setCenter(waitPanel(Messages.getString("Values.label_searching_usages")));
        stackPane.getChildren().add(root);
        
        Scene scene = new Scene(stackPane, width, height);
        scene.setFill(Color.valueOf("#1e1e1e"));
        setScene(scene);

        // key presses

        scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
            public void handle(KeyEvent keyEvent) {
                if (keyEvent.getCode() == KeyCode.ESCAPE) {
                    close();
                }
            }
        });

        // position
        
        Point p = WindowUtil.centerOn(MainStage.instance, width, height);
        // The 1150 by 700 window is placed at the point returned for centering on the main stage.
        this.setX(p.x);
        this.setY(p.y);
        
        // collect the usages after a short delay, then show them on the FX thread
        
        WindowUtil.runDelayed(100, () -> {
            // The list returned by ClipboardManager receives the profile and then the flow usages,
            // so rows appear in that order: clipboard, profile, flow.
            ArrayList usageList = ClipboardManager.getInstance().findUsages(source);
            usageList.addAll(ProfileManager.getInstance().findUsages(source));
        
            FlowManager.getInstance();
            usageList.addAll(FlowManager.listFlowEntries(source));
            
            // The table is built through Platform.runLater, so scene changes happen on the JavaFX
            // application thread.
            Platform.runLater(() -> { populateTable(usageList); });
        });

    }
    
    // progress indicator with a message, shown while searching
    
    private VBox waitPanel(String message) {
        VBox box = new VBox();
        
        StackPane indicatorPane = new StackPane();
        // Indicator pane and label are both stretched to the window width, so the spinner and the
        // centred text appear in the middle. The margins of 40 and 10 pixels space them from the
        // top and from each other.
        indicatorPane.setPrefWidth(width);
        ProgressIndicator indicator = new ProgressIndicator();
        indicatorPane.getChildren().add(indicator);
        box.getChildren().add(indicatorPane);
        VBox.setMargin(indicatorPane, new Insets(40, 0, 0, 0));
        
        Label label = new Label(message);
        label.setStyle("-fx-text-fill: #ffffff");
        label.setAlignment(Pos.CENTER);
        label.setPrefWidth(width);
        box.getChildren().add(label);
        VBox.setMargin(label, new Insets(10, 0, 0, 0));
        
        return box;
    }
    
    // show the found usages in a table
    
    private void populateTable(ArrayList usageList) {
        // Relies on root from the constructor. Its center still holds the wait panel at this
        // point.
        BorderPane mainPane = root;

        // create a table of the usages
        final TableView table = new TableView();

        // usage column/cell
        
        TableColumn usageColumn = new TableColumn("Usage");
        // Each factory call returns a fresh cell; the column argument reaches the create methods
        // but is not used there.
        usageColumn.setCellFactory(new Callback<TableColumn, TableCell>() {
            public TableCell call(TableColumn col) {
                return createUsageCell(col);
            }
        });
        usageColumn.setMinWidth(100);
        table.getColumns().add(usageColumn);
        
        // origin column/cell
        
        TableColumn originColumn = new TableColumn("Origin");
        originColumn.setCellFactory(new Callback<TableColumn, TableCell>() {
            public TableCell call(TableColumn col) {
                return createOriginCell(col);
            }
        });
        originColumn.setMinWidth(300);
        table.getColumns().add(originColumn);
        
        // location column/cell
        
        TableColumn locationColumn = new TableColumn("Location");
        locationColumn.setCellFactory(new Callback<TableColumn, TableCell>() {
            public TableCell call(TableColumn col) {
                return createLocationCell(col);
            }
        });
        locationColumn.setMinWidth(100);
        table.getColumns().add(locationColumn);

        // entity column/cell
        
        TableColumn targetColumn = new TableColumn("Entity");
        targetColumn.setCellFactory(new Callback<TableColumn, TableCell>() {
            public TableCell call(TableColumn col) {
                return createEntityCell(col);
            }
        });
        targetColumn.setMinWidth(150);
        table.getColumns().add(targetColumn);

        // description column/cell
        
        TableColumn descriptionColumn = new TableColumn("Description");
        descriptionColumn.setCellFactory(new Callback<TableColumn, TableCell>() {
            public TableCell call(TableColumn col) {
                return createDescriptionCell(col);
            }
        });
        // Minimum widths add up to 100 + 300 + 100 + 150 + 400 = 1050 pixels, within the
        // 1144-pixel table width.
        descriptionColumn.setMinWidth(400);
        table.getColumns().add(descriptionColumn);

        // Shown when usageList is empty, meaning none of the three searches returned anything.
        table.setPlaceholder(new Label("No References to the Value are found..."));
        table.getStyleClass().add("GenericTableView");
        table.setStyle(ThemeManager.getInstance().getStyle());
        
        // rows with a right-click context menu
        
        table.setRowFactory(new Callback<TableView, TableRow>() {
            public TableRow call(TableView tableView) {
                return createRow(tableView);       
            }
        });
        
        // Equal min, pref and max values fix the size at 1150 - 6 = 1144 by 700 - 42 = 658 pixels.
        table.setPrefWidth(width - 6);
        table.setMaxWidth(width - 6);
        table.setMinWidth(width - 6);
        table.setPrefHeight(height - 42);
        table.setMaxHeight(height - 42);
        table.setMinHeight(height - 42);
        
        // The cells and the click handler cast row items to TriggerInfo, so every element of this
        // raw list must be a TriggerInfo.
        table.getItems().addAll(usageList);

        Pane box = new VBox();
        box.getChildren().add(table);
        
        // Setting the center discards the wait panel and its progress indicator.
        mainPane.setCenter(box);
    }
    
    private TableCell createUsageCell(TableColumn col) {
        return new UsageNameCell();
    }
    
    private TableCell createOriginCell(TableColumn col) {
        return new UsageOriginCell();
    }
    
    private TableCell createLocationCell(TableColumn col) {
        return new UsageLocationCell();
    }
    
    private TableCell createEntityCell(TableColumn col) {
        return new UsageEntityCell();
    }
    
    private TableCell createDescriptionCell(TableColumn col) {
        return new UsageDescriptionCell();
    }
    
    private TableRow createRow(TableView tableView) {
        // Each row gets its own handler bound to that row, so a click acts on whatever item the
        // row shows at that moment.
        final TableRow<TriggerInfo> row = new TableRow<>();
        row.setOnMouseClicked((MouseEvent event) -> {
            onRowMouseClicked(row, event);
        });

        return row;
    }
    
    private static void postOpenPage(final TriggerInfo triggerInfo, ActionEvent event) {
        // Only the description goes into the Notice2; postOpenButton differs by also passing the
        // location.
        final Notice2 notice = new Notice2(triggerInfo.getDescription());
        EventBus2.getInstance().post(notice);
    }

    private static void postOpenButton(final TriggerInfo triggerInfo, ActionEvent event) {
        final Notice2 notice = new Notice2(triggerInfo.getDescription(), triggerInfo.getLocation());
        EventBus2.getInstance().post(notice);
    }

    private void onRowMouseClicked(TableRow row, MouseEvent event) {
        // Only secondary-button clicks react. A click on an empty row has a null item and returns
        // before any menu is built.
        if (event.getButton().equals(MouseButton.SECONDARY)) {
            TriggerInfo item = (TriggerInfo)row.getItem();
            if (item == null) return;

            final ContextMenu listContextMenu = new ContextMenu();
            listContextMenu.getStyleClass().add("GenericContextMenu");
            // The menu takes the same theme style as the table.
            listContextMenu.setStyle(ThemeManager.getInstance().getStyle());
        
            // "Open Page"
            
            if (item.getScope() == 1) {
                MenuItem openPageItem = new MenuItem();
                openPageItem.setText(Messages.getString("Values.label_open_page"));
                openPageItem.setOnAction(new EventHandler<ActionEvent>() {
                    public void handle(ActionEvent e) {
                        // The item is captured when the menu is built, so the action uses the
                        // row's item at click time.
                        postOpenPage(item, e);
                    }
                });
                listContextMenu.getItems().add(openPageItem);
            }
            
            // "Open Button"
            
            if (item.getScope() == 1) {
                MenuItem openButtonItem = new MenuItem();
                openButtonItem.setText(Messages.getString("Values.label_open_button"));
                openButtonItem.setOnAction(new EventHandler<ActionEvent>() {
                    public void handle(ActionEvent e) {
                        postOpenButton(item, e);
                    }
                });
                listContextMenu.getItems().add(openButtonItem);
            }
            
            // Once the listContextMenu is created, you can display it
            
            listContextMenu.show(row, MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
        }
    }
    
}
