/*
 * Holds one editable property of a touch object and builds its JavaFX editor row. createRow picks
 * a control by kind, and every control's listener writes straight back into value, or
 * secondaryValue for the second gradient picker, so the caller reads the result with getValue
 * after the user is done. Setters such as setKind, setPackItems, setStringChoices and resetRange
 * must run before createRow, because the row reads them only while being built. For image rows the
 * row keeps its ImageView, and chooseImage, openIconPack and the edit handler store a newly
 * imported file name in value and then call refreshImage.
 */
package app.touch.editor;

import app.core.text.AppPaths;
import app.core.model3.OptionItem;
import app.core.utilities.Pref;
import app.core.log.Logger;
import app.core.tagedit.AutoSizeTextArea;
import app.core.tagedit.NumberSpinner;
import app.core.tagedit.ToggleListener;
import app.core.tagedit.ToggleSwitch;
import app.frames.IconPackFrame;
import app.frames.Messages;
import app.frames.TouchObjectFrame;
import app.image.adjust.ImageAdjustment;
import app.events2.ColorUtil;
import app.events2.ImageUtil;
import app.events2.Notification;
import app.events2.PointerPosition;
import app.events2.WindowUtil;
import app.core.theme.ThemeManager;

import com.google.common.io.Files;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import net.coobird.thumbnailator.Thumbnails;

/**
 * Builds the editor row for a single touch-object property and holds the
 * current value of that property. Depending on the editor kind the row holds a
 * ComboBox, ToggleSwitch, ColorPicker, image preview, number spinner or text
 * field. The value can be read back when the parent saves the object.
 */
public final class TouchObjectEditor {

	/**
	 * Set by every constructor; createRow never reads it and switches on kind instead.
	 */
	private int mode = -1;
	/**
	 * Its type depends on kind: an Integer item id or a String for option lists, a String file
	 * name for images, a Boolean for toggles, a number for spinners, a String for text, and a
	 * packed RGB Integer for colors.
	 */
	Object value = null;
	/**
	 * Second gradient color as a packed RGB Integer, read only by the kind 6 row.
	 */
	private Object secondaryValue = null;
	/**
	 * Defaults to 1, which no case matches, so an editor left with this kind gets a text row.
	 */
	private int kind = 1;

	/** Image adjustments attached to a mapped image. */
	ArrayList<ImageAdjustment> references = null;

	/**
	 * Assigned only when a kind 2 row is built; refreshImage relies on that row having been
	 * created first.
	 */
	private ImageView imageView = null;

	/**
	 * Used for kind 4 rows only while stringChoices is null; each item's id is what gets stored in
	 * value.
	 */
	private ArrayList<OptionItem> packItems = null;
	/**
	 * When non-null, a kind 4 row lists these strings instead of packItems and stores the chosen
	 * string itself.
	 */
	private ArrayList<String> stringChoices = null;

	private int rangeMin = 0;
	/**
	 * Upper bound for the spinner; createRow passes 0 as the lower bound.
	 */
	private int rangeMax = 100;
	private int rangeStep = 1;

	/**
	 * Constructs an editor with a simple value and a specific mode.
	 *
	 * @param newMode the editor mode
	 * @param val     the initial value
	 */
	public TouchObjectEditor(int newMode, Object val) {
		this.mode = newMode;
		this.value = val;
	}

	/**
	 * Constructs an editor for mapped images (mode is set to 2).
	 *
	 * @param img  the image filename
	 * @param adjs list of attached image adjustments
	 */
	public TouchObjectEditor(Object img, ArrayList<ImageAdjustment> adjs) {
		// Images are always stored under mode 2, and the adjustment list is kept by reference, not
		// copied.
		this.mode = 2;
		this.value = img;
		this.references = adjs;
	}

