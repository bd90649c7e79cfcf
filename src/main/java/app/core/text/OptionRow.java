/*
 * Builds one horizontal row of styled option controls for an action's settings panel: labels,
 * dividers, combo boxes, text fields, file, directory and list pickers, color pickers, spinners
 * and checkbox lists. The constructors read the action's dark-mode flag and color index into two
 * CSS colors. For multirow options they also take a segment number that decides the top and bottom
 * insets. Most add methods wrap their control in a StackPane filled with the base color and a
 * corner radius from radiusStyle, append it to this row with those insets as margin, and pass user
 * edits to a ValueChangeListener. Several of them pick a tag-aware control or a plain one
 * depending on Pref's tag editing setting.
 */
package app.core.text;

import app.core.action.BaseAction;
import app.core.model3.OptionItem;
import app.core.utilities.Pref;
import app.core.tagedit.AutoSizeTextArea;
import app.core.tagedit.ButtonTextField;
import app.core.tagedit.DropdownClickListener;
import app.core.tagedit.DropdownField;
import app.core.tagedit.FilePathField;
import app.core.tagedit.FilePathListener;
import app.core.tagedit.InsertFieldBox;
import app.core.tagedit.InsertTextField;
import app.core.tagedit.NumberSpinner;
import app.core.tagedit.PickerTextField;
import app.core.tagedit.TagEditor;
import app.core.tagedit.TextConsumer;
import app.core.tagedit.ValueInput;
import app.core.theme.ColorScheme;
import app.core.theme.ThemeManager;
import app.events2.ColorUtil;
import app.events2.Notification;
import app.events2.WindowUtil;
import app.frames.ListPickerDialog;
import app.frames.Messages;
import app.mainwindow.MainStage;

import java.awt.Color;
import java.awt.MouseInfo;
import java.io.File;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.util.Callback;

public final class OptionRow extends HBox {
	
	/**
	 * CSS color strings filled by loadColors. baseColor paints the outer panes and most labels;
	 * fieldColor paints the inner editable controls and the labels made by addLabel.
	 */
	String baseColor, fieldColor;

	/**
	 * Copied from the action. In radiusStyle it drops the bottom corners for segment 0 and radius
	 * 4, and in the single-row constructor it removes the bottom padding.
	 */
	private boolean darkMode = false;
	/**
	 * Position of this row inside a multirow option. Stays 0 for the single-row constructor.
	 * radiusStyle treats segments 1 and 2 specially and rounds nothing for any other non-zero
	 * value.
	 */
	private int segment = 0;
	/**
	 * Top and bottom margins given to every control added after construction. The multirow
	 * constructor zeroes them on the sides where stacked rows meet.
	 */
	private int topInset = 2;
	private int bottomInset = 2;
	/**
	 * Only read for segment 2, where it keeps the left bottom corner and bottom inset square on
	 * the last row.
	 */
	private boolean lastSegment = false;
	
	/**
	 * Single-row constructor: segment stays 0, so radiusStyle uses its segment-0 radii and both
	 * insets stay at 2.
	 */
	public OptionRow(BaseAction action) {
		loadColors(action);
		if (darkMode) {
			this.setStyle("-fx-padding: 1 0 0 0");
		} else {
			this.setStyle("-fx-padding: 1 0 1 0");
		}
	}

	/** for multirow options */
	public OptionRow(BaseAction action, int segment, boolean isLastRow) {
		// Colors are loaded before the switch because each add method reads them later together
		// with the insets set here.
		loadColors(action);
		lastSegment = isLastRow;
		this.segment = segment;

		// Segment 0 keeps 2/2 insets. Segment 1 keeps only the top gap (2/0). Segment 2 drops the
		// top gap and keeps a bottom gap of 2 unless isLastRow. Segment 3 sets both to 0. Any
		// other value sets no style and keeps 2/2.
		switch (segment) {
		case 0: {
			this.setStyle("-fx-padding: 1 0 1 0");
			break;
		}
		case 1: {
			this.setStyle("-fx-padding: 1 0 0 0");
			topInset = 2;
			bottomInset = 0;
			break;
		}
		case 2: {
			this.setStyle("-fx-padding: 0 0 0 0");
			if (isLastRow) {
				bottomInset = 0;
			} else {
				bottomInset = 2;
			}
			topInset = 0;
			break;
		}
		case 3: {
			this.setStyle("-fx-padding: 0 0 0 0");
			topInset = 0;
			bottomInset = 0;			
			break;
		}
		}		
	}

	/**
	 * The attribute "kColorIndex" must hold an Integer: the cast unboxes it, so null throws
	 * NullPointerException and any other type throws ClassCastException. The same index selects
	 * both the base and the field color from the palette.
	 */
	private void loadColors(BaseAction action) {
		darkMode = action.isDarkMode();
		baseColor = ColorUtil.toCss(ColorScheme.ColorPalette.getBaseColor((int) action.getAttribute("kColorIndex")));
		fieldColor = ColorUtil.toCss(ColorScheme.ColorPalette.getFieldColor((int) action.getAttribute("kColorIndex")));
	}

	/**
	 * Rounds the right side (radius 3) and uses fieldColor instead of baseColor, unlike the other
	 * two label methods.
	 */
	public final Label addLabel(String label) {
		 return createLabel(3, label, fieldColor, false);
	}

	// adds a label with rounded corners
	public final Label addLabelWithRadius(int radius, String label) {
		return createLabel(radius, label, baseColor, false);
	}
	
