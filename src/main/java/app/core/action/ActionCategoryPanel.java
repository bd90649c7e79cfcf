/*
 * Builds a JavaFX side panel that shows a searchable tree of action items for one category, filled
 * by ActionStore, with buttons to pick visible categories, to step the expansion depth up or down,
 * and with drag support on each row. Each change to the search text rebuilds the tree and then
 * notifies the optional SearchListener. The category dialog stores a comma list in Pref and also
 * rebuilds. After each rebuild, per-name expansion flags are read back from Pref, and
 * persistExpansion writes them out again. categoryTree is created on the first rebuild and then
 * reused with a new root, so the constructor must rebuild before it adds the tree.
 */
package app.core.action;

import app.core.utilities.Pref;
import app.core.theme.ThemeManager;
import app.events2.ImageLoader;
import app.events2.Notification;
import app.events2.TextItem;
import app.frames.CategorySelectionStage;
import app.frames.Messages;

import java.awt.MouseInfo;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.Duration;

public final class ActionCategoryPanel extends VBox {
    /**
     * Category value 6 selects the connector title and connector category list, and any other
     * value selects the action ones; it also keys the Pref expansion flags and is handed to
     * ActionStore and ActionCell.
     */
    int category = 0;
    SearchListener searchListener = null;
    int ready = 0;
    private Stage ownerStage = null;
    long lastUpdate = System.currentTimeMillis();
    private TextField searchField;
    TreeView<ActionItem> categoryTree;
    /**
     * Hidden root (setShowRoot(false)), replaced on every rebuild, so its children are the visible
     * top-level rows.
     */
    private TreeItem<ActionItem> rootItem;
    /**
     * One icon per panel, reused for the "No actions found..." placeholder row on every rebuild.
     */
    private ImageView backupIcon = new ImageView(ImageLoader.getInstance().getImage("bckup_view.png"));
    
