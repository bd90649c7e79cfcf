/*
 * Offers a popup for picking a state value from a filterable tree. Each keystroke in the search
 * field lowercases the text and calls refreshTree, which discards the old root, fills a new one
 * from StateRegistry using the filter and showAll, and sets it on the tree. The tree is created
 * lazily on the first refreshTree call, so the constructor must run refreshTree before configuring
 * it. Double-clicking a node that carries a state passes it to the listener and hides the stage
 * through dismiss. The expand and collapse buttons walk the whole tree recursively.
 */
package app.ui.popups;

import app.events2.Notification;
import app.frames.Messages;
import app.values.ui.StateRegistry;
import app.state.model.StateNode;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

/**
 * Undecorated popup with a searchable tree of state values; a double click on a value hands it to
 * the listener and hides the popup.
 */
public final class ValueSelector extends Stage {
	/**
	 * Replaced with a fresh TreeItem on every refresh; the tree's root is then pointed at the new
	 * one.
	 */
	private TreeItem<StateNode> rootItem;
	/**
	 * Created inside refreshTree, which is why the button handlers check it for null.
	 */
	protected TreeView<StateNode> tree;
	private int width = 300, height = 300;
	/**
	 * May be null; a selection is still dismissed without notifying anyone.
	 */
	SelectorListener listener;
	private String accentColor = "#444444";
	private String backgroundColor = "#2a2a2a";
	/**
	 * Passed unchanged to StateRegistry when the tree items are built.
	 */
	private boolean showAll = false;


	
	public ValueSelector(int width, int height, String accentColor, String backgroundColor, boolean showAll, SelectorListener listener) {
		this.width = width;
		this.height = height;
		this.listener = listener;
		this.accentColor = accentColor;
		this.backgroundColor = backgroundColor;
		this.showAll = showAll;
		
		this.initStyle(StageStyle.UNDECORATED);
		
		StackPane stack = new StackPane();
		Notification.applyBaseStyles(stack, this);
		
		BorderPane content = new BorderPane();
		
		HBox header = new HBox();
		
		Notification.setPaneHeight(header, 36);
		header.setStyle("-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;"+
				"-fx-background-insets: 0, 1, 2;"+
				"-fx-background-color: " + accentColor + "" +
				";-fx-border-color: " + backgroundColor + ";"+
				"-fx-border-width: 0px 0px 1px 0px;"+
				"-fx-border-style: hidden hidden solid hidden;");

		TextField search2TxtField = new TextField();
		// The field width is the popup width minus 88, covering the two 24-pixel buttons and the
		// field's own 20-pixel left and right margins. For example, a width of 300 gives 212.
		Notification.setControlSize(search2TxtField, this.width - 24 - 24 - 40, 26);
		// The prompt includes the total number of values in the registry.
		search2TxtField.setPromptText(Messages.getFormatted("ValueSelector.search_placeholder_label", String.valueOf(StateRegistry.getInstance().getValueCount())));
		search2TxtField.setStyle("-fx-text-fill: #ffffff;"
				+ "-fx-background-color: " + backgroundColor + ";"
				+ "-fx-background-image:url('resources/bckup_view.png');  -fx-background-repeat: no-repeat;  -fx-background-position: 5 5;"
				+ "-fx-background-radius: 10;"
				+ "-fx-padding: 0 10 0 30;" + "-fx-prompt-text-fill: derive(-fx-control-inner-background, -30%);");
		// Every text change rebuilds the whole tree; matching on the lowercased filter is left to
		// StateRegistry.
		search2TxtField.textProperty().addListener((observable, oldValue, newValue) -> {
            refreshTree(newValue.toLowerCase());
        });
		HBox.setMargin(search2TxtField, new Insets(5, 20, 0, 20));
		header.getChildren().add(search2TxtField);
		
		Button expand2Btn = new Button();
		expand2Btn.setStyle("-fx-pref-height: 30px; -fx-border: none;" + "-fx-border-width: 0;" + "-fx-pref-width: " + 24 + "px;" + "-fx-pref-height: " + 34 + "px;" + "-fx-background-radius: 0;" + 
				"-fx-background-color: " + accentColor + ";" + "-fx-background-size: 16px 16px;" + "-fx-background-repeat: no-repeat;" + "-fx-background-position: center;" + "-fx-background-image: url('resources/icon_expand.png');");
		Tooltip tooltip = new Tooltip(Messages.getString("Tooltip.expand_categories"));
		tooltip.setShowDelay(Duration.millis(1.0));
		tooltip.setStyle("-fx-font-size: 12px;");
		expand2Btn.setTooltip(tooltip);
		expand2Btn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				// Expands every node below the root; the root itself is hidden, so its own state
				// does not matter.
				if (tree != null) setAllExpanded(tree.getRoot(), true);
			}
		});
		header.getChildren().add(expand2Btn);
		HBox.setMargin(expand2Btn, new Insets(0, 5, 0, 0));
		
		Button collapse2Btn = new Button();
		collapse2Btn.setStyle("-fx-pref-height: 30px; -fx-border: none;" + "-fx-border-width: 0;" + "-fx-pref-width: " + 24 + "px;" + "-fx-pref-height: " + 34 + "px;" + "-fx-background-radius: 0;" + 
				"-fx-background-color: " + accentColor + ";" + "-fx-background-size: 16px 16px;" + "-fx-background-repeat: no-repeat;" + "-fx-background-position: center;" + "-fx-background-image: url('resources/icon_collapse.png');");
		tooltip = new Tooltip(Messages.getString("Tooltip.collapse_categories"));
		tooltip.setShowDelay(Duration.millis(1.0));
		tooltip.setStyle("-fx-font-size: 12px;");
		collapse2Btn.setTooltip(tooltip);
		collapse2Btn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				if (tree != null) setAllExpanded(tree.getRoot(), false);
			}
		});
		HBox.setMargin(collapse2Btn, new Insets(0, 10, 0, 0));
		header.getChildren().add(collapse2Btn);
		
		content.setTop(header);
		
		VBox main = new VBox();
		// The tree area gets the full height minus the 36-pixel header.
		Notification.setPaneSize(main, this.width, this.height - 36);

		//Tree view
		refreshTree("");
		
		if (tree == null) {
			tree = new TreeView<StateNode>(rootItem);
		}
		// With the root hidden, its children appear as top-level entries. The large preferred
		// height lets the tree grow to fill the VBox.
		tree.setShowRoot(false);
		tree.setPrefHeight(5000);
		tree.setCellFactory(param -> new StateTreeCell());
		// A single click only selects. Double-clicks on folder nodes, or on nodes without a state,
		// are ignored and leave the popup open.
		tree.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (event.getClickCount() > 1) {
					TreeItem<StateNode> picked = tree.getSelectionModel().getSelectedItem();
					if (picked != null && picked.getValue() != null && picked.getValue().getState() != null) {
						if (listener != null) {
							listener.onSelected(picked.getValue());
						}
						dismiss();
					}
				}
			}
		});
		
		main.getChildren().add(tree);
		
		content.setCenter(main);
		stack.getChildren().add(content);
		
		Scene scene = new Scene(stack, width, height);
		scene.setFill(Color.valueOf("#2a2a2a"));
		setScene(scene);
		
		focusedProperty().addListener(new ChangeListener<Boolean>() {
			public void changed(
				ObservableValue<? extends Boolean> arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
				}
			});

		onHiddenProperty().addListener(observable -> System.err.println("Stage hidden event: " + observable.toString()));
	}
	
	/**
	 * Hiding is deferred with runLater, so the stage closes after the current mouse handler,
	 * including the listener call, has finished.
	 */
	protected final void dismiss() {
		javafx.application.Platform.runLater(() -> this.hide());
	}
	
	/**
	 * Works depth-first, children before parents, and changes only the descendants of the item
	 * passed in, never the item itself.
	 */
	final void setAllExpanded(TreeItem<?> item, boolean expanded) {
		for (TreeItem<?> child : item.getChildren()) {
			setAllExpanded(child, expanded);
			child.setExpanded(expanded);
		}
	}

	/**
	 * Discards the previous result set and builds a new root from the registry. On the first call
	 * it also creates the tree, which the constructor relies on.
	 */
	private void refreshTree(String filter) { 
		System.err.println("Show Values list: " + filter);
		
		// Build Tree View
		if (rootItem != null) rootItem.getChildren().clear();
		rootItem = new TreeItem<StateNode>();
		
		if (tree == null) tree = new TreeView<StateNode>(rootItem);
		tree.getStyleClass().add("ColorizedTreeView");
		tree.setStyle("lightColor: " + accentColor + "; darkColor: " + backgroundColor + ";");
		// Rebuild Tree
		if (tree != null) {
			// StateRegistry supplies the already-filtered TreeItems; this method only attaches
			// them under the new root.
			rootItem.getChildren().addAll(StateRegistry.getInstance().getValueTreeItems(filter, showAll));
			tree.setRoot(rootItem);
		}
	}
}