	// adds a label with rounded corners
	public final Label addLabelStyled(int radius, String label, boolean nobot) {
		return createLabel(radius, label, baseColor, nobot);
	}
	
	/**
	 * Utility function
	 * radius 	Radius setting. 0 = none, 1 = left, 3 = right, 4 = all
	 * label 	Label string
	 * color 	Color
	 * nobot 	Use the alternative padding variant
	 */
	private Label createLabel(int radius, String label, String color, boolean nobot) {
		
		// The style is built in three parts: padding chosen from radius and nobot, then the shared
		// color, height and font, then the corner radii from radiusStyle. Example: radius 1 with
		// nobot false gives padding "0 10 0 20", which leaves extra room on the rounded left edge.
		String style = "";
			
		// Radius 2 has no case here, so it takes the default branch. addRangeFields relies on
		// this: with nobot true its labels get zero padding and no rounding.
		switch (radius) {
		case 0:
		default: {
			// no round corners
			if (nobot) {
				style += "-fx-padding: 0 0 0 0;";
			} else {
				style += "-fx-padding: 0 10 0 10;";
			}
			break;
		}
		case 1: {
			// left round corner
			if (nobot) {
				style += "-fx-padding: 0 0 0 0;";
			} else {
				style += "-fx-padding: 0 10 0 20;";
			}
			break;
		}
		case 3: {
			// right round corner
			if (nobot) {
				style += "-fx-padding: 0 20 0 0;";
			} else {
				style += "-fx-padding: 0 10 0 10;";
			}
			break;
		}
		case 4: {
			// all round corners
			if (nobot) {
				style += "-fx-padding: 0 20 0 20;";
			} else {
				style += "-fx-padding: 0 20 0 20;";
			}
			break;
		}
		case 5: {
			// all round corners
			if (nobot) {
				style += "-fx-padding: 0 20 0 20;";
			} else {
				style += "-fx-padding: 0 20 0 20;";
			}
			break;
		}
		}
		style += "-fx-background-color: " + color + "; -fx-pref-height: 36px;-fx-text-fill: #ffffff; -fx-font-size: 13px;";
	
		final Label sectionLabel = new Label(label);
		
		sectionLabel.setStyle(style + radiusStyle(radius));
	
		// Unlike the controls below, the label is added to the row directly rather than inside a
		// StackPane, so the insets apply to the label itself.
		getChildren().add(sectionLabel);
		HBox.setMargin(sectionLabel, new Insets(topInset, 0, bottomInset, 0));
		
		return sectionLabel;
	}
	
	/**
	 * Adds a narrow base-colored block, 30 wide through Notification.setPaneWidth, rounded on the
	 * left like a radius-1 label, to open a row visually without text.
	 */
	public final void addDivider() {
		final HBox label = new HBox();
		label.setUserData(255);
		String style = "";
		style += "-fx-background-color: " + baseColor + "; -fx-pref-height: 36px;-fx-text-fill: #ffffff;";
		label.setStyle(style + radiusStyle(1));
		Notification.setPaneWidth(label, 30);
		getChildren().add(label);
		HBox.setMargin(label, new Insets(topInset, 0, bottomInset, 0));	
	}

	/**
	 * Returns the CSS radius for the current row
	 * radius				Specified radius, 0 = none, 1 = left, 2 = center, 3 = right, 4 = fully rounded
	 */
	private String radiusStyle(int radius) {
		// JavaFX orders background radii as top-left, top-right, bottom-right, bottom-left.
		// Example for radius 1: segment 0 in light mode gives "10 0 0 10" (both left corners),
		// segment 1 gives "10 0 0 0", segment 2 gives "0 0 0 10" unless it is the last segment,
		// and segment 3 gives no rounding.
		switch (radius) {
		case 0: {
			return "-fx-background-radius: 0 0 0 0;";
		}
		case 1: {			
			if (segment == 0) {
				if (darkMode) {
					return "-fx-background-radius: 10 0 0 0;";
				} else {
					return "-fx-background-radius: 10 0 0 10;";
				}
			} else {			
				int topleft = 0, bottomleft = 0;
				if (segment == 1) {
					topleft = 10;
				}
				if (segment == 2) {
					if (lastSegment) {
						bottomleft = 0;
					} else {
						bottomleft = 10;
					}
				}
				return "-fx-background-radius: " + topleft + " 0 0 " + bottomleft +  ";";
			}
		}
		case 2: {
			return "-fx-background-radius: 0 0 0 0;";
		}
		// Mirrors case 1 on the right side, except that segment 2 always rounds the bottom-right
		// corner whatever lastSegment says.
		case 3: {
			if (segment == 0) {
				if (darkMode) {
					return "-fx-background-radius: 0 10 0 0;";
				} else {
					return "-fx-background-radius: 0 10 10 0;";
				}
			} else {				
				int topright = 0, bottomright = 0;
				if (segment == 1) {
					topright = 10;					
				}
				if (segment == 2) {
					bottomright = 10;					
				}
				return "-fx-background-radius: 0 " + topright + " " + bottomright +  " 0;";
			}
		}
		// In light mode only the top two corners are rounded, so radius 4 is fully rounded only in
		// dark mode. Radius 5 is rounded on all corners in both modes.
		case 4: {
			if (darkMode) {
				return "-fx-background-radius: 10 10 10 10;";
			} else {
				return "-fx-background-radius: 10 10 0 0;";
			}
		}
		case 5: {
			return "-fx-background-radius: 10 10 10 10;";
		}
		}
		
		// Reached for any radius without a case, such as negative values or values above 5.
		return "-fx-background-radius: 0 0 0 0;";
	}