    public ActionCategoryPanel(int category, Stage parent, SearchListener searchListener) {
    	super();
    	
    	this.category = category;
    	this.searchListener = searchListener;

        this.ready = 1;
        this.ownerStage = parent;

        getStyleClass().add("panel");
        setStyle(ThemeManager.getInstance().getStyle());
        setPadding(new Insets(1, 5, 1, 5));
        Notification.setPaneWidth(this, Pref.getInstance().getPaneWidth(1));
        // mouseHandler is declared at the end of the class, but field initializers run before the
        // constructor body, so it is already set when registered here for six mouse event types.
        addEventHandler(MouseEvent.MOUSE_MOVED, mouseHandler);
        addEventHandler(MouseEvent.MOUSE_PRESSED, mouseHandler);
        addEventHandler(MouseEvent.MOUSE_DRAGGED, mouseHandler);
        addEventHandler(MouseEvent.MOUSE_EXITED, mouseHandler);
        addEventHandler(MouseEvent.MOUSE_EXITED_TARGET, mouseHandler);
        addEventHandler(MouseEvent.MOUSE_RELEASED, mouseHandler);
        
        String title = Messages.getString("TouchButtonStage.add_actions_title");
        
        if(this.category==6) {
        	title = Messages.getString("TouchButtonStage.add_connector_title");
        }
        
        Label panelTitle = new Label(title);
        panelTitle.getStyleClass().add("panelSubTitle");
        panelTitle.setStyle(ThemeManager.getInstance().getStyle());
        VBox.setMargin(panelTitle, new Insets(4, 0, 0, 0));
        getChildren().add(panelTitle);		
		
		HBox searchBox = new HBox();
		searchBox.setPadding(new Insets(0, 10, 0, 10));
		VBox.setMargin(searchBox, new Insets(16, 0, 8, 0));

		StackPane searchPane = new StackPane();
		

		searchField = new TextField();
		searchField.setPromptText(Messages.getString("TouchButtonStage.search_prompt"));
		searchField.getStyleClass().add("panelTextFieldWithSearchIcon");
		searchField.setStyle(ThemeManager.getInstance().getStyle());
		// Fires on typing, on the clear button and on setSearchText, so each of these rebuilds the
		// tree before the listener hears of the new text.
		searchField.textProperty().addListener((observable, oldValue, newValue) -> {
			rebuildTree(newValue);

			if (this.searchListener != null) {
				this.searchListener.onSearchChanged(newValue);
			}
		});
		
		HBox.setHgrow(searchPane, Priority.SOMETIMES);
		searchPane.getChildren().add(searchField);
		searchBox.getChildren().add(searchPane);
		
		HBox.setMargin(searchPane, new Insets(0, 10, 0, 0));		

		// Clear search button
		Button clearSearchButton = new Button("x");
		clearSearchButton.setStyle("-fx-background-color:transparent;-fx-text-fill: #dddddd;-fx-font-size: 14px;");
		clearSearchButton.setOnAction((event) -> {
			// Clearing sets the text to empty, which through the text listener rebuilds the
			// unfiltered tree.
			searchField.clear();
		});
		searchPane.getChildren().add(clearSearchButton);

		StackPane.setAlignment(clearSearchButton, Pos.CENTER_RIGHT);
		
		Button categoryButton = new Button();
		categoryButton.setStyle("-fx-pref-height: 30px; -fx-border: none;-fx-border-width: 0;-fx-pref-width: 24px;-fx-background-color: transparent;-fx-background-size: 20px 20px;-fx-background-repeat: no-repeat;-fx-background-position: center;-fx-background-image: url('resources/icon_settings.png');");
		Tooltip buttonTooltip = new Tooltip(Messages.getString("Tooltip.show_hide_categories"));
		buttonTooltip.setShowDelay(Duration.millis(1));
		categoryButton.setTooltip(buttonTooltip);
		categoryButton.setOnAction(new CategoryButtonHandler(this));
		searchBox.getChildren().add(categoryButton);		
		
		Button expandButton = new Button();
		expandButton.setStyle("-fx-pref-height: 30px; -fx-border: none;-fx-border-width: 0;-fx-pref-width: 24px;-fx-background-color: transparent;-fx-background-size: 16px 16px;-fx-background-repeat: no-repeat;-fx-background-position: center;-fx-background-image: url('resources/icon_expand.png');");
		Tooltip expandTooltip = new Tooltip(Messages.getString("Tooltip.expand_categories"));
		expandTooltip.setShowDelay(Duration.millis(1));
		expandButton.setTooltip(expandTooltip);
		expandButton.setOnAction((event) -> {
			// Raises the depth by one level, from 0 to 3. For example, if only top nodes are open
			// (level 1), max becomes 2: every top and second-level node opens and every
			// third-level node closes. At level 3 nothing changes, but the state is still
			// persisted.
			int level = expandedLevel();
			System.err.println("Expand: level " + level);
			if (level < 3) {
				level = level + 1;
				int max = level;
				for (TreeItem<ActionItem> l1 : categoryTree.getRoot().getChildren()) {
					if (max == 0) {
						l1.setExpanded(false);
					} else {
						l1.setExpanded(true);
						for (TreeItem<ActionItem> l2 : l1.getChildren()) {
							if (max > 1) {
								l2.setExpanded(true);
								for (TreeItem<ActionItem> l3 : l2.getChildren()) {
									if (max > 2) {
										l3.setExpanded(true);
									} else {
										l3.setExpanded(false);
									}
								}
							} else {
								l2.setExpanded(false);
							}
						}
					}
				}
			}

			// Saves the new flags so that the next rebuild, for example after a search, restores
			// them through applyExpansion.
			persistExpansion();
		});	
		
		searchBox.getChildren().add(expandButton);

		Button collapseButton = new Button();
		collapseButton.setStyle("-fx-pref-height: 30px; -fx-border: none;-fx-border-width: 0;-fx-pref-width: 24px;-fx-background-color: transparent;-fx-background-size: 16px 16px;-fx-background-repeat: no-repeat;-fx-background-position: center;-fx-background-image: url('resources/icon_collapse.png');");
		Tooltip collapseTooltip = new Tooltip(Messages.getString("Tooltip.collapse_categories"));
		collapseTooltip.setShowDelay(Duration.millis(1));
		collapseButton.setTooltip(collapseTooltip);
		collapseButton.setOnAction((event) -> {
			// Lowers the depth by one and only ever closes nodes. From 3, third-level nodes close.
			// From 2, second-level nodes close. From 1, top nodes close and their children keep
			// their own flags.
			int level = expandedLevel();
			System.err.println("Collapse: level " + level);
			if (level > 0) {
				level = level - 1;
				int max = level;
				for (TreeItem<ActionItem> l1 : categoryTree.getRoot().getChildren()) {
					if (max == 0) {
						l1.setExpanded(false);
					} else {
						for (TreeItem<ActionItem> l2 : l1.getChildren()) {
							if (max > 1) {

								for (TreeItem<ActionItem> l3 : l2.getChildren()) {
									if (max < 3) {
										l3.setExpanded(false);
									}
								}
							} else {
								l2.setExpanded(false);
							}
						}
					}
				}
			}

			persistExpansion();
		});
		searchBox.getChildren().add(collapseButton);		
		

		getChildren().add(searchBox);

		// Must run before the next line, because the first rebuild is what creates categoryTree.
		rebuildTree("");
		getChildren().add(categoryTree);
		
        this.lastUpdate = System.currentTimeMillis();	
    }
    
