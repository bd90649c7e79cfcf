/*
 * Shows an undecorated window for picking a flow. A 36-pixel header holds a search field plus
 * expand and collapse buttons, and the area below it holds a TreeView of flows with the root
 * hidden. Each edit to the search field lowercases the text and passes it to showValues, which
 * rebuilds the root from FlowManager.listTreeItems. Cells are drawn by FlowCell. Mouse clicks,
 * focus changes and the two buttons are handed to helper handlers that receive this window.
 */
package app.core.tree.view;

import app.core.tree.FlowNode;
import app.events2.Notification;
import app.flows.FlowManager;
import app.frames.Messages;

import java.util.Iterator;

import javafx.application.Platform;
import javafx.geometry.Insets;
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

public final class FlowSelectorWindow extends Stage {
  protected TreeView<FlowNode> treeView;
  private TreeItem<FlowNode> rootItem;
  private int width = 300;
  private int height = 300;
  FlowSelectorListener listener;
  /**
   * Defaults that the constructor replaces; both feed the header, search field and tree view
   * styles.
   */
  private String lightColor = "#444444";
  private String darkColor = "#2a2a2a";

  public FlowSelectorWindow(int width, int height, String lightColor, String darkColor, boolean canFilterGlobal, FlowSelectorListener listener) {
    this.width = width;
    this.height = height;
    this.listener = listener;
    this.lightColor = lightColor;
    this.darkColor = darkColor;
    
    initStyle(StageStyle.UNDECORATED);
    
    StackPane stack = new StackPane();
    Notification.applyBaseStyles(stack, this);

    BorderPane borderPane = new BorderPane();

    HBox hbox = new HBox();
    Notification.setPaneHeight(hbox, 36);

    hbox.setStyle(
        "-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;" + 
        "-fx-background-insets: 0, 1, 2;" + 
        "-fx-background-color: " + lightColor + ";" + 
        
        "-fx-border-color: " + darkColor + ";" + 
        "-fx-border-width: 0px 0px 1px 0px;" +
        
        "-fx-border-style: hidden hidden solid hidden;");

    TextField field = new TextField();
    // Leaves room for the two 24-pixel buttons and the margins: a 300-pixel window gives a
    // 212-pixel field.
    Notification.setControlSize(field, width - 24 - 24 - 40, 26);

    // The prompt shows the entry count FlowManager reports at construction; it is not refreshed
    // afterwards.
    field.setPromptText(Messages.get("FlowSelector.search_placeholder_label", new StringBuilder(String.valueOf(FlowManager.getInstance().countEntries())).toString()));
    field.setStyle("-fx-text-fill: #ffffff;" + 
        "-fx-background-color: " + darkColor + ";" + 
        
        "-fx-background-image:url('resources/bckup_view.png');  -fx-background-repeat: no-repeat;  -fx-background-position: 5 5;" + 
        "-fx-background-radius: 10;" + "-fx-padding: 0 10 0 30;" + 
        "-fx-prompt-text-fill: derive(-fx-control-inner-background, -30%);");
   
    // Lowercased so the filter always compares in one case, whatever the user types.
    field.textProperty().addListener((o, old, val) ->showValues(val.toLowerCase()));
    HBox.setMargin(field, new Insets(5.0D, 20.0D, 0.0D, 20.0D));

    hbox.getChildren().add(field);

    Button btnExpand = new Button();
    btnExpand.setStyle("-fx-pref-height: 30px; -fx-border: none;" + 
        "-fx-border-width: 0;" + 
        "-fx-pref-width: 24px;" + 
        "-fx-pref-height: " + 34 + "px;" + 
        "-fx-background-radius: 0;" + 
        "-fx-background-color: " + lightColor + ";" + 
        
        "-fx-background-size: 16px 16px;" + 
        "-fx-background-repeat: no-repeat;" + 
        "-fx-background-position: center;" + 
        "-fx-background-image: url('resources/icon_expand.png');");
    
    btnExpand.setTooltip(new Tooltip(Messages.get("Tooltip.expand_categories")));
    btnExpand.setOnAction(new ExpandAction(this));
    
    hbox.getChildren().add(btnExpand);
    HBox.setMargin(btnExpand, new Insets(0.0D, 5.0D, 0.0D, 0.0D));

    Button btnCollapse = new Button();

    btnCollapse.setStyle("-fx-pref-height: 30px; -fx-border: none;" + 
        "-fx-border-width: 0;" + 
        "-fx-pref-width: 24px;" + 
        "-fx-pref-height: " + 34 + "px;" + 
        "-fx-background-radius: 0;" + 
        "-fx-background-color: " + lightColor + ";" + 
        
        "-fx-background-size: 16px 16px;" + 
        "-fx-background-repeat: no-repeat;" + 
        "-fx-background-position: center;" + 
        "-fx-background-image: url('resources/icon_collapse.png');");
    
    btnCollapse.setTooltip(new Tooltip(Messages.get("Tooltip.collapse_categories")));
    
    btnCollapse.setOnAction(new CollapseAction(this));
    HBox.setMargin(btnCollapse, new Insets(0.0D, 10.0D, 0.0D, 0.0D));
    
    hbox.getChildren().add(btnCollapse);

    borderPane.setTop(hbox);

    VBox vBox = new VBox();

    // Subtracts the header height so that the header and tree together fill the scene height.
    Notification.setPaneSize(vBox, this.width, this.height - 36);

    // Runs before the null check below, so the tree view is created inside showValues and that
    // check finds it already set.
    showValues("");

    if(this.treeView == null) {
        this.treeView = new TreeView<>(this.rootItem);
    }
    
    this.treeView.setShowRoot(false);
    // A large preferred height lets the tree stretch to the VBox's full height.
    this.treeView.setPrefHeight(5000.0D);

    this.treeView.setCellFactory(view -> new FlowCell());
    this.treeView.setOnMouseClicked(new ClickHandler(this));
    
    vBox.getChildren().add(this.treeView);
    borderPane.setCenter(vBox);
    stack.getChildren().add(borderPane);

    Scene scene = new Scene(stack, width, height);
    scene.setFill(Color.valueOf("#2a2a2a"));
    
    setScene(scene);
    focusedProperty().addListener(new FocusHandler(this));
  }