	/**
	 * Constructs an editor for gradient colors (mode is set to 11).
	 * 
	 * @param first  the first color RGB integer value
	 * @param second the second color RGB integer value
	 */
	public TouchObjectEditor(int first, int second) {
		// Both colors are boxed into Object fields; a kind 6 row later casts each back to Integer.
		this.mode = 11;
		this.value = first;
		this.secondaryValue = second;
	}

	public final int getMode() { return mode; }
	public final Object getValue() { return value; }

	/**
	 * Sets the value of this editor directly.
	 * 
	 * @param neu the new value to hold
	 */
	public final void setValue(Object neu) { this.value = neu; }

	/**
	 * Sets the kind (type) of the editor row.
	 * 
	 * @param newKind the editor type
	 */
	public final void setKind(int newKind) { this.kind = newKind; }

	/**
	 * Creates the visual UI components representing this property row.
	 * 
	 * @param labelColor   the label text
	 * @param theme        the second style value passed to the text and number editors
	 * @param primaryColor the primary accent color
	 * @param parent       reference to the parent TouchObjectFrame
	 * @return configured HBox containing the editor elements
	 */
	public final HBox createRow(String labelColor, String theme, String primaryColor, TouchObjectFrame parent) {
		// The default branch sits above cases 5 and 6, but Java matches case labels regardless of
		// order, so kinds 5 and 6 still reach their own branches.
		switch (kind) {
		case 4: { // option list
			String label = labelColor;
			String color = primaryColor;

			HBox editorControl = new HBox();
			editorControl.setPadding(new Insets(4, 0, 4, 0));
			Label ccl;
			editorControl.getChildren().add(ccl = new Label(label));
			ccl.setStyle("-fx-background-color: transparent;"
					+ "-fx-padding: 4 0 0 0; -fx-text-fill: #ffffff; -fx-min-width: 200px; -fx-font-weight: bold;"
					+ "-fx-font-size: 13px;");

			// With no string choices the combo is built from packItems, so both value and
			// packItems must already be set for this branch.
			if (stringChoices == null) {
				ComboBox<OptionItem> combo = new ComboBox<>();
				combo.setStyle("-fx-background-color: " + color
						+ ";-fx-background-radius: 6 6 6 6;-fx-border-width: 0px;" + "-fx-text-fill: #ffffff; "
						+ "-fx-font-size: 13px;");

				combo.setCellFactory(param -> new PackItemCell(color));
				// Because the handler is registered before setValue, the initial selection already
				// passes through it and rewrites value in the same form it will keep.
				combo.setOnAction(e -> { value = combo.getValue().getItemId(); });
				// findItem maps the stored Integer id back to its OptionItem, so value must hold
				// an Integer here.
				combo.setValue(WindowUtil.findItem(((Integer) value).intValue(), packItems));
				for (OptionItem vel : packItems)
					combo.getItems().add(vel);
				editorControl.getChildren().add(combo);
				HBox.setMargin(combo, new Insets(0, 0, 0, 0));

			} else {
				ComboBox<String> combo = new ComboBox<>();
				combo.setStyle("-fx-background-color: " + primaryColor
						+ ";-fx-background-radius: 6 6 6 6;-fx-border-width: 0px;" + "-fx-text-fill: #ffffff; "
						+ "-fx-font-size: 13px;");
				combo.setCellFactory(param -> new StringItemCell(color));
				combo.setOnAction(e -> { value = combo.getValue(); });
				combo.setValue((String) value);
				for (String vel : stringChoices)
					combo.getItems().add(vel);
				editorControl.getChildren().add(combo);
				HBox.setMargin(combo, new Insets(0, 0, 0, 0));
			}
			return editorControl;
		}

		case 2: { // mapped image
			String label = labelColor;
			String primColor = primaryColor;
			// The stored name is resolved through ImageUtil.getImagePath, the same lookup
			// refreshImage uses.
			String imageFileName = (String) value;
			
			HBox editorControl = new HBox();
			editorControl.setPadding(new Insets(4, 0, 4, 0));
			Label ccl;
			editorControl.getChildren().add(ccl = new Label(label));
			ccl.setStyle("-fx-background-color: transparent;"
					+ "\t-fx-pref-height: 64px; -fx-padding: 0 0 0 0; -fx-text-fill: #ffffff; -fx-min-width: 200px; -fx-font-weight: bold;"
					+ "-fx-font-size: 13px;");

			imageView = new ImageView();
			File file = new File(ImageUtil.getImagePath(imageFileName));
			// Loaded to fit within 64 by 64, keeping the aspect ratio and with smooth scaling, so
			// large files stay small in the row.
			Image image = new Image(file.toURI().toString(), 64, 64, true, true);
			imageView.setImage(image);
			imageView.setPreserveRatio(true);
			editorControl.getChildren().add(imageView);

			Button button = new Button(Messages.getString("Button.Change_Image"));
			button.getStyleClass().add("InlineActionButton");
			button.setStyle("colorDark: " + primColor + ";");
			// Each button gets its own handler that holds this editor and the button, and the
			// handler uses the button to find the window that owns it.
			button.setOnAction(new ChangeImageHandler(this, button));
			HBox.setMargin(button, new Insets(20, 0, 0, 20));
			editorControl.getChildren().add(button);

			button = new Button(Messages.getString("TouchObjectFrame.MenuItem_edit_icon") + "...");
			button.getStyleClass().add("InlineActionButton");
			button.setStyle("colorDark: " + primColor + ";");
			button.setOnAction(new EditImageHandler(this, button));
			HBox.setMargin(button, new Insets(20, 0, 0, 20));
			editorControl.getChildren().add(button);
			return editorControl;
		}

		case 3: { // toggle
			String label = labelColor;
			HBox editorControl = new HBox();
			editorControl.setPadding(new Insets(4, 0, 4, 0));
			Label ccl;
			editorControl.getChildren().add(ccl = new Label(label));
			ccl.setStyle("-fx-background-color: transparent;"
					+ "\t-fx-pref-height: 36px; -fx-padding: 0 0 0 0; -fx-text-fill: #ffffff; -fx-min-width: 200px; -fx-font-weight: bold;"
					+ "-fx-font-size: 13px;");

			// The listener writes the new state straight into value, so there is nothing to read
			// back from the switch later.
			ToggleSwitch toggle = new ToggleSwitch(new ToggleListener() {
				@Override
				public final void onValueChanged(boolean o) {
					value = o;
				}
			});
			// value must already hold a Boolean; the unboxing cast fails on anything else,
			// including null.
			toggle.setSelected(((Boolean) value).booleanValue());
			editorControl.getChildren().add(toggle);
			HBox.setMargin(toggle, new Insets(6, 0, 0, 0));
			return editorControl;
		}

		case 7: { // number
			String label = labelColor;
			String color = primaryColor;
			String theme2 = theme;
			HBox editorControl = new HBox();
			editorControl.setPadding(new Insets(4, 0, 4, 0));
			Label ccl;
			editorControl.getChildren().add(ccl = new Label(label));
			ccl.setStyle("-fx-background-color: transparent;"
					+ "-fx-padding: 4 0 0 0; -fx-text-fill: #ffffff; -fx-min-width: 200px; -fx-font-weight: bold;"
					+ "-fx-font-size: 13px;");

			// The range comes from rangeMax and rangeStep, for example 0 to 100 in steps of 1 by
			// default, or 0 to 50 after resetRange.
			NumberSpinner spinner = new NumberSpinner(0, rangeMax, rangeStep, 0);
			spinner.applyStyles(color, theme2);
			// The listener stores the spinner's current number; a null value starts the spinner at
			// 0.
			spinner.setListener((current, previous) -> value = current);
			spinner.setValue(value == null ? 0 : (double) value);

			editorControl.getChildren().add(spinner);
			return editorControl;
		}

		default: { // text
			String label = labelColor;
			String theme1 = theme;
			String primColor = primaryColor;
			HBox editorControl = new HBox();
			editorControl.setPadding(new Insets(4, 0, 4, 0));
			Label ccl;
			editorControl.getChildren().add(ccl = new Label(label));
			ccl.setStyle("-fx-background-color: transparent;"
					+ "-fx-padding: 4 0 0 0; -fx-text-fill: #ffffff; -fx-min-width: 200px; -fx-font-weight: bold;"
					+ "-fx-font-size: 13px;");

			AutoSizeTextArea text = new AutoSizeTextArea();
			text.setColors(primColor, theme1);
			// The listener is added before setText so that later edits are captured; the initial
			// text from value passes through it as well.
			text.getTextArea().textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> ov, String oldText, String newText) {
					// Any change, including one that differs only in letter case, updates value
					// and resizes the area.
					if (!oldText.equals(newText)) {
						value = newText;
						text.resize();
					}
				}
			});
			// A null value shows as empty text, and since "" to "" is no change, value stays null
			// until the user types.
			text.setText(value == null ? "" : (String) value);
			// Deferred to a later turn of the FX thread so scroll bars and sizing are adjusted
			// after createRow has returned the row to its caller.
			Platform.runLater(() -> {
				text.hideScrollBars();
				text.resize();
			});
			editorControl.getChildren().add(text);
			return editorControl;
		}

		case 5: { // single color
			String label = labelColor;
			String color = primaryColor;
			HBox editorControl = new HBox();
			editorControl.setPadding(new Insets(4, 0, 4, 0));
			Label ccl;
			editorControl.getChildren().add(ccl = new Label(label));
			ccl.setStyle("-fx-background-color: transparent;"
					+ "-fx-padding: 4 0 0 0; -fx-text-fill: #ffffff; -fx-min-width: 200px; -fx-font-weight: bold;"
					+ "-fx-font-size: 13px;");

			ColorPicker picker = new ColorPicker();
			// java.awt.Color(int) reads only the RGB bits and makes the color opaque; the handler
			// stores getRGB, which includes the alpha byte.
			picker.setValue(ColorUtil.toFxColor(new Color((Integer) value)));
			picker.setOnAction(evt -> {
				value = (ColorUtil.toAwtColor(picker.getValue()))
						.getRGB();
			});
			picker.setStyle("-fx-background-color: " + color + ";"
					+ "-fx-background-radius: 6 6 6 6;-fx-border-width: 0;" + "-fx-pref-height: 26px; "
					+ "-fx-font-size: 13px;");
			// Consuming press and release keeps these events from bubbling up to the row's parent
			// nodes.
			picker.setOnMousePressed(e -> { e.consume(); });
			picker.setOnMouseReleased(e -> { e.consume(); });

			// A right click builds a fresh menu each time, so it always lists the current contents
			// of the copied-color store.
			picker.setOnMouseClicked(evt -> {
				if (evt.getButton() == MouseButton.SECONDARY) {
					ContextMenu cm = new ContextMenu();
					cm.getStyleClass().add("GenericContextMenu");
					cm.setStyle(ThemeManager.getInstance().getStyle());

					MenuItem mi = new MenuItem();
					mi.setText("Copy");
					mi.setOnAction(t -> {
						ColorUtil.copyColor(picker.getValue());
					});
					cm.getItems().add(mi);

					if (ColorUtil.getCopiedColors().size() > 0) {
						cm.getItems().add(new SeparatorMenuItem());

						for (javafx.scene.paint.Color col : ColorUtil.getCopiedColors()) {
							String hexCode = ColorUtil.toHex(col);
							mi = new MenuItem();
							mi.setText(Messages.getString("General.paste") + " " + hexCode);
							HBox hb = new HBox();
							Notification.setPaneSize(hb, 16, 16);
							hb.setStyle("-fx-background-color: " + hexCode);
							mi.setGraphic(hb);
							javafx.scene.paint.Color zu = col;
							mi.setOnAction(t -> {
								picker.setValue(zu);
								value = (ColorUtil.toAwtColor(zu))
										.getRGB();
							});
							// Each paste item goes in at index 1, directly under Copy, so the list
							// ends up reversed: copied colors A then B give Copy, B, A, separator.
							cm.getItems().add(1, mi);
						}
					}
					// Shown over the parent TouchObjectFrame at the pointer position, not anchored
					// to the picker.
					cm.show(parent, PointerPosition.getX(), PointerPosition.getY());
					evt.consume();
				}
			});
			editorControl.getChildren().add(picker);
			return editorControl;
		}

		// Same right-click handling as the single color row, but this row has two pickers: the
		// first writes value and the second writes secondaryValue.
		case 6: { // two gradient colors
			String label = labelColor;
			String color = primaryColor;
			HBox editorControl = new HBox();
			editorControl.setPadding(new Insets(4, 0, 4, 0));
			Label ccl;
			editorControl.getChildren().add(ccl = new Label(label));
			ccl.setStyle("-fx-background-color: transparent;"
					+ "-fx-padding: 4 0 0 0; -fx-text-fill: #ffffff; -fx-min-width: 200px; -fx-font-weight: bold;"
					+ "-fx-font-size: 13px;");

			ColorPicker picker = new ColorPicker();
			picker.setValue(ColorUtil.toFxColor(new Color((Integer) value)));
			picker.setOnAction(evt -> {
				value = (ColorUtil.toAwtColor(picker.getValue()))
						.getRGB();
			});
			picker.setStyle("-fx-background-color: " + color + ";"
					+ "-fx-background-radius: 6 6 6 6;-fx-border-width: 0;" + "-fx-pref-height: 26px; "
					+ "-fx-font-size: 13px;");
			picker.setOnMousePressed(e -> { e.consume(); });
			picker.setOnMouseReleased(e -> { e.consume(); });

			picker.setOnMouseClicked(evt -> {
				if (evt.getButton() == MouseButton.SECONDARY) {
					ContextMenu cm = new ContextMenu();
					cm.getStyleClass().add("GenericContextMenu");
					cm.setStyle(ThemeManager.getInstance().getStyle());

					MenuItem mi = new MenuItem();
					mi.setText("Copy");
					mi.setOnAction(t -> {
						ColorUtil.copyColor(picker.getValue());
					});
					cm.getItems().add(mi);

					if (ColorUtil.getCopiedColors().size() > 0) {
						cm.getItems().add(new SeparatorMenuItem());

						for (javafx.scene.paint.Color col : ColorUtil.getCopiedColors()) {
							String hexCode = ColorUtil.toHex(col);
							mi = new MenuItem();
							mi.setText(Messages.getString("General.paste") + " " + hexCode);
							HBox hb = new HBox();
							Notification.setPaneSize(hb, 16, 16);
							hb.setStyle("-fx-background-color: " + hexCode);
							mi.setGraphic(hb);
							javafx.scene.paint.Color zu = col;
							mi.setOnAction(t -> {
								picker.setValue(zu);
								value = (ColorUtil.toAwtColor(zu))
										.getRGB();
							});
							cm.getItems().add(1, mi);
						}
					}
					cm.show(parent, PointerPosition.getX(), PointerPosition.getY());
					evt.consume();
				}
			});
			editorControl.getChildren().add(picker);

			ColorPicker secondPicker = new ColorPicker();
			// secondaryValue must hold an Integer, as the two-int constructor sets it; the cast
			// fails on null.
			secondPicker.setValue(ColorUtil.toFxColor(new Color((Integer) secondaryValue)));
			secondPicker.setOnAction(evt -> {
				secondaryValue = (ColorUtil.toAwtColor(secondPicker.getValue()))
						.getRGB();
			});
			secondPicker.setStyle("-fx-background-color: " + color + ";"
					+ "-fx-background-radius: 6 6 6 6;-fx-border-width: 0;" + "-fx-pref-height: 26px; "
					+ "-fx-font-size: 13px;");
			secondPicker.setOnMousePressed(e -> { e.consume(); });
			secondPicker.setOnMouseReleased(e -> { e.consume(); });

			// The paste items here set the second picker and secondaryValue, leaving value
			// unchanged.
			secondPicker.setOnMouseClicked(evt -> {
				if (evt.getButton() == MouseButton.SECONDARY) {
					ContextMenu cm = new ContextMenu();
					cm.getStyleClass().add("GenericContextMenu");
					cm.setStyle(ThemeManager.getInstance().getStyle());

					MenuItem mi = new MenuItem();
					mi.setText("Copy");
					mi.setOnAction(t -> {
						ColorUtil.copyColor(secondPicker.getValue());
					});
					cm.getItems().add(mi);

					if (ColorUtil.getCopiedColors().size() > 0) {
						cm.getItems().add(new SeparatorMenuItem());

						for (javafx.scene.paint.Color col : ColorUtil.getCopiedColors()) {
							String hexCode = ColorUtil.toHex(col);
							mi = new MenuItem();
							mi.setText(Messages.getString("General.paste") + " " + hexCode);
							HBox hb = new HBox();
							Notification.setPaneSize(hb, 16, 16);
							hb.setStyle("-fx-background-color: " + hexCode);
							mi.setGraphic(hb);
							javafx.scene.paint.Color zu = col;
							mi.setOnAction(t -> {
								secondPicker.setValue(zu);
								secondaryValue = (ColorUtil.toAwtColor(zu))
										.getRGB();
							});
							cm.getItems().add(1, mi);
						}
					}
					cm.show(parent, PointerPosition.getX(), PointerPosition.getY());
					evt.consume();
				}
			});
			editorControl.getChildren().add(secondPicker);
			HBox.setMargin(secondPicker, new Insets(0, 0, 0, 20));
			return editorControl;
		}
		}
	}

	/**
	 * Builds a dropdown menu containing options to choose image files or open the
	 * icon pack.
	 *
	 * @param stage the parent JavaFX Stage
	 * @return ContextMenu with image selection options
	 */
	final ContextMenu buildImageMenu(Stage stage) {
		// Two entries: from file runs chooseImage, and from icon pack runs openIconPack through an
		// IconPackHandler, both on the given stage.
		ContextMenu menu = new ContextMenu();
		MenuItem menuItem;

		menuItem = new MenuItem();
		menuItem.setText(Messages.getString("TouchObjectFrame.MenuItem_from_file"));
		menuItem.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				chooseImage(stage);
			}
		});
		menu.getItems().add(menuItem);

		menuItem = new MenuItem();
		menuItem.setText(Messages.getString("TouchObjectFrame.MenuItem_from_icon_pack"));
		menuItem.setOnAction(new IconPackHandler(this, stage));
		menu.getItems().add(menuItem);

		return menu;
	}

	/**
	 * Opens a local file chooser for .jpg, .png and .gif images. Imports and
	 * optionally thumbnails the selected file before refreshing the view.
	 *
	 * @param stage the parent JavaFX Stage
	 */
	protected final void chooseImage(Stage stage) {
		// Choose an image from the hard drive
		String curDir = Pref.getInstance().getImageDirectory();
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(Messages.getString("TouchObjectFrame.open_file_image_title"));
		fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter(
				Messages.getString("TouchObjectFrame.open_file_image_title"), "*.jpg", "*.png", "*.gif"));
		File file;
		// The remembered directory is used only if it still exists; otherwise the chooser opens at
		// its own default.
		if ((file = new File(curDir)).exists()) {
			fileChooser.setInitialDirectory(file);
		}
		if ((file = fileChooser.showOpenDialog(stage)) != null) {
			// Stores the folder of the picked file, so the next chooser opens there.
			Pref.getInstance().setImageDirectory(file.getParent());

			// value changes only after a successful import; a cancelled chooser or a failed import
			// leaves the row unchanged.
			String imported = importImageFile(file.getAbsolutePath());
			if (imported != null) {
				value = imported;
				refreshImage();
			}
		}
	}

	/**
	 * Refreshes the image preview widget by loading from the local disk image
	 * file.
	 */
	final void refreshImage() {
		// Reloads at 64 by 64 from the current value; imageView is null unless a kind 2 row was
		// built, so calling this earlier fails.
		File file = new File(ImageUtil.getImagePath((String) value));
		Image image = new Image(file.toURI().toString(), 64, 64, true, true);
		imageView.setImage(image);
	}

	/**
	 * Opens the IconPackFrame to browse icons.
	 *
	 * @param stage the parent JavaFX Stage
	 */
	protected final void openIconPack(Stage stage) {
		// The callback receives the chosen icon's path and runs the same import-and-refresh steps
		// as chooseImage.
		IconPackFrame ipf = new IconPackFrame(stage, path -> {
			String imported = importImageFile(path);
			if (imported != null) {
				value = imported;
				refreshImage();
			}
		});
		ipf.show();
	}

	// ── Image importing ────────────────────────────────────────

	private static String importImageFile(String imageFile) {
		// Copies the picked file into the images directory under a new name and returns that name.
		// GIFs are copied byte for byte; every other file is resized by Thumbnailator to fit
		// within 128 by 128 and written as ARGB.
		boolean doit = true;
		String extension = ".png";
		// The check ignores case, so "Cat.JPG" maps to ".jpg"; names with neither ".jpg" nor
		// ".gif", such as ".jpeg", are written under ".png".
		if (imageFile.toLowerCase().contains(".jpg"))
			extension = ".jpg";
		// Checked after JPG, so a path containing both ".jpg" and ".gif" is treated as a GIF.
		if (imageFile.toLowerCase().contains(".gif")) {
			extension = ".gif";
			doit = false;
		}
		// The new name is the current time in milliseconds plus the extension, for example
		// "<millis>.png".
		String fileName = new Date().getTime() + extension;
		String targetImage = AppPaths.getImagesDirectory() + File.separator + fileName;
		try {
			if (doit)
				Thumbnails.of(imageFile).size(128, 128).imageType(BufferedImage.TYPE_INT_ARGB).toFile(targetImage);

			else
				Files.copy(new File(imageFile), new File(targetImage));
		} catch (IOException ex) {
			// a failed copy returns null so the current value is kept
			Logger.getInstance().logError("Edit Button", "Could not import image " + imageFile + ": " + ex.getMessage());
			return null;
		}
		// The name is returned only when the write succeeded.
		return fileName;
	}

	public final void setPackItems(ArrayList<OptionItem> newPackItems) {
		this.packItems = newPackItems;
	}

	public final Object getSecondaryValue() {
		return secondaryValue;
	}

	/**
	 * Returns the attached image adjustments, or an empty list when there are none.
	 * 
	 * @return the array list of referenced ImageAdjustment objects
	 */
	public final ArrayList<ImageAdjustment> getReferences() {
		// Returns a new empty list rather than null, so adding to the result does not change this
		// editor when no list was attached.
		if (references == null)
			return new ArrayList<>();
		return references;
	}

	/**
	 * A non-null list makes kind 4 rows show these strings; null switches them back to packItems.
	 */
	public final void setStringChoices(ArrayList<String> list) {
		this.stringChoices = list;
	}

	/**
	 * Only rows built after this call see the narrower range, because the spinner reads the fields
	 * while createRow runs.
	 */
	public final void resetRange() {
		this.rangeMin = 0;
		this.rangeMax = 50;
		this.rangeStep = 1;
	}
}