	/**
	 * Adds a combobox
	 * radius				Specified radius, 0 = none, 1 = left, 2 = center, 3 = right, 4 = fully rounded
	 * option				Current option value
	 * options				Available options
	 * listener				Value change listener
	 */
	public final <T> ComboBox<T> addComboBox(int radius, T option, ArrayList<T> options, ValueChangeListener listener) {
		
		// The pane carries the row background and radius; the combo box on top is a fully rounded
		// field-colored control.
		final StackPane pane = new StackPane();
		
		String style = "";
		style += "-fx-background-color: " + baseColor + "; -fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";
		pane.setStyle(style + radiusStyle(radius));
		
		final ComboBox<T> comboBox = new ComboBox<>();
	
		style = "";
		style += "-fx-background-color: " + fieldColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff; -fx-font-size: 13px;";
		comboBox.setStyle(style);
		
		// Each list cell shows the item's toString in white; empty cells only clear their graphic.
		comboBox.setCellFactory(new Callback<ListView<T>, ListCell<T>>() {
			@Override
			public ListCell<T> call(ListView<T> param) {
				ListCell<T> cell = new ListCell<T>() {
			        @Override
			        protected void updateItem(T item, boolean empty) {
			            super.updateItem(item, empty);
			            if (item == null || empty) {
			                setGraphic(null);
			            } else {
			                setText(item.toString());
			                setTextFill(javafx.scene.paint.Color.WHITE);
			            }
			        }
				};
				return cell;
			}
		});
		
		// The handler is installed before setValue. ComboBox fires its action on any value change,
		// including programmatic ones, so the listener receives a non-null initial option once
		// during construction.
		comboBox.setOnAction(event -> {
			listener.onValueChanged(comboBox.getValue());
		});

		// The value is set before the items are added; the combo box shows the value even if
		// options does not contain it.
		comboBox.setValue(option);
		comboBox.getItems().addAll(options);
	
		pane.getChildren().add(comboBox);
		getChildren().add(pane);
		HBox.setMargin(pane, new Insets(topInset, 0, bottomInset, 0));
		
		return comboBox;
	}

	/**
	 * Adds the standard checkboxes
	 * options				All options to choose from
	 * selected				Comma-separated list of selected item ids
	 * listener				Function to be called when item is selected
	 */
	public final void addCheckBoxes(ArrayList<OptionItem> options, String selected, ValueChangeListener listener) {
		
		// The comma list is parsed into unique ids. Blank, unparsable and repeated entries are
		// silently skipped, so "3,5,x,3" gives [3, 5]. Parsing is strict, so " 5" with a space is
		// also skipped. selected must not be null, and an empty string gives no selection.
		ArrayList<Integer> selArray = new ArrayList<>();
		
		for (String off : selected.split(",")) {
			if (off != null && !off.isBlank()) {
				try {
					int offOption = Integer.parseInt(off);					
					if (!selArray.contains(offOption)) {
						selArray.add(offOption);
					}
				} catch (Exception e) { }
			}
		}
		
		VBox vBox = new VBox();
		vBox.setPadding(new Insets(6, 0, 5, 0));
		// Only the top-right corner is rounded. The box is added to the row without the inset
		// margin the other controls receive.
		vBox.setStyle("-fx-background-color: " + baseColor + ";-fx-background-radius: 0 10 0 0;-fx-text-fill: #ffffff;");
		
		for (OptionItem option : options) {
			final CheckBox checkBox = BaseAction.createCheckBox(option.getText(), baseColor, fieldColor);
			checkBox.setSelected(selArray.contains(option.getItemId()));
			
			// Clicked events arrive after the checkbox has toggled, so isSelected already shows
			// the new state. The handler rebuilds the full selection from every checkbox in option
			// order rather than click order. Example: items 2 and 7 checked gives ",2,7", trimmed
			// to "2,7"; nothing checked gives "". Only mouse clicks trigger this report.
			checkBox.setOnMouseClicked(event -> {
				String retString = "";				
				for (Node node : vBox.getChildren()) {
					if (node instanceof CheckBox) {
						CheckBox checkbox = (CheckBox)node;
						if (checkbox.isSelected()) {
							retString += "," + checkbox.getId();
						}
					}
				}
				String finalString = retString.replaceFirst(",", "");					
				if (listener != null) {
					listener.onValueChanged(finalString);
				}
			});
			// The click handler reads each checkbox's id back as its item id, so this id must stay
			// the plain item number.
			checkBox.setId(String.valueOf(option.getItemId()));
			vBox.getChildren().add(checkBox);
			
			VBox.setMargin(checkBox, new Insets(2));
		}

		this.getChildren().add(vBox);
	}

