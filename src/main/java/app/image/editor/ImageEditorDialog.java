package app.image.editor;

import app.events2.ImageUtil;
import app.events2.Notification;
import app.frames.BaseFrame;
import app.frames.Messages;
import app.image.adjust.ChangeListener2;
import app.image.adjust.ImageAdjustment;
import app.image.adjust.ReplaceColorAdjustment;
import app.image.adjust.ReplaceColorAdjustment2;

import java.io.File;
import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * The icon editor: shows a button icon with its image adjustments applied, lets the user add,
 * remove and tune adjustments (the settings panel of the selected one) and hands the edited
 * list back on save. The adjustments are edited as copies; cancel leaves the caller's list as it
 * was.
 */
public class ImageEditorDialog extends BaseFrame {

	/** Told the image path and the edited adjustments when the user saves. */
	public interface EditCallback {
		void onEdited(String imagePath, ArrayList<ImageAdjustment> adjustments);
	}

	private final String imagePath;
	private final Image original;
	private final ChangeListener2 listener;
	private final EditCallback callback;
	private final ListView<ImageAdjustment> list = new ListView<>();
	private final ImageView preview = new ImageView();
	private final StackPane settings = new StackPane();

	/**
	 * @param imagePath  the icon file to edit
	 * @param owner      the window the editor belongs to
	 * @param background colour behind the preview; null for the default dark grey
	 * @param listener   also told about every change (for a live preview elsewhere); may be null
	 * @param callback   told the result when the user saves
	 */
	public ImageEditorDialog(String imagePath, Stage owner, Color background, ChangeListener2 listener, EditCallback callback) {
		this.imagePath = imagePath;
		this.listener = listener;
		this.callback = callback;
		this.original = new Image(new File(imagePath).toURI().toString());
		initStyle(StageStyle.UNDECORATED);
		initModality(Modality.WINDOW_MODAL);
		setTitle(Messages.getString("IconEdit.title"));

		preview.setPreserveRatio(true);
		preview.setFitWidth(256);
		preview.setFitHeight(256);
		StackPane previewPane = new StackPane(preview);
		previewPane.setPrefSize(300, 300);
		String bg = background == null ? "#1e1e1e" : toHex(background);
		previewPane.setStyle("-fx-background-color: " + bg + ";");

		list.setPrefWidth(260);
		list.setCellFactory(v -> new ListCell<ImageAdjustment>() {
			@Override
			protected void updateItem(ImageAdjustment item, boolean empty) {
				super.updateItem(item, empty);
				setText(empty || item == null ? null : nameOf(item));
			}
		});
		list.getSelectionModel().selectedItemProperty().addListener((o, was, now) -> showSettings(now));

		Button addColor = new Button(Messages.getString("IconEdit.add_replace_color"));
		addColor.setOnAction(e -> add(new ReplaceColorAdjustment(this::changed)));
		Button addGradient = new Button(Messages.getString("IconEdit.add_replace_with_gradient"));
		addGradient.setOnAction(e -> add(new ReplaceColorAdjustment2(this::changed)));
		Button remove = new Button(Messages.getString("IconEdit.remove_adjustment"));
		remove.setOnAction(e -> {
			ImageAdjustment selected = list.getSelectionModel().getSelectedItem();
			if (selected != null) {
				list.getItems().remove(selected);
				changed();
			}
		});
		HBox buttons = new HBox(6, addColor, addGradient, remove);
		VBox left = new VBox(8, list, buttons);
		left.setPadding(new Insets(8));

		VBox center = new VBox(8, previewPane, settings);
		center.setPadding(new Insets(8));

		BorderPane root = new BorderPane();
		BorderPane titleBar = Notification.createTitleBarWithClose(this, Messages.getString("IconEdit.title"));
		makeDraggable(titleBar);
		root.setTop(titleBar);
		root.setLeft(left);
		root.setCenter(center);
		root.setBottom(Notification.createSaveCancelBar(e -> save(), e -> close()));

		StackPane base = new StackPane(root);
		Notification.applyBaseStyles(base, this);
		// a size of its own: the save/cancel bar's buttons ask for 2500 px each
		setScene(new Scene(base, 1200, 700));
		if (owner != null) {
			initOwner(owner);
		}
		refreshPreview();
	}

	/** The adjustments to start from; copies are edited. Null means none. */
	public final void setAdjustments(ArrayList<ImageAdjustment> adjustments) {
		list.getItems().clear();
		if (adjustments != null) {
			for (ImageAdjustment ia : adjustments) {
				ImageAdjustment copy = ImageAdjustment.fromJson(ia.toJson());
				if (copy != null) {
					copy.setChangeListener(this::changed);
					list.getItems().add(copy);
				}
			}
		}
		refreshPreview();
	}

	private void add(ImageAdjustment ia) {
		list.getItems().add(ia);
		list.getSelectionModel().select(ia);
		changed();
	}

	private void showSettings(ImageAdjustment ia) {
		settings.getChildren().clear();
		if (ia != null) {
			settings.getChildren().add(ia.createPanel());
		}
	}

	private void changed() {
		refreshPreview();
		if (listener != null) {
			listener.onChange();
		}
	}

	/** Applies the adjustments in list order to a copy of the icon and shows the result. */
	private void refreshPreview() {
		WritableImage image = ImageUtil.toWritableImage(original);
		for (ImageAdjustment ia : list.getItems()) {
			ia.apply(image, original);
		}
		preview.setImage(image);
	}

	private void save() {
		if (callback != null) {
			callback.onEdited(imagePath, new ArrayList<>(list.getItems()));
		}
		close();
	}

	private static String nameOf(ImageAdjustment ia) {
		if (ia instanceof ReplaceColorAdjustment2) {
			return Messages.getString("IconEdit.replace_with_gradient");
		}
		return Messages.getString("IconEdit.replace_color");
	}

	private static String toHex(Color c) {
		return String.format("#%02x%02x%02x", (int) Math.round(c.getRed() * 255), (int) Math.round(c.getGreen() * 255),
				(int) Math.round(c.getBlue() * 255));
	}
}
