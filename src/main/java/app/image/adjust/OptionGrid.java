package app.image.adjust;

import app.core.model3.OptionItem;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;

import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Spinner;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * The settings panel of an image adjustment: rows of coloured pieces (labels, choice boxes, colour
 * pickers, number inputs) laid out left to right, in the style of an action's option row. The
 * first argument of each add method is the piece's place in its row, which picks the rounded
 * corners: 1 = left end, 2 = middle, 3 = right end. Every listener gets the new value: the chosen
 * OptionItem, the colour as a packed ARGB int, or the number as an Integer.
 */
public final class OptionGrid extends VBox {

	/** The colour index of the button-visual actions. */
	private static final int COLOR_INDEX = 17;

	private final String baseColor = ColorUtil.toCss(ColorScheme.ColorPalette.getBaseColor(COLOR_INDEX));
	private final String fieldColor = ColorUtil.toCss(ColorScheme.ColorPalette.getFieldColor(COLOR_INDEX));
	private int rowIndex = 0;

	/** Starts with the given number of (empty) rows; more are added when nextRow runs past them. */
	public OptionGrid(int rows) {
		setSpacing(2);
		for (int i = 0; i < Math.max(1, rows); i++) {
			getChildren().add(new HBox());
		}
	}

	public final Label addLabel(int position, String text, boolean narrow) {
		Label label = new Label(text);
		String padding = narrow ? "0 6 0 6" : "0 10 0 10";
		label.setStyle("-fx-background-color: " + baseColor + "; -fx-pref-height: 36px; -fx-padding: " + padding
				+ "; -fx-text-fill: #ffffff; -fx-font-size: 13px;" + radiusStyle(position));
		add(label);
		return label;
	}

	/** The selected item is matched to the list by its id, so a fresh item with the same id selects it. */
	public final ComboBox<OptionItem> addChoice(int position, OptionItem selected, ArrayList<OptionItem> options, Consumer<Object> listener) {
		ComboBox<OptionItem> comboBox = new ComboBox<>();
		comboBox.getItems().addAll(options);
		OptionItem match = selected == null ? null : OptionItem.findById(selected.getItemId(), options);
		comboBox.setValue(match != null ? match : selected);
		comboBox.setStyle("-fx-background-color: " + fieldColor + "; -fx-background-radius: 10; -fx-font-size: 13px;");
		comboBox.setOnAction(event -> listener.accept(comboBox.getValue()));
		add(wrap(position, comboBox));
		return comboBox;
	}

	public final ColorPicker addColorPicker(int position, int argb, Consumer<Object> listener) {
		ColorPicker picker = new ColorPicker(ColorUtil.toFxColor(argb));
		picker.setStyle("-fx-background-color: " + fieldColor + "; -fx-background-radius: 10; -fx-pref-height: 26px;");
		picker.setOnAction(event -> listener.accept(ColorUtil.toAwtColor(picker.getValue()).getRGB()));
		add(wrap(position, picker));
		return picker;
	}

	public final Spinner<Integer> addNumberInput(int position, int value, Consumer<Object> listener) {
		Spinner<Integer> spinner = new Spinner<>(Integer.MIN_VALUE, Integer.MAX_VALUE, value);
		spinner.setEditable(true);
		spinner.setPrefWidth(120);
		spinner.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				listener.accept(newValue);
			}
		});
		add(wrap(position, spinner));
		return spinner;
	}

	/** Further pieces go to the next row. */
	public final void nextRow() {
		rowIndex++;
		if (rowIndex >= rowCount()) {
			getChildren().add(new HBox());
		}
	}

	/** Draws a line under the current row; further pieces go to the row below it. */
	public final void addSeparator() {
		int at = getChildren().indexOf(currentRow()) + 1;
		getChildren().add(at, new Separator());
		nextRow();
	}

	private void add(Node node) {
		currentRow().getChildren().add(node);
	}

	private HBox currentRow() {
		int seen = 0;
		for (Node child : getChildren()) {
			if (child instanceof HBox && seen++ == rowIndex) {
				return (HBox) child;
			}
		}
		HBox row = new HBox();
		getChildren().add(row);
		return row;
	}

	private int rowCount() {
		int count = 0;
		for (Node child : getChildren()) {
			if (child instanceof HBox) {
				count++;
			}
		}
		return count;
	}

	private StackPane wrap(int position, Node field) {
		StackPane pane = new StackPane(field);
		pane.setStyle("-fx-background-color: " + baseColor + "; -fx-pref-height: 36px; -fx-padding: 0 8 0 8;" + radiusStyle(position));
		StackPane.setMargin(field, new Insets(0));
		return pane;
	}

	private static String radiusStyle(int position) {
		switch (position) {
		case 1:
			return "-fx-background-radius: 10 0 0 10;";
		case 3:
			return "-fx-background-radius: 0 10 10 0;";
		default:
			return "-fx-background-radius: 0;";
		}
	}
}