	/**
	 * Adds a field with a button on the right side 
	 * radius				Specified radius, 0 = none, 1 = left, 2 = center, 3 = right, 4 = fully rounded
	 * label				Button label
	 * options				Options
	 * listener				Value change listener
	 */
	public final DropdownField addChooserRow(int radius, String label, ArrayList<String> options, final ValueChangeListener listener) {	
		final StackPane pane = new StackPane();
		
		String style = "";
		style += "-fx-background-color: " + baseColor + "; -fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";
		pane.setStyle(style + radiusStyle(radius));

		// Clicking the field opens the list dialog. The chosen value goes to the listener and also
		// replaces the field's text.
		DropdownField dropdownField = new DropdownField(new DropdownClickListener() {
			@Override
			public void onClick(DropdownField field) {										
				openListDialog(field, options, listener, baseColor, fieldColor);
			}
		});		
	
		dropdownField.setColors(fieldColor, baseColor);
		dropdownField.setText(label);
		
		pane.getChildren().add(dropdownField);
		this.getChildren().add(pane);
	
		HBox.setMargin(pane, new Insets(topInset, 0, bottomInset, 0));
		
		return dropdownField;
	}
	
	/**
	 * The 400 by 200 dialog is placed near the field and owned by the main stage. show() returns
	 * at once, so the listener runs later, when a value is picked. The listener is notified before
	 * the field text changes.
	 */
	protected static void openListDialog(DropdownField comp, ArrayList<String> options, final ValueChangeListener listener, String baseColor, String fieldColor) {
		ListPickerDialog dialog = new ListPickerDialog(400, 200, baseColor, fieldColor, options, value -> {
			listener.onValueChanged(value);
			comp.setText(value);
		});
		WindowUtil.positionNear(dialog, comp);
		dialog.initOwner(MainStage.instance);
		dialog.show();	
	}

	/**
	 * Adds a normal fixed text field or a taggable variant, depending on the system settings
	 * radius				Specified radius, 0 = none, 1 = left, 2 = center, 3 = right, 4 = fully rounded
	 * label				Field label
	 * listener				Value change listener
	 */
	public final HBox addTextField(int radius, String label, ValueChangeListener listener) {
		final StackPane pane = new StackPane();
		
		String style = "";
		style += "-fx-background-color: " + baseColor + "; -fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";
		pane.setStyle(style + radiusStyle(radius));
		
		// The Pref setting is read once, when the field is built; changing it later does not swap
		// existing fields.
		if (Pref.getInstance().isTagEditingEnabled()) {
			// In the tag-editing branch the TagEditor's own callback reports edits; no text
			// listener is attached here.
			final TagEditor stf = new TagEditor(value -> {
				listener.onValueChanged(value);
			});
			
			stf.applyColors(fieldColor, baseColor);
			stf.setText(label);
	
			pane.getChildren().add(stf);
			this.getChildren().add(pane);
			
			HBox.setMargin(pane, new Insets(topInset, 0, bottomInset, 0));
			
			return stf;
		} else {
			final InsertTextField tf = new InsertTextField();
			tf.setColors(fieldColor, baseColor);
			// The condition fires whenever the text actually changes, including a first change
			// from null to a value. Only null to null and equal strings are ignored. Because the
			// listener is installed before setText below, the initial label is reported too when
			// it differs from the field's current text.
			tf.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
	            // Fires on any change, except when text first appears after null.
	            if (oldValue != null && !oldValue.equals(newValue)) {
					listener.onValueChanged(tf.getTextField().getText());
					tf.resizeField();
	            } else if (oldValue == null && newValue != null) {
					listener.onValueChanged(tf.getTextField().getText());
					tf.resizeField();
	            }
	        });

			tf.setText(label);

			// Platform.runLater defers a second resize until after this method returns, by which
			// time the pane has been added to the row below.
			Platform.runLater(() -> {
				tf.resizeField();
			});
	
			pane.getChildren().add(tf);
			this.getChildren().add(pane);
			
			HBox.setMargin(pane, new Insets(topInset, 0, bottomInset, 0));		
			
