/*
 * Shows an undecorated dialog for adding a new page or folder under a chosen folder and hands the
 * result to a PageSelectorCallback. The segmented control writes selectedType. The tree's
 * selection listener and mouse handler write selectedPath. The Add button reads both, together
 * with the name field, then closes the window. The tree is filled once in the constructor from the
 * clipboard manager's root folder.
 */
package app.core.p.selector;

import app.core.dialogs.MessageDialog;
import app.core.model3.IntButtonListener;
import app.core.model3.SegmentedControl;
import app.core.pages.ClipboardManager;
import app.core.pages.PageFolder;
import app.core.pages.PageNode;
import app.events2.ImageLoader;
import app.events2.Notification;
import app.events2.WindowUtil;
import app.frames.Messages;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class PageSelector extends Stage {

	protected TreeView<PageNode> treeView;
	private TreeItem<PageNode> rootItem;
	
	private int width = 300;
	private int height = 300;
	private TextField nameField;
	
	private PageSelectorCallback callback;
	
	/**
	 * 0 means page. The Add handler treats any other non-negative value as folder, and a negative
	 * value makes Add do nothing.
	 */
	int selectedType = 0; // page
	/**
	 * Empty means the top level. It only changes when a folder row or the root row is selected, so
	 * it keeps the last folder path.
	 */
	String selectedPath = "";

	public PageSelector(final int width, final int height, final PageSelectorCallback callback) {
		this.width = width;
		this.height = height;
		this.callback = callback;
		this.initStyle(StageStyle.UNDECORATED);
		
		StackPane root = new StackPane();
		Notification.applyBaseStyles(root, this);
		
		BorderPane content = new BorderPane();

		VBox vbox = new VBox();
		Notification.setPaneHeight(vbox, height - 50);
				
		addLabel(vbox, Messages.getString("PageSelector.create"));
		
		
		// Create page or folder
		IntButtonListener segmentListener = new IntButtonListener() {
			@Override
			public void onNewInt(final int newValue, final Button box) {
				selectedType = newValue;
				if (box.getParent() instanceof SegmentedControl) {
					SegmentedControl segmentedControl = (SegmentedControl)box.getParent();
					segmentedControl.setSelectedIndex(newValue);
				}
			}
		};
		
		// The control width is the window width less 10 px on each side, matching the left and
		// right insets set just below.
		SegmentedControl segmentedControl = new SegmentedControl(1, 0, WindowUtil.toList(new String[] {Messages.getString("General.page"), Messages.getString("General.folder")}), width - 10 - 10, segmentListener);
		segmentedControl.setSelectedIndex(0);
		vbox.getChildren().add(segmentedControl);
		VBox.setMargin(segmentedControl, new Insets(10,10,0,10));

		// Path Label
		addLabel(vbox, Messages.getString("PageSelector.select_root_location"));
		
		
		// Find target folder
		if (rootItem != null) {
			rootItem.getChildren().clear();
		}
		// The root item has a null value. The cell factory draws it as "Root", and both selection
		// paths map it to an empty selectedPath.
		rootItem = new TreeItem<>();
		rootItem.setExpanded(true);

		if (treeView == null) {
			treeView = new TreeView<>(rootItem);
			treeView.getStyleClass().add("SelectableTreeView"); // NONSCALE
		}
		if (treeView != null) {
			PageFolder rf = ClipboardManager.getInstance().getRootFolder();
			// buildRootItems wraps each top-level subfolder with buildTree, which adds only
			// subfolders, never pages. The tree therefore lists folders alone, all expanded.
			rootItem.getChildren().addAll(rf.buildRootItems());
			treeView.setRoot(rootItem);
		}
		treeView.setShowRoot(true);
		// This selects the root row before the selection listener is attached, so no listener
		// runs. selectedPath keeps its initial empty value, which already matches the root.
		treeView.getSelectionModel().clearAndSelect(0);
				
		
		VBox.setVgrow(treeView, Priority.ALWAYS);
		VBox.setMargin(treeView, new Insets(10,10,0,10));
		
		treeView.setCellFactory(tree -> {
			return new TreeCell<PageNode>() {
				@Override
				public void updateItem(final PageNode item, final boolean empty) {
					super.updateItem(item, empty);

					// Reused cells must be cleared when empty, or they would keep the text and
					// icon of an earlier row.
					if (empty) {
						setText("");
						setGraphic(null);
					} else if (item == null) {
						setText("Root");
					} else {
						if (item.isFolder()) {
							setGraphic(new ImageView(ImageLoader.getInstance().getImage("ic_folder_closed_light.png", 20, 20))); // NONSCALE
						}
						setText(item.getName());
					}
				}

			};
		});

		
		
		// Keeps selectedPath in step with the selected row, however it was selected.
		treeView.getSelectionModel().selectedItemProperty().addListener((obs, oldItem, newItem) -> {
			if (newItem == null) {
				return;
			}
			if (newItem.getValue() == null) {
				selectedPath = "";
			} else if (newItem.getValue().isFolder()) {
				selectedPath = newItem.getValue().getPath();
			}
		});
		
		treeView.setOnMouseClicked(new EventHandler<MouseEvent>() {
		    @Override
		    public void handle(final MouseEvent mouseEvent) {
	            if (mouseEvent.getClickCount() == 1) {
	                // Clicked on something
	            	Node node = mouseEvent.getPickResult().getIntersectedNode();
	            	// The handler only reacts when the click lands on cell text or on a cell with
	            	// non-blank text, so clicks on blank space below the rows leave selectedPath
	            	// unchanged.
	            	if (node instanceof Text || (node instanceof TreeCell && ((TreeCell<?>)node).getText() != null && !((TreeCell<?>)node).getText().trim().isEmpty())) {
		                // Get the selected item
		            	@SuppressWarnings("unchecked")
						TreeItem<PageNode> item = (TreeItem<PageNode>) treeView.getSelectionModel().getSelectedItem();
		                if (item != null) {
			            	if (item == null || item.getValue() == null) {
			            		System.out.println("Clicked on: ROOT");
			            		selectedPath = "";
			            	} else {
			            		System.out.println("Clicked on: " + item.getValue().getName() + " | is folder? : " + item.getValue().isFolder());		
			    				if (item.getValue().isFolder()) {
			    					selectedPath = ((PageNode)item.getValue()).getPath();
			    					treeView.getSelectionModel().select(item);
			    				}
			            	}
		                }
		            }
	            }
		    }
		});

		vbox.getChildren().add(treeView);
		
		// NAME FIELD
		addLabel(vbox, Messages.getString("PageSelector.lbl_name"));
		nameField = new TextField();
		nameField.getStyleClass().add("StandardTextfield"); // NONSCALE
		// Input longer than 100 characters reverts to the previous text. Otherwise the first
		// listed character found is replaced everywhere by an underscore. Because setText fires
		// this listener again, each kind of character is cleaned in its own pass. For example,
		// "a/b.c" becomes "a_b.c", then "a_b_c".
		nameField.textProperty().addListener((value, oldValue, newValue) -> {
			if (newValue.length() > 100) {
				nameField.setText(oldValue);
			} else if (newValue.contains("\\")) {
				nameField.setText(newValue.replace("\\", "_"));
			} else if (newValue.contains("/")) {
				nameField.setText(newValue.replace("/", "_"));
			} else if (newValue.contains("<")) {
				nameField.setText(newValue.replace("<", "_"));
			} else if (newValue.contains(">")) {
				nameField.setText(newValue.replace(">", "_"));
			} else if (newValue.contains(".")) {
				nameField.setText(newValue.replace(".", "_"));
			} else if (newValue.contains(",")) {
				nameField.setText(newValue.replace(",", "_"));
			} else if (newValue.contains(";")) {
				nameField.setText(newValue.replace(";", "_"));
			} else if (newValue.contains("'")) {
				nameField.setText(newValue.replace("'", "_"));
			} else if (newValue.contains("`")) {
				nameField.setText(newValue.replace("`", "_"));
			}
		});
		
		Notification.setControlWidth(nameField, width - 10 - 10);
		vbox.getChildren().add(nameField);
		VBox.setMargin(nameField, new Insets(10,10,0,10));
		
		content.setTop(vbox);
		
		// Bottom

		int widthButton = (int) (width * 0.35);
		int widthButtonSpace = (int) (width * 0.3) - 10 - 10;
		HBox bottomPane = new HBox();
		Notification.setPaneWidth(bottomPane, width);
		
		Button buttonCancel = new Button(Messages.getString("General_cancel"));
		buttonCancel.setStyle("-fx-background-color: #333333;-fx-text-fill: #ffffff;");

		buttonCancel.setOnAction(e -> {
			close();
		});

		bottomPane.getChildren().add(buttonCancel);
		Notification.setControlWidth(buttonCancel, widthButton);
		HBox.setMargin(buttonCancel, new Insets(0,10,10,widthButtonSpace));
		

		Button buttonAction = new Button(Messages.getString("General_add"));
		buttonAction.setStyle("-fx-background-color: #708090;-fx-text-fill: #ffffff;");
		// An empty name shows a message and leaves the dialog open so the user can type one. With
		// no callback, the dialog simply closes without adding anything.
		buttonAction.setOnAction(e -> {
			String newName = nameField.getText();
			if (WindowUtil.isNullOrEmpty(newName)) {
				MessageDialog dialog = new MessageDialog(Messages.getString("Pages.msg_cannot_add_page_title"), Messages.getString("Pages.msg_cannot_add_page_because_no_name_given_message"));
				dialog.show();
				return;
			}
			if (selectedType < 0) {
				return;
			}
			
			if (callback != null) {
				if (selectedType == 0) {
					// selectedPath is passed as the parent location, and an empty string stands
					// for the top level.
					callback.addPage(newName, selectedPath);
				} else {
					callback.addFolder(newName, selectedPath);
				}
			}

			close();
		});
		bottomPane.getChildren().add(buttonAction);
		Notification.setControlWidth(buttonAction, widthButton);
		HBox.setMargin(buttonAction, new Insets(0,10,10,0));
		
		content.setBottom(bottomPane);
		
		
		root.getChildren().add(content);

		Scene scene = new Scene(root, width, height);
		scene.setFill(Color.valueOf("#1e1e1e")); // NONSCALE
		setScene(scene);
		// This runs on every focus change, whether the window gains or loses focus, and selects
		// the whole name so typing replaces it.
		this.focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(final ObservableValue<? extends Boolean> ov, final Boolean oldValue,
					final Boolean newValue) {
				nameField.selectAll();
			}
		});
	}
	
	/**
	 * Each call appends to the end of the pane, so the order of calls decides the vertical order
	 * of labels and controls. The width and margins match the other full-width rows.
	 */
	private Label addLabel(final VBox pane, final String text) {
		Label lbl = new Label(text);
		lbl.setStyle("-fx-text-fill: #ffffff;");
		Notification.setControlWidth(lbl, width - 10 - 10);
		VBox.setMargin(lbl, new Insets(10,10,0,10));
		pane.getChildren().add(lbl);
		return lbl;
	}
	
}
