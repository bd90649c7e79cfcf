/*
 * Displays, in an undecorated window, every place a StateEntry is used. The constructor builds a
 * title bar and a spinner, centres the window on the main stage and then schedules the lookup.
 * After 100 ms it collects TriggerInfo references from the clipboard, profile and flow sources,
 * and on the FX thread swaps the spinner for a five-column table whose cells read their row's
 * TriggerInfo. Right-clicking a scope-1 row offers menu items that post Notice2 events. Escape
 * hides the window.
 */
package app.ui.popups;

import app.core.pages.ClipboardManager;
import app.core.model3.Notice2;
import app.core.model3.TriggerInfo;
import app.core.theme.ThemeManager;
import app.events2.EventBus2;
import app.events2.Notification;
import app.events2.WindowUtil;
import app.frames.BaseFrame;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.flows.FlowManager;
import app.events.ProfileManager;
import app.state.model.StateEntry;

import java.awt.MouseInfo;
import java.awt.Point;
import java.util.ArrayList;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.StageStyle;

public final class UsageWindow extends BaseFrame {
	/**
	 * These sizes drive the scene, the window centring, the spinner width and the fixed table
	 * size, so changing them moves all four together.
	 */
	private double width = 1150, height = 700;
	
	private BorderPane content = null;
	private StateEntry usage = null;
	