			return tf;
		}
	}
	
  	/**
	 * Adds a field with a button on the right side for picking a directory or file
	 * radius				Specified radius, 0 = none, 1 = left, 2 = center, 3 = right, 4 = fully rounded
	 * label				Field label
	 * extensions			Returns a list of extensions to use
	 * listener				Value change listener
	 * displayMode			Display mode, 1 = open, anything else = save
	 */
	
	public final HBox addFileChooserRow(int radius, String label, final ArrayList<String> extensions, final ValueChangeListener listener, int displayMode) {
		// displayMode 1 shows an open dialog; any other value shows a save dialog. Both branches
		// share the same filter and start-directory rules.
		final StackPane pane = new StackPane();
		
		String style = "";
		style += "-fx-background-color: " + baseColor + "; -fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";
		pane.setStyle(style + radiusStyle(radius));
		

		if (Pref.getInstance().isTagEditingEnabled()) {
			FilePathField dropdownField = new FilePathField(new FilePathListener() {
	
				@Override
				public void onPathChanged(String value) {
					listener.onValueChanged(value);
				}
	
				@Override
				public void onBrowse(FilePathField field) {
					FileChooser fc = new FileChooser();
					fc.setTitle("Open file");
					
					// A null list means a single "*.*" filter. Otherwise all entries go into one
					// "Files" filter, so each entry must be a glob pattern such as "*.txt".
					if (extensions == null) {
						fc.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("All files", "*.*"));
					} else {
						fc.getExtensionFilters().addAll(
								new FileChooser.ExtensionFilter(
										"Files", extensions.toArray(new String[0])));
					}
					
					// The stored directory must not be null, since isEmpty is called on it. It is
					// used only when it is non-empty and still exists.
					String initialPath = Pref.getInstance().getLastFileDirectory();
					          
					if (!initialPath.isEmpty()) { 
						File directory = new File(initialPath);
						if (directory != null && directory.exists()) {
							fc.setInitialDirectory(directory);
						}
					}
					
					File file = null;
					
					// Both dialogs are shown with no owner window and block until the user
					// dismisses them; cancelling returns null.
					switch (displayMode) {
					case 1: {
						file = fc.showOpenDialog(null);					
						break;
					}
					default: {
						file = fc.showSaveDialog(null);					
						break;							
					}
					}
						
					// A picked file updates the field, notifies the listener and stores its parent
					// directory for the next dialog. A root path has no parent, so nothing is
					// stored.
					if (file != null) {
						field.setText(file.getAbsolutePath());
						listener.onValueChanged(file.getAbsolutePath());					
						if (file.getParent() != null) {
							Pref.getInstance().setLastFileDirectory(file.getParent());
						}
					}
				}
			}, "...");		
	
	
			dropdownField.setColors(fieldColor, baseColor);
		
			dropdownField.setText(label);
			
			pane.getChildren().add(dropdownField);
			this.getChildren().add(pane);
		
			HBox.setMargin(pane, new Insets(topInset, 0, bottomInset, 0));
			
			return dropdownField;
		} else {
			
			// The plain branch's button handler only sets the text; the listener is reached
			// through the text property listener added below.
			PickerTextField customTF = new PickerTextField("...");
			
			customTF.setButtonHandler(new EventHandler<ActionEvent>() {
		         @Override
		         public void handle(ActionEvent arg0) {
		        	FileChooser fc = new FileChooser();
		 			fc.setTitle("Open file");
		 			
		 			if (extensions == null) {
		 				fc.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("All files", "*.*"));
		 			} else {
			 			fc.getExtensionFilters().addAll(
		 					new FileChooser.ExtensionFilter(
		 							"Files", extensions.toArray(new String[0])));
		 			}
		 			
		 			String initialPath = Pref.getInstance().getLastFileDirectory();
		 			          
		 			if (!initialPath.isEmpty()) { 
		 				File directory = new File(initialPath);
		 				if (directory != null && directory.exists()) {
		 					fc.setInitialDirectory(directory);
		 				}
		 			}
		 			
					File file = null;
					
					switch (displayMode) {
					case 1: {
						file = fc.showOpenDialog(null);					
						break;
					}
					default: {
						file = fc.showSaveDialog(null);					
						break;							
					}
					}
		 			
		 			if (file != null) {
		 					
		 				customTF.setText(file.getAbsolutePath());
		 				if (file.getParent() != null) {
		 					Pref.getInstance().setLastFileDirectory(file.getParent());
		 				}
		 			}
		         }
		      });

			customTF.setColors(fieldColor, baseColor);
			customTF.setText(label);

			Platform.runLater(() -> {
				customTF.resizeField();
			});

			// This listener is registered after setText(label), so the initial label is not
			// reported, unlike in addTextField.
			customTF.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
	            // oldValue is assumed non-null here. Picking a file sets the text, which reaches the
	            // listener through this path.
	            if (!oldValue.equals(newValue)) {
					listener.onValueChanged(newValue);
					customTF.resizeField();
	            }
	        });
			
			pane.getChildren().add(customTF);
			this.getChildren().add(pane);
		
			HBox.setMargin(pane, new Insets(topInset, 0, bottomInset, 0));
			
			return customTF;
		}
	}	

  	/**
	 * Adds a field with a button on the right side for picking a directory
	 * label				Field label
	 * listener				Value change listener
	 */

	public final HBox addDirectoryChooserRow(final String label, final ValueChangeListener listener) {
		// The radius is fixed at 3 (right side rounded), so this row is expected to end a group of
		// controls.
		final StackPane pane = new StackPane();
		
		String style = "";
		style += "-fx-background-color: " + baseColor + "; -fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";
		pane.setStyle(style + radiusStyle(3));
		
		if (Pref.getInstance().isTagEditingEnabled()) {
			FilePathField dropdownField = new FilePathField(new FilePathListener() {
	
				@Override
				public void onPathChanged(String value) {
					listener.onValueChanged(value);
				}
	
				@Override
				public void onBrowse(FilePathField field) {
					DirectoryChooser chooser = new DirectoryChooser();
					// The start folder comes from the current label, not from Pref. A path that
					// does not exist leaves the chooser at its default location.
					File directory = new File(label);
					if (directory != null && directory.exists()) {
						chooser.setInitialDirectory(directory);
					}
					chooser.setTitle(Messages.getString("AddOpenFolderAction.open_folder_directory_title"));					
					File file = chooser.showDialog(null);
					if (file != null) {
						field.setText(file.getAbsolutePath());
						listener.onValueChanged(file.getAbsolutePath());
						// The parent of the chosen folder is stored as the last folder directory,
						// which is kept apart from the last file directory used by the file
						// pickers.
						if (file.getParent() != null) {
							Pref.getInstance().setLastFolderDirectory(file.getParent());
						}
					} 
				}
			}, "...");
	
			dropdownField.setColors(fieldColor, baseColor);	
			dropdownField.setText(label);
			
			pane.getChildren().add(dropdownField);
			this.getChildren().add(pane);
		
			HBox.setMargin(pane, new Insets(topInset, 0, bottomInset, 0));
			
			return dropdownField;
		} else {
			PickerTextField customTF = new PickerTextField("...");
			customTF.setButtonHandler(new EventHandler<ActionEvent>() {
		         @Override
		         public void handle(ActionEvent arg0) {
		 			DirectoryChooser chooser = new DirectoryChooser();
					File directory = new File(label);
					if (directory != null && directory.exists()) {
						chooser.setInitialDirectory(directory);
					}
					chooser.setTitle(Messages.getString("AddOpenFolderAction.open_folder_directory_title"));
					
					File file = chooser.showDialog(null);
					if (file != null) {
						customTF.setText(file.getAbsolutePath());
						if (file.getParent() != null) {
							Pref.getInstance().setLastFolderDirectory(file.getParent());
						}
					}
		         }
		      });
	
			customTF.setColors(fieldColor, baseColor);
			customTF.setText(label);

			Platform.runLater(() -> {
				customTF.resizeField();
			});

			// As in addFileChooserRow, this is registered after the label is set, so only later
			// edits and picks reach the listener.
			customTF.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
	            if (!oldValue.equals(newValue)) {
					listener.onValueChanged(newValue);
					customTF.resizeField();
	            }
	        });

			pane.getChildren().add(customTF);
			this.getChildren().add(pane);		
		
			HBox.setMargin(pane, new Insets(topInset, 0, bottomInset, 0));
			
			return customTF;
		}
	}	
	
	/**
	 * Adds a multiline field
	 * label				Field label
	 * listener				Value change listener
	 * hListener			Height change listener
	 */
	public final HBox addMultilineText(String label, final ValueChangeListener listener, final HeightListener hListener) {

		// The margin and the row entry are set before the pane is styled and filled. The order
		// does not matter, because the pane is only laid out later.
		final StackPane pane = new StackPane();
		HBox.setMargin(pane, new Insets(topInset, 0, bottomInset, 0));

		this.getChildren().add(pane);

		String style = "";
		style += "-fx-background-color: " + baseColor + "; -fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";		
		
		pane.setStyle(style + radiusStyle(3));
		
		// In this branch hListener is never called; only the plain AutoSizeTextArea branch reports
		// height changes.
		if (Pref.getInstance().isTagEditingEnabled()) {
			final ValueInput cta = new ValueInput(new TextConsumer() {
				@Override
				public void accept(String value) {
					listener.onValueChanged(value);
				}
			});
			
			cta.setMultiline();
			cta.setColors(fieldColor, baseColor);
			cta.setText(label);

			pane.getChildren().add(cta);
			
			StackPane.setMargin(cta, new Insets(6, 0, 6, 0));
				
			return cta;
		} else {
			final AutoSizeTextArea cta = new AutoSizeTextArea();
			cta.setMultiline();
			cta.setColors(fieldColor, baseColor);
	        // Each real change notifies the listener, resizes the area and then passes the new
	        // computed height to hListener. hListener must therefore be non-null in this branch.
	        cta.getTextArea().textProperty().addListener((observable, oldValue, newValue) -> {
	            if (!oldValue.equals(newValue)) {
					listener.onValueChanged(newValue);
					cta.resize();
					hListener.onHeightChanged(cta.getComputedHeight());
	            }
	        });		
			// The text listener is already in place, so this call also reports the label and its
			// height when the label differs from the area's existing text.
			cta.setText(label);
			
			pane.getChildren().add(cta);
			StackPane.setMargin(cta, new Insets(6, 0, 6, 0));
				
			return cta;
		}
	}
	
	/**
	 * Adds a range of fields
	 */
	public final HBox[] addRangeFields(BaseAction action) {
		// Builds the sequence label, start field, label, end field. The labels and the start field
		// use radius 2 (no rounding) and the end field uses radius 3, so only the end of the row
		// is rounded.
		addLabelStyled(2, Messages.getString("General.for_range"), true);
		// The current property must be a String or null because of the cast. Null edits are
		// ignored, so the stored property keeps its last non-null value.
		final HBox rangeStart = addTextField(2, (String)action.getProperty("kRangeStart"), value -> {
			if (value != null) {
				action.setProperty("kRangeStart", (String) value);
			}
		});				
		addLabelStyled(2, Messages.getString("General.range_to"), true);
		final HBox rangeEnd = addTextField(3, (String)action.getProperty("kRangeEnd"), value -> {
			if (value != null) {
				action.setProperty("kRangeEnd", (String) value);
			}
		});
		// Returned in the order start, end so callers can reach both fields.
		HBox[] hboxArray = { rangeStart, rangeEnd };
		return hboxArray;
	}

	/**
	 * Adds a single line field
	 * label				Field label
	 * listener				Value change listener
	 */
	public final InsertFieldBox addInputField(String label, final ValueChangeListener listener) {
		// The radius is fixed at 2, so the pane has square corners and fits between other controls
		// in a row.
		final StackPane pane = new StackPane();
		
		String style = "";
		style += "-fx-background-color: " + baseColor + "; -fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";
		pane.setStyle(style + radiusStyle(2));
		
		final InsertFieldBox ct = new InsertFieldBox();
		ct.setColors(fieldColor, baseColor);
        // The listener is installed before setText, so a label that differs from the box's current
        // text is reported once. updateWidth runs on each change and once more after this method
        // returns.
        ct.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            if (!oldValue.equals(newValue)) {
				listener.onValueChanged(ct.getTextField().getText());
				ct.updateWidth();
            }
        });		
		ct.setText(label);
	
		Platform.runLater(() -> {
			ct.updateWidth();
		});
		
		pane.getChildren().add(ct);
		this.getChildren().add(pane);
	
		HBox.setMargin(pane, new Insets(topInset, 0, bottomInset, 0));
		
		return ct;
	}	
	
	/** 
	 * Adds a button with more functionality
	 * radius				Specified radius, 0 = none, 1 = left, 2 = center, 3 = right, 4 = fully rounded
	 * label				Field label
	 * listener				Value change listener
	 */
	public final DropdownField addActionButton(final int radius, String label, final DropdownClickListener listener) {
		// Unlike the other add methods, the click listener goes straight to the DropdownField, and
		// no value is reported back through this row.
		final StackPane pane = new StackPane();
		
		String style = "";
		style += "-fx-background-color: " + baseColor + ";" +
				 "	-fx-pref-height: 36px;-fx-font-size: 13px;-fx-padding: 0 5 0 10;" +
				 "-fx-text-fill: #ffffff;";
		pane.setStyle(style + radiusStyle(radius));
		
		final DropdownField actionButton = new DropdownField(listener);
		actionButton.setColors(fieldColor, baseColor);
		actionButton.setText(label);

		Platform.runLater(() -> {
			actionButton.updateWidth();
		});
		
		pane.getChildren().add(actionButton);
		this.getChildren().add(pane);
	
		HBox.setMargin(pane, new Insets(topInset, 0, bottomInset, 0));
		
		return actionButton;
	}	
		
		
	/**
	 * Adds a color picker component
	 * radius				Specified radius, 0 = none, 1 = left, 2 = center, 3 = right, 4 = fully rounded
	 * value				Initial value
	 * listener				Value change listener
	 */
	public final ColorPicker addColorPicker(int radius, int value, final ValueChangeListener listener) {
		final StackPane pane = new StackPane();
		
		String style = "";
		style += "-fx-background-color: " + baseColor + ";" +
				"	-fx-pref-height: 36px;-fx-padding: 0 5 0 10;" +			
				"-fx-text-fill: #ffffff;";
		pane.setStyle(style + radiusStyle(radius));	
	
		ColorPicker colorPicker = new ColorPicker();
		// The int is read as packed RGB. java.awt.Color(int) ignores the top byte and makes the
		// color opaque, so 0xFF0000 starts as pure red.
		colorPicker.setValue(ColorUtil.toFxColor(new Color(value)));
		// The value sent back is getRGB, which includes the alpha byte. Opaque red therefore comes
		// back as 0xFFFF0000, which is -65536 as an int, not 0xFF0000.
		colorPicker.setOnAction(event -> {
			listener.onValueChanged(ColorUtil.toAwtColor(colorPicker.getValue()).getRGB());
		});
		style = "";
		style += "-fx-background-color: " + fieldColor + ";-fx-background-radius: 10 10 10 10;";
		style += "-fx-border-width: 0;-fx-pref-height: 26px;";		
		colorPicker.setStyle(style);

		// Consuming pressed and released events stops them from bubbling to the row and its
		// ancestors.
		colorPicker.setOnMousePressed(event -> {
			event.consume();
		});

		colorPicker.setOnMouseReleased(event -> {
			event.consume();
		});
		
		// A right click builds a new context menu each time, so stored colors added since the last
		// click appear at once.
		colorPicker.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
                if (event.getButton() == MouseButton.SECONDARY) {
                	final ContextMenu ctxtmen = new ContextMenu();

                	ctxtmen.getStyleClass().add("GenericContextMenu");
                	
                	String style = ThemeManager.getInstance().getContextMenuStyle();       
                	ctxtmen.setStyle(style);
                	
                	MenuItem menuItem = new MenuItem();
                	menuItem.setText("Copy");
                	
               		menuItem.setOnAction(new EventHandler<ActionEvent>() {
               			@Override
               			public void handle(ActionEvent arg0) {
               				ColorUtil.storeColor(colorPicker.getValue());
               			}
               		});
               		
               		ctxtmen.getItems().add(menuItem);

               		// Each paste item is inserted at index 1, so paste entries sit between Copy
               		// and the separator, in reverse of the stored order. Stored colors A then B
               		// give Copy, Paste B, Paste A, separator.
               		if (ColorUtil.getStoredColors().size() > 0) {
	               		SeparatorMenuItem separatorItem = new SeparatorMenuItem();
	               		ctxtmen.getItems().add(separatorItem);

	               		for (final javafx.scene.paint.Color color : ColorUtil.getStoredColors()) {
	               			final String hexStringRGB = ColorUtil.toHexString(color);
	               			
	               			MenuItem menuItem2 = new MenuItem();               			
	               			menuItem2.setText(Messages.getString("General.paste") + " " + hexStringRGB);
	               			
	               			HBox pane = new HBox();	               			
	               			Notification.setPaneSize(pane, 16.0, 16.0);
	               			style = "";
	               			style += "-fx-background-color: " + hexStringRGB;	               			
	               			pane.setStyle(style);
	               			
	               			menuItem2.setGraphic(pane);
	               			menuItem2.setOnAction(new EventHandler<ActionEvent>() {
	               				@Override
	               				public void handle(ActionEvent arg0) {
	               					// Pasting sets the picker's color and reports it to the
	               					// listener as packed RGB with alpha, in the same form as the
	               					// action handler.
	               					colorPicker.setValue(color);
	               					listener.onValueChanged(ColorUtil.toAwtColor(color).getRGB());
	               				}
	               			});
	               			ctxtmen.getItems().add(1, menuItem2);
	               		}
               		}
               		
                	// The menu opens at the current screen pointer position read through AWT,
                	// owned by the main stage.
                	ctxtmen.show(MainStage.instance, MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
                	
                	event.consume();
                }
			}
		});

		
		pane.getChildren().add(colorPicker);
		this.getChildren().add(pane);
	
		HBox.setMargin(pane, new Insets(topInset, 0, bottomInset, 0));
		
		return colorPicker;
	}	
		
	/**
	 * Adds a numeric spinner component
	 * radius				Specified radius, 0 = none, 1 = left, 2 = center, 3 = right, 4 = fully rounded
	 * value				Initial value
	 * min					Minimum value
	 * max					Maximum value
	 * step					Step size
	 * listener				Value change listener
	 */
	public final NumberSpinner addSlider(int radius, int value, int min, int max, int step, final ValueChangeListener listener) {
		final StackPane pane = new StackPane();
		
		String style = "";
		style += "-fx-background-color: " + baseColor + ";" +
				"	-fx-pref-height: 36px;-fx-padding: 0 5 0 10;" +			
				"-fx-text-fill: #ffffff;";
		pane.setStyle(style + radiusStyle(radius));	
	
		// The bounds, step and listener are all in place before setValue. Whatever the spinner
		// does with the initial value then happens under those limits, with the listener already
		// attached.
		final NumberSpinner spinner = new NumberSpinner();
		spinner.setMinValue(min);
		spinner.setMaxValue(max);
		spinner.setStep(step);
		spinner.useWideField();
		
		spinner.setListener((newValue, oldValue) -> {
			listener.onValueChanged((int)newValue);
        });
		
		spinner.applyStyles(fieldColor, baseColor);
		spinner.setValue(value);

		pane.getChildren().add(spinner);
		this.getChildren().add(pane);
	
		HBox.setMargin(pane, new Insets(topInset, 0, bottomInset, 0));
		
		return spinner;
	}	

	/**
	 * Adds a text field (fixed size)
	 * label				Initial text
	 * listener				Value change listener
	 */
	public final TextField addPlainTextField(String label, final ValueChangeListener listener) {
		final StackPane pane = new StackPane();
		
		String style = "";
		style += "-fx-background-color: " + baseColor + "; -fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";
		pane.setStyle(style + radiusStyle(2));
		
		final TextField ct = new TextField();		
		
        // The filter runs in the capturing phase and consumes every context-menu request, so the
        // TextField's default menu never appears.
        ct.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> {
        	event.consume();
        });

		style = "";
		style += "-fx-background-color: " + fieldColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;";
		ct.setStyle(style);
        
        // The listener is installed before setText, so a label that differs from the empty initial
        // text is reported once. The width is refit on each change and once more after this method
        // returns.
        ct.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!oldValue.equals(newValue)) {
				listener.onValueChanged(ct.getText());
				WindowUtil.fitWidth(ct);
            }
        });		

        ct.setText(label);
	
		Platform.runLater(() -> {
			WindowUtil.fitWidth(ct);
		});
		
		pane.getChildren().add(ct);
		this.getChildren().add(pane);
	
		HBox.setMargin(pane, new Insets(topInset, 0, bottomInset, 0));
		
		return ct;
	}	
	
	/**
	 * Adds a field with a button for picking a file
	 * label				Initial label
	 * listener				Value change listener	 
	 */
	public final ButtonTextField addFilePicker(String label, final ValueChangeListener listener) {
		// The radius is fixed at 3. Only file picks are reported: no text listener is attached, so
		// typing in the field does not reach the listener.
		final StackPane pane = new StackPane();
		
		String style = "";
		style += "-fx-background-color: " + baseColor + "; -fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;";
		pane.setStyle(style + radiusStyle(3));
		
		final ButtonTextField bt = new ButtonTextField("...");
		bt.setColors(fieldColor, baseColor);
        bt.setText(label);
        // The field is sized immediately for the label and again after this method returns, once
        // the pane is in the row.
        bt.resizeField();
        
        bt.setButtonHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent arg0) {
            	FileChooser fc = new FileChooser();
    			fc.setTitle("Open file");
    			
    			fc.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("All files", "*.*"));
    			          
    			String initialPath = Pref.getInstance().getLastFileDirectory();
    			
    			if (!initialPath.isEmpty()) {         			          
    				File directory = new File(initialPath);             			          
    				if (directory != null && directory.exists()) {             			              
    					fc.setInitialDirectory(directory);             			          
    				}             			          
    			}          			      		
            				              
                File file = fc.showOpenDialog(null);
                		                
                // On a pick, the listener gets the path before the field text is replaced. The
                // parent directory is then saved for the next file dialog and the field is resized
                // to fit the new path.
                if(file != null) {                        
                	String path = file.getAbsolutePath();
                	listener.onValueChanged(path);
                	bt.getTextField().setText(path);
                	
            		if (file.getParent() != null) {
            			Pref.getInstance().setLastFileDirectory(file.getParent());
            		}
            		
                	bt.resizeField();              	
                }
            }
        });

        Platform.runLater(() -> {
			bt.resizeField();
		});
		
		pane.getChildren().add(bt);
		this.getChildren().add(pane);
	
		HBox.setMargin(pane, new Insets(topInset, 0, bottomInset, 0));
		
		return bt;
	}	
	
}
