/*
 * Builds a side panel pinned at 270 pixels wide with two unclosable tabs, one listing premade
 * button controls and one listing sliders, each as a tree filled from the control registry.
 * Dragging a row that has an action puts "pmc-" plus its id as plain text on the dragboard. The
 * constructor builds both tab contents once, and onShow rebuilds them through refreshTabs after
 * reloading the registry. An unlicensed copy is locked at construction, and dispose clears the
 * children before the base class disposes.
 */
package app.solranex;

import app.core.connection.LicenseManager;
import app.core.premade.ActionItem;
import app.core.premade.ControlCategory;
import app.core.premade.ControlRegistry;
import app.core.log.Logger;
import app.core.theme.ThemeManager;
import app.events2.Notification;
import app.frames.Messages;
import app.mainwindow.BasePanel;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

public final class SolraNexPanel extends BasePanel {
    private TabPane tabPane;
    /**
     * Kept as fields so refreshTabs can swap in freshly built content later.
     */
    private Tab     buttonsTab, slidersTab;

    public SolraNexPanel() {
	final VBox box = new VBox();
	box.prefHeightProperty().bind(heightProperty());
	box.getStyleClass().add("panel");
	box.setStyle(ThemeManager.getInstance().getStyle());
	// Setting preferred, minimum and maximum to the same value fixes the width at 270.
	setPrefWidth(270); setMaxWidth(270); setMinWidth(270);
	getStyleClass().add( "generalTabBackground");
	setStyle(ThemeManager.getInstance().getStyle());
		
	tabPane = new TabPane();
	tabPane.getStyleClass().add("SolraNexControlsTabPane");
	tabPane.setStyle(ThemeManager.getInstance().getStyle());
	
	buttonsTab = new Tab(Messages.get("SolraNex.lbl_category_buttons"));
	buttonsTab.setClosable(false);
	buttonsTab.setOnSelectionChanged(new EventHandler<Event>() { @Override public void handle(Event arg0) { checkTabs(); } });
	tabPane.getTabs().add(buttonsTab);
	buttonsTab.setContent(buildButtonsPane());

	slidersTab = new Tab(Messages.get("SolraNex.lbl_category_sliders"));
	slidersTab.setClosable(false);
	slidersTab.setOnSelectionChanged(new EventHandler<Event>() { @Override public void handle(Event arg0) { checkTabs(); } });
	tabPane.getTabs().add(slidersTab);
	slidersTab.setContent(buildSlidersPane());
	
	box.getChildren().add(tabPane);
	getChildren().add(box);
	VBox.setVgrow(box, Priority.SOMETIMES);
	
	// Insets run top, right, bottom, left, so only the left side has no padding.
	setPadding(new Insets(16, 16, 16, 0));

	// The panel locks only when unlicensed and not locked yet. A licensed copy stays usable.
	if ((LicenseManager.getInstance().isLicensed() == false) && (lockOverlay == null)) {
	    setLocked(true);
	}
    }