	public UsageWindow(StateEntry usage) {
		this.usage = usage;
		
		this.initStyle(StageStyle.UNDECORATED);
		
		StackPane stack = new StackPane();
		Notification.applyBaseStyles(stack, this);
		stack.getStylesheets().add("frames.css");
		stack.getStyleClass().add("baseStage");
				
		content = new BorderPane();
		BorderPane header = Notification.createTitleBar(this, Messages.getString("Values.title_show_usage_prefix") + usage.getPrettyName());
		attachTitleBar(header);
		
		content.setTop(header);
		
		BorderPane actualContent = content;
		String searchMessageLabel = Messages.getString("Values.label_searching_usages");
		UsageWindow self = this;
		
		VBox searching = new VBox();
		StackPane spinnerPane = new StackPane();
		spinnerPane.setPrefWidth(self.width);
		ProgressIndicator spinner = new ProgressIndicator();
		spinnerPane.getChildren().add(spinner);
		searching.getChildren().add(spinnerPane);
		VBox.setMargin(spinnerPane, new Insets(40.0,0,0,0));
		Label label = new Label(searchMessageLabel);
		label.setStyle("-fx-text-fill: #ffffff");
		label.setAlignment(Pos.CENTER);
		label.setPrefWidth(self.width);
		searching.getChildren().add(label);
		VBox.setMargin(label, new Insets(10.0,0,0,0));
		// The spinner and the searching label occupy the centre only until the delayed lookup
		// replaces it with the table.
		actualContent.setCenter(searching);
		
		stack.getChildren().add(content);
		
		Scene scene = new Scene(stack, width, height);
		scene.setFill(Color.valueOf("#1e1e1e"));
		setScene(scene);
		
		// Consuming Escape after hide() keeps the key press from reaching other handlers.
		scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(javafx.scene.input.KeyEvent event) {
				switch(event.getCode()) {
				case ESCAPE :
					hide();
					event.consume();
					break;
				default:
					break;
				}
			}
		});
		
		// The window is placed using the same width and height the scene uses, so it lands centred
		// over the main stage.
		Point location = WindowUtil.centerOn(MainStage.instance, width, height);
		this.setX(location.x);
		this.setY(location.y);
		
		// Results are appended in the order clipboard, profile, flow. The list returned by
		// ClipboardManager is extended in place. Table building is wrapped in Platform.runLater,
		// so the scene is changed on the FX application thread whatever thread runs the delayed
		// callback.
		WindowUtil.runDelayed(100, () -> {
			// Collect references to the value from all sources
			ArrayList<TriggerInfo> references = ClipboardManager.getInstance().findUsages(usage);
			references.addAll(ProfileManager.getInstance().findUsages(usage));
			references.addAll(FlowManager.listEntries(usage));
			javafx.application.Platform.runLater(() -> {
				BorderPane actualContent2 = content;
				ArrayList<TriggerInfo> result = references;
				UsageWindow self2 = this;
				
				@SuppressWarnings("unchecked")
				TableView<TriggerInfo> table = new TableView<>();
				// No column sets a value factory, so each cell class reads its own field from the
				// row item. The minimum widths add up to 1050 (100+300+100+150+400), which fits
				// inside the 1144-pixel table.
				TableColumn<TriggerInfo, String> column = new TableColumn<>("Usage");
				column.setCellFactory(cellFactory -> new UsageCell());
				column.setMinWidth(100);
				table.getColumns().add(column);
				
				column = new TableColumn<>("Origin");
				column.setCellFactory(cellFactory -> new OriginCell());
				column.setMinWidth(300);
				table.getColumns().add(column);
				
				column = new TableColumn<>("Location");
				column.setCellFactory(cellFactory -> new LocationCell());
				column.setMinWidth(100);
				table.getColumns().add(column);
				
				column = new TableColumn<>("Entity");
				column.setCellFactory(cellFactory -> new EntityCell());
				column.setMinWidth(150);
				table.getColumns().add(column);
				
				column = new TableColumn<>("Description");
				column.setCellFactory(cellFactory -> new DescriptionCell());
				column.setMinWidth(400);
				table.getColumns().add(column);
							
				
				table.setPlaceholder(new Label("No References to the Value are found..."));
				table.getStyleClass().add("GenericTableView");
				table.setStyle(ThemeManager.getInstance().getStyle());
				
				// Each row gets a click handler. A secondary click on a row holding a trigger
				// builds a themed context menu, and items are added to it only when the trigger's
				// scope is 1.
				table.setRowFactory(tv -> {
					TableRow<TriggerInfo> row = new TableRow<>();
					row.setOnMouseClicked(event -> {
						if (event.getButton() == MouseButton.SECONDARY) {
							TriggerInfo trigger = (TriggerInfo)row.getItem();
							ContextMenu menu = null;
							if (trigger == null) {
								menu = null;
							} else {
								menu = new ContextMenu();
								menu.getStyleClass().add("GenericContextMenu");
								menu.setStyle(ThemeManager.getInstance().getStyle());
								if (trigger.getScope() == 1) {
									MenuItem action = new MenuItem();
									action.setText(Messages.getString("Values.label_open_page"));
									action.setOnAction(e -> {
										// The page item posts a Notice2 with only the description;
										// the button item below also passes the trigger's
										// location.
										EventBus2.getInstance().post(new Notice2(trigger.getDescription()));
									});
									menu.getItems().add(action);
									
									action = new MenuItem();
									action.setText(Messages.getString("Values.label_open_button"));
									action.setOnAction(e -> {
										EventBus2.getInstance().post(new Notice2(trigger.getDescription(), trigger.getLocation()));
									});
									menu.getItems().add(action);
								}
							}
							if (menu != null) {
								// The menu is placed at the pointer's screen coordinates, read
								// from AWT MouseInfo, rather than at coordinates taken from the
								// JavaFX event.
								menu.show(row, MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
							}
						}
					});
					return row ;
				});
				// Setting pref, min and max to the same value pins the table size. With the
				// defaults, 1150-6 gives 1144 wide and 700-42 gives 658 high, leaving room for the
				// title bar and border.
				table.setPrefWidth(self2.width - 6);
				table.setMaxWidth(self2.width - 6);
				table.setMinWidth(self2.width - 6);
				table.setPrefHeight(self2.height - 42);
				table.setMaxHeight(self2.height - 42);
				table.setMinHeight(self2.height - 42);
				// When no references are found, the table shows its placeholder label instead.
				table.getItems().addAll(result);
				
				VBox wrapper = new VBox();
				wrapper.getChildren().add(table);
				
				actualContent2.setCenter(wrapper);
			});
		});
	}
}
