/*
 * Shows an undecorated window with a search box, expand and collapse buttons, and a tree of values
 * supplied by ProfileManager. Each change of the search text is lowercased and rebuilds the tree
 * through showValues, which puts a new root item on the same TreeView. Clicks, focus changes and
 * the two buttons go to separate handler classes that receive this stage, and the listener sits in
 * a package-visible field.
 */
package app.ui.selector;

import app.events2.Notification;
import app.frames.Messages;
import app.events.EventNode;
import app.events.ProfileManager;
import app.values.ui.StateRegistry;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;
import javafx.geometry.Insets;

public final class ValueSelector extends Stage
{
	private TreeItem<EventNode> rootItem;
	
	protected TreeView<EventNode> treeView;
	
	/**
	 * These defaults are replaced by the constructor arguments.
	 */
	private int width = 300;
	
	private int height = 300;
	
	SelectorListener listener;
	
	private String lightColor = "#444444";
	
	private String darkColor = "#2a2a2a";
	
	public ValueSelector(int width, int height, String lightColor, String darkColor, boolean multi, SelectorListener listener)
	{
		this.width = width;
		this.height = height;
		this.listener = listener;
		this.lightColor = lightColor;
		this.darkColor = darkColor;
		// With no decoration the stage has no title bar, and the 36 px top bar holds the controls
		// instead.
		initStyle(StageStyle.UNDECORATED);
		
		StackPane pane = new StackPane();
		
		Notification.applyBaseStyles(pane, this);
		
		BorderPane contents = new BorderPane();
		
		HBox top = new HBox();
		Notification.setNodeHeight(top, 36);
		
		top.setStyle("-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;"
				+ "-fx-background-insets: 0, 1, 2;"
				+ "-fx-background-color: " + lightColor + ";"
				+ "-fx-border-color: " + darkColor + ";"
				+ "-fx-border-width: 0px 0px 1px 0px;"
				+ "-fx-border-style: hidden hidden solid hidden;");
		
		TextField search = new TextField();
		// Leaves room for the two 24 px buttons and the 20 px left and right margins: a 300 px
		// window gives a 212 px field.
		Notification.setControlSize(search, width - 24 - 24 - 40, 26);
		// The prompt shows the value count from StateRegistry, read once when the window is built.
		search.setPromptText(Messages.format("ValueSelector.search_placeholder_label", StateRegistry.getInstance().getValueCount() + ""));
		search.setStyle("-fx-text-fill: #ffffff;"
				+ "-fx-background-color: "+darkColor+";"
				+ "-fx-background-image:url('resources/bckup_view.png');"
				+ "  -fx-background-repeat: no-repeat;"
				+ "  -fx-background-position: 5 5;"
				+ "-fx-background-radius: 10;"
				+ "-fx-padding: 0 10 0 30;"
				+ "-fx-prompt-text-fill: derive(-fx-control-inner-background, -30%);");
		// ProfileManager receives the lowercased text as the filter on every keystroke.
		search.textProperty().addListener((obs, oldValue, newValue) -> {
		    showValues(newValue.toLowerCase());
		});
			
		HBox.setMargin(search, new Insets(5, 20, 0, 20));
		top.getChildren().add(search);
		
		//ADD expand / collapse buttons
		Button expand = new Button();
		Button collapse = new Button();
		
		expand.setStyle("-fx-pref-height: 30px; -fx-border: none;"
				+ "-fx-border-width: 0;"
				+ "-fx-pref-width: 24px;"
				+ "-fx-pref-height: "+34+"px;"
				+ "-fx-background-radius: 0;"
				+ "-fx-background-color: "+ lightColor +";"
				+ "-fx-background-size: 16px 16px;"
				+ "-fx-background-repeat: no-repeat;"
				+ "-fx-background-position: center;"
				+ "-fx-background-image: url('resources/icon_expand.png');");
		
		Tooltip tt1 = new Tooltip(Messages.get("Tooltip.expand_categories"));
		tt1.setShowDelay(Duration.millis(1));
		tt1.setStyle("-fx-font-size: 12px;");
		expand.setTooltip(tt1);
		
		expand.setOnAction(new ExpandHandler(this));
		
		top.getChildren().add(expand);
		HBox.setMargin( expand, new Insets(0, 5, 0, 0));
		
		collapse.setStyle("-fx-pref-height: 30px; -fx-border: none;"
				+ "-fx-border-width: 0;"
				+ "-fx-pref-width: 24px;"
				+ "-fx-pref-height: "+34+"px;"
				+ "-fx-background-radius: 0;"
				+ "-fx-background-color: "+ lightColor +";"
				+ "-fx-background-size: 16px 16px;"
				+ "-fx-background-repeat: no-repeat;"
				+ "-fx-background-position: center;"
				+ "-fx-background-image: url('resources/icon_collapse.png');");
		
		Tooltip tt2 = new Tooltip(Messages.get("Tooltip.collapse_categories"));
		tt2.setShowDelay(Duration.millis(1));
		tt2.setStyle("-fx-font-size: 12px;");
		collapse.setTooltip(tt2);
		
		collapse.setOnAction(new CollapseHandler(this));
		
		HBox.setMargin( collapse, new Insets(0, 10, 0, 0));
		top.getChildren().add(collapse);

		contents.setTop(top);

		VBox tree = new VBox();
		// The tree area gets the height left below the 36 px top bar, e.g. 264 of 300.
		Notification.setPaneSize(tree, width, height-36);
		
		// Builds the first, unfiltered tree; showValues creates treeView on this first call, so
		// the null check below does not create it again.
		showValues("");
		if(treeView == null)
		{
			treeView = new TreeView<>(rootItem);
		}
		// The root item is an empty container, so hiding it shows the value entries as top-level
		// rows.
		treeView.setShowRoot(false);
		// A large preferred height lets the tree fill whatever space the VBox gives it.
		treeView.setPrefHeight(5000);
		
		treeView.setCellFactory(param -> new ValueCell());
		
		treeView.setOnMouseClicked(new TreeClickHandler(this));
		
		tree.getChildren().add(treeView);
		
		contents.setCenter(tree);
		
		pane.getChildren().add(contents);
		
		Scene scene = new Scene(pane, width, height);
		scene.setFill(Color.valueOf("#2a2a2a"));
		setScene(scene);
		
		focusedProperty().addListener(new FocusHandler(this));
	}
	
	/**
	 * Set the expanded state of all children of the node recursively
	 */
	final void setExpandedRecursive(TreeItem<?> node, boolean expanded)
	{
		for(TreeItem<?> n : node.getChildren())
        {
			setExpandedRecursive(n, expanded);
            n.setExpanded(expanded);
        }
	}
	
	private void showValues(String filter) 
	{
		System.err.println("Show Values list: "+filter);
		
		// Children of the old root are cleared before a fresh root replaces it.
		if(rootItem != null) { rootItem.getChildren().clear(); }
		rootItem = new TreeItem<>();
		
		if(treeView == null)
		{
			treeView = new TreeView<>(rootItem);
		}
		treeView.getStyleClass().add("ColorizedTreeView");
		treeView.setStyle("lightColor: "+lightColor+"; darkColor: "+darkColor+";");
		
		if(treeView != null)
		{
			// Fills the new root from ProfileManager for the given filter and then installs it, so
			// the view shows only the rebuilt items.
			rootItem.getChildren().addAll(ProfileManager.getInstance().getTreeItems(filter));
			treeView.setRoot(rootItem);
		}
	}
}