    public final void refreshIfIdle() {
        // Skips saving while ActionStore reports that it is loading.
        if (!ActionStore.getInstance().getLoadingFlag().get()) {
            persistExpansion();
        }
    }  
    
    protected final void persistExpansion() {
    	persistItemExpansion(this.rootItem);
    }
    
    /**
     * Walks every non-leaf descendant and stores its expanded flag under this panel's category and
     * the node's name. Nodes sharing a name share one stored flag, and leaves, including the
     * placeholder row, are never stored.
     */
    private void persistItemExpansion(TreeItem<ActionItem> item) {
        for (TreeItem<ActionItem> collNode : item.getChildren()) {
			if (!collNode.isLeaf()) {
				Pref.getInstance().setCategoryExpanded(this.category,
						collNode.getValue().getName(), collNode.isExpanded());

				persistItemExpansion(collNode);
			}
		}    	    	
    }
    
    /**
     * The parameter shadows the category field. The stored comma list for connectors (6) or
     * actions marks matching categories with setEnabled(false), and confirming the dialog stores
     * the returned list and rebuilds with the current search text.
     */
    protected final void showSelector(int category) {
		// open selection dialog here:
    	ArrayList<TextItem> categories = ActionRepository.getCategories(category);
    	
		String selectedList;
		switch(category) {
		case 6:
			selectedList = Pref.getInstance().getConnectorCategoryList();
			break;
		default:			
			selectedList = Pref.getInstance().getActionCategoryList();
			break;
		}

		// An empty stored list leaves every category untouched. Otherwise names match
		// case-insensitively, so "math,Logic" marks the items "Math" and "Logic".
		if (!selectedList.isEmpty()) {
			String[] sel = selectedList.split(",");
			for(String s : sel ) {
				for(TextItem itm : categories) {
					if(s.equalsIgnoreCase(itm.getText())) {
						itm.setEnabled(false);
					}
				}
			}
		}

		CategorySelectionStage dialog = new CategorySelectionStage(categories, (e)-> {
			switch(category) {
			case 6:
				Pref.getInstance().setConnectorCategoryList(e);
				break;
			default:			
				Pref.getInstance().setActionCategoryList(e);
				break;
			}
	    	rebuildTree(searchField.getText());
		});

		dialog.initOwner(this.ownerStage);
		dialog.initModality(Modality.APPLICATION_MODAL);
		
		// Places the modal dialog at the pointer's screen position, read through AWT.
		dialog.setX(MouseInfo.getPointerInfo().getLocation().x);
		dialog.setY(MouseInfo.getPointerInfo().getLocation().y);		
		dialog.show();    	
    }
    
    private void rebuildTree(String filter) {
        // Detaches the old children before the root is replaced.
        if (this.rootItem != null) {
            this.rootItem.getChildren().clear();
        }

        this.rootItem = new TreeItem<ActionItem>(new ActionItem("", ""));
        this.rootItem.setExpanded(true);

        // add the categories for the current category
        ActionStore.getInstance().fillTree(rootItem, filter, this.category);

        // create or update the tree
        final int category = this.category;
        
        if (categoryTree == null) {
            categoryTree = new TreeView<ActionItem>(this.rootItem);
            categoryTree.getStyleClass().add("ActionCategoryList");
            categoryTree.setStyle(ThemeManager.getInstance().getStyle());            
            VBox.setMargin(categoryTree, new Insets(0, 0, 16, 0));
        } else {
            categoryTree.setRoot(this.rootItem);
        }

        categoryTree.setShowRoot(false);
        categoryTree.setPrefHeight(5000.0D);

        categoryTree.setCellFactory(new Callback<TreeView<ActionItem>, TreeCell<ActionItem>>() {
            @Override
            public TreeCell<ActionItem> call(TreeView<ActionItem> tree) {
                TreeCell<ActionItem> cell = new ActionCell(category);
                cell.setOnDragDetected(new EventHandler<MouseEvent>() {
                    @Override
					public void handle(MouseEvent event) {
						// Drag starts only for non-empty cells holding items that are neither
						// image-only nor hidden.
						if (cell.isEmpty()) {
							return;
						}

						if (cell.getItem().isImageOnly()) {
							// do not allow images to be dragged!
							return;
						}

						if (cell.getItem().isHidden()) {
							return;
						}

						Integer index = cell.getIndex();

						// Moves the item as its JSON in plain text, with a snapshot of the cell as
						// the drag image. Consuming the event stops it from reaching parent
						// handlers.
						Dragboard dragboard = cell.startDragAndDrop(TransferMode.MOVE);
						dragboard.setDragView(cell.snapshot(null, null));
						ClipboardContent content = new ClipboardContent();
						String itmContent = cell.getItem().toJson();

						content.put(DataFormat.PLAIN_TEXT, itmContent);

						dragboard.setContent(content);
						event.consume();
					}
				});
                return cell;
            }
        });

        categoryTree.setOnMouseClicked(new TreeClickHandler(this));
        
        categoryTree.setOnMouseMoved(event -> {
        	// Resets whatever cursor the panel set once the pointer is over the tree.
        	setCursor(Cursor.DEFAULT);
        });

        // Restores the saved flags for the first two levels. A non-blank filter then opens three
        // levels so that every match shows, without writing those flags back to Pref.
        this.applyExpansion();
        
        if (!filter.isBlank()) {
            // expand tree!
            for (TreeItem<ActionItem> l1 : rootItem.getChildren()) {
                l1.setExpanded(true);
                for (TreeItem<ActionItem> l2 : l1.getChildren()) {
                    l2.setExpanded(true);
                    for (TreeItem<ActionItem> l3 : l2.getChildren()) {
                        l3.setExpanded(true);
                    }
                }
            }
        }

		// Added after expansion is applied, so an empty result shows one placeholder row instead
		// of a blank tree.
		if (this.rootItem.getChildren().size() <= 0) {
			this.rootItem.getChildren().add(new TreeItem<ActionItem>(new ActionItem("No actions found...", backupIcon)));
		}        
    }
    