    /**
     * Each call builds new nodes: an explanatory label above a tree of slider controls. The result
     * is returned to the caller for use as tab content.
     */
    private VBox buildSlidersPane() {
	final VBox     box = new VBox(10); box.setPadding(new Insets(10, 0, 6, 0));
	final Label    lbl = new Label(Messages.get("SolraNex.lbl_explain_sliders"));
	lbl.setStyle("-fx-text-fill: white; -fx-font-size:12px; -fx-min-height: 56px;"); lbl.setWrapText(true);
	lbl.setPadding(new Insets(0, 10, 0, 10));
	box.getChildren().add(lbl);
	VBox.setVgrow(lbl, Priority.ALWAYS);
	VBox.setMargin(lbl, new Insets(0, 0, 0, 0));
		
	// The root holds an empty ActionItem and is hidden by setShowRoot(false), so only its children
	// appear as rows.
	final TreeItem<ActionItem> root = new TreeItem<>(new ActionItem());
	root.setExpanded(true); root.getChildren().addAll(ControlRegistry.getInstance().getControls(ControlCategory.SLIDERS, ""));
	if (root.getChildren().size() <= 0) {
	    // No premade control registered -- message to user
	    final ActionItem c1 = new ActionItem(); c1.setText(Messages.get("SolraNex.lbl_no_premade_controls_available"));
	    root.getChildren().add(new TreeItem<ActionItem>(c1));
	}
	final TreeView<ActionItem> treeView = new TreeView<>(root);
	treeView.getStyleClass().add("ActionCategoryList");
	treeView.setStyle(ThemeManager.getInstance().getStyle());
	treeView.setShowRoot(false);
	// NEVER keeps this tree at its preferred height, unlike the buttons tree, which may grow.
	VBox.setVgrow(treeView, Priority.NEVER);
	
	box.getChildren().add(treeView);
	
	treeView.setCellFactory(new Callback<TreeView<ActionItem>,TreeCell<ActionItem>>() { @Override public TreeCell<ActionItem> call(final TreeView<ActionItem> param) {
	    final TreeCell<ActionItem> c = new PremadeCell();
	    c.setOnDragDetected((final MouseEvent event) -> {
		// Empty cells and header rows start no drag, and the event is left unconsumed for them.
		if (c.isEmpty() || ((ActionItem)c.getItem()).isHeader()) { return; }
		// A row without an action consumes the event but starts no drag.
		if (((ActionItem)c.getItem()).getAction() != null) {
		    final Integer index = c.getIndex(); Logger.getInstance().logWarningUnfiltered("DragIssue", "(1) Index: "+index);
		    // MOVE is the only transfer mode offered, and a snapshot of the cell serves as the
		    // drag image.
		    final Dragboard db = c.startDragAndDrop(TransferMode.MOVE);
	    	    db.setDragView(c.snapshot(null, null));
		    final ClipboardContent content = new ClipboardContent();
		    // The payload is the prefix plus the item's id, so an id of 42 gives "pmc-42".
		    final String o = "pmc-"+((ActionItem)c.getItem()).getId();
		    content.put(DataFormat.PLAIN_TEXT, o);
		    db.setContent(content);
		}
		event.consume();
	    });
	    return c; }
	});
	
	
	// setCursor here is the panel's own method, so moving over the tree resets the panel's cursor
	// to the default.
	treeView.setOnMouseMoved(new EventHandler<MouseEvent>() { @Override public void handle(MouseEvent event) { setCursor(Cursor.DEFAULT); } });
		
	return box;
    }
    