  /**
   * Defers the hide to a later run on the JavaFX application thread, so it happens after the
   * current event handling finishes.
   */
  protected final void hideLater() {
    Platform.runLater(() -> hide());
  }

  /**
   * Recurses into every descendant, setting children before their parent; the item passed in is
   * itself left unchanged, which suits the hidden root.
   */
  final void setExpandedRecursive(TreeItem<?> item, boolean b)
  {
    for (Iterator iterator = item.getChildren().iterator(); iterator.hasNext();) { Object o = iterator.next();
      TreeItem<?> i = (TreeItem<?>)o;
      setExpandedRecursive(i, b);i.setExpanded(b);
    } 
  }
  
  /**
   * Clears the old root's children, then always builds a fresh root and fills it with
   * FlowManager's items for str, replacing the tree view's root.
   */
  private void showValues(String str) {
    System.err.println("Show Values list: " + str);
    if(this.rootItem != null) {
        this.rootItem.getChildren().clear();
    }
    
    this.rootItem = new TreeItem();
    
    if(this.treeView == null) {
        this.treeView = new TreeView<>(this.rootItem);
    }
    
    this.treeView.getStyleClass().add("ColorizedTreeView");
    
    // Defines lightColor and darkColor as looked-up color variables on the tree view for its
    // styles.
    this.treeView.setStyle("lightColor: " + this.lightColor + "; darkColor: " + this.darkColor + ";");
    
    if (this.treeView != null) {
      this.rootItem.getChildren().addAll(FlowManager.getInstance().listTreeItems(str));
      this.treeView.setRoot(this.rootItem);
    } 
  }
}