    /**
     * Only top and second-level nodes get saved flags. Deeper nodes keep whatever state fillTree
     * gave them.
     */
    private void applyExpansion() {
        for (TreeItem<ActionItem> collNode : categoryTree.getRoot().getChildren()) {
            collNode.setExpanded(Pref.getInstance().isCategoryExpanded(this.category, collNode.getValue().getName()));
            for (TreeItem<ActionItem> childNode : collNode.getChildren()) {
                childNode.setExpanded(Pref.getInstance().isCategoryExpanded(this.category, childNode.getValue().getName()));
            }
        }
    }    
    
   
    /**
     * Returns the deepest open level, counting a node only when its ancestors are open: 0 if no
     * top node is open, 1 or 2 as found, and 3 as soon as any open third-level node turns up.
     */
    private int expandedLevel() {
        int level = 0;
        for (TreeItem<ActionItem> collNode : categoryTree.getRoot().getChildren()) {
            if (collNode.isExpanded()) {
                // we have at least 1 expansion...
                if (level <= 0) {
                    level = 1;
                }
                for (TreeItem<ActionItem> childNode : collNode.getChildren()) {
                    if (childNode.isExpanded()) {
                        if (level < 2) {
                            level = 2;
                        }
                        for (TreeItem<ActionItem> lastLevel : childNode.getChildren()) {
                            if (lastLevel.isExpanded()) {
                                return 3;
                            }
                        }
                    }
                }
            }
        }

        return level;
    }    
   
    /**
     * Builds a one-entry context menu at the pointer: remove if Pref already lists the item's name
     * as a favorite, add otherwise.
     */
    protected final void showFavoriteMenu(ActionItem item) {
    	MenuItem newItem;
    	ContextMenu menuItems = new ContextMenu();

		if (Pref.getInstance().isFavorite(item.getName())) {
			// already a favorite, so we remove it!
			newItem = new MenuItem();
			newItem.setText(Messages.getString("Favorites.remove_from_favorites"));
			newItem.setOnAction(new RemoveFavoriteHandler(this, item));

			menuItems.getItems().add(newItem);
		} else {
			// not yet a favorite, so we add it!
			newItem = new MenuItem();
			newItem.setText(Messages.getString("Favorites.add_to_favorites"));
			newItem.setOnAction(new AddFavoriteHandler(this, item));

			menuItems.getItems().add(newItem);
		}

        menuItems.show(this.ownerStage, MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
    }    
    
    
    /**
	 * Sets the category for this panel and rebuilds the tree with the
	 * new data.
	 * 
	 * @param cat The new category to use.
	 */
	public final void setCategory(int cat) {
		this.category = cat;
		this.rebuildTree(searchField.getText());
	}    
	
	
	/**
	 * Updates the search text in the search field.
	 * 
	 * @param text The new search text.
	 */	
	public final void setSearchText(final String text) {
		// Defers the change to the FX application thread. setText fires the text listener, so this
		// also rebuilds the tree and calls the SearchListener with the same text.
		Platform.runLater(() -> {
			if(this.searchField!=null)
				this.searchField.setText(text);
    	});
	}
	
    /**
     * Handler given this panel, and registered in the constructor for move, press, drag, exit and
     * release events.
     */
    private EventHandler<MouseEvent> mouseHandler = new PanelResizeHandler(this);	
}