    /**
     * Works like buildSlidersPane, but the tree sits in a StackPane under a fading overlay and
     * always ends with a blank row.
     */
    private VBox buildButtonsPane() {
	final VBox     box = new VBox(10); box.setPadding(new Insets(10, 0, 6, 0));
	final Label    lbl = new Label(Messages.get("SolraNex.lbl_explain_buttons"));
	lbl.setStyle("-fx-text-fill: white; -fx-font-size:12px; -fx-min-height: 56px;"); lbl.setWrapText(true);
	lbl.setPadding(new Insets(0, 10, 0, 10));
	box.getChildren().add(lbl);
	VBox.setVgrow(lbl, Priority.ALWAYS);
	VBox.setMargin(lbl, new Insets(0, 0, 0, 0));
		
	final StackPane glassPane = new StackPane();

	final TreeItem<ActionItem> root = new TreeItem<>(new ActionItem());
	root.setExpanded(true); ArrayList<TreeItem<ActionItem>> premadeItems = ControlRegistry.getInstance().getControls(ControlCategory.BUTTONS, "");
	// empty trailing row without a value
	premadeItems.add(new TreeItem<>());
	
	root.getChildren().addAll(premadeItems);
	if (root.getChildren().size() <= 0) {
	    // No premade control registered -- message to user
	    final ActionItem c1 = new ActionItem(); c1.setText(Messages.get("SolraNex.lbl_no_premade_controls_available"));
	    root.getChildren().add(new TreeItem<ActionItem>(c1));
	}
	final TreeView<ActionItem> treeView = new TreeView<>(root);
	treeView.getStyleClass().add("ActionCategoryList");
	treeView.setStyle(ThemeManager.getInstance().getStyle());
	treeView.setShowRoot(false);
	
	// A large preferred height makes the tree ask for all the vertical space the box can give, and
	// SOMETIMES lets it grow into that space.
	treeView.setPrefHeight(5000);
	VBox.setVgrow(treeView, Priority.SOMETIMES);
	
	glassPane.getChildren().add(treeView);
	
	treeView.setCellFactory(new Callback<TreeView<ActionItem>,TreeCell<ActionItem>>() { @Override public TreeCell<ActionItem> call(final TreeView<ActionItem> param) {
	    final TreeCell<ActionItem> c = new EmptyAwarePremadeCell();
	    c.setOnDragDetected((final MouseEvent event) -> {
		// The blank trailing row has a TreeItem but no value, so its cell may be non-empty with a
		// null item; the extra null check keeps the cast and isHeader call off that row.
		if (c.isEmpty() || (c.getItem() == null) || ((ActionItem)c.getItem()).isHeader()) { return; }
		if (((ActionItem)c.getItem()).getAction() != null) {
		    final Integer index = c.getIndex(); Logger.getInstance().logWarningUnfiltered("DragIssue", "(1) Index: "+index);
		    final Dragboard db = c.startDragAndDrop(TransferMode.MOVE);
	    	    db.setDragView(c.snapshot(null, null));
		    final ClipboardContent content = new ClipboardContent();
		    final String o = "pmc-"+((ActionItem)c.getItem()).getId();
		    content.put(DataFormat.PLAIN_TEXT, o);
		    db.setContent(content);
		}
		event.consume();
	    });
	    return c; }
	});
	
	treeView.setOnMouseMoved(new EventHandler<MouseEvent>() { @Override public void handle(MouseEvent event) { setCursor(Cursor.DEFAULT); } });
	
	// gradient overlay at the bottom of the list, ignores mouse input
	final HBox inrPane = new HBox(); Notification.setPaneSize(inrPane, 238, 70); StackPane.setAlignment(inrPane, Pos.BOTTOM_LEFT);
	// The gradient starts at y=70, the bottom edge, in opaque #313131 and fades to transparent at
	// y=0, so rows fade out toward the bottom.
	inrPane.setStyle( "-fx-background-color: linear-gradient(from 0px "+70+"px to 0px 0px, #313131, transparent);");
	inrPane.setMouseTransparent(true);
	glassPane.getChildren().add(inrPane);
	
	// The stack pane goes into the box in place of the bare tree, so the overlay is drawn over the
	// list.
	box.getChildren().add(glassPane);
	
		
	return box;
    }
    
    
    
    @Override
    public final void onShow() {
	refreshTabs();
    }
    
    private void checkTabs() {
	if ((buttonsTab == null) || (slidersTab == null)) return;
    }
    
    @Override
    public final void dispose() {
        getChildren().clear();
        super.dispose();
    }
    

    
    
    /**
     * The registry reload runs on the calling thread. The rebuild is queued after it, so the new
     * panes read the reloaded controls. The tabs must already exist, which the constructor
     * guarantees.
     */
    public final void refreshTabs() {
	    ControlRegistry.getInstance().reload();

            Platform.runLater(new Runnable() { @Override public void run() {
        	// Fresh panes replace the old ones outright, including their trees, cell factories and
        	// drag handlers.
        	buttonsTab.setContent(buildButtonsPane());
        	slidersTab.setContent(buildSlidersPane());
            } });
    }

}
