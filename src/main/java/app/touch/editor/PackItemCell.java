package app.touch.editor;

import app.core.model3.OptionItem;

import javafx.scene.control.ListCell;

/**
 * List cell showing an option item's text on the given background color.
 */
final class PackItemCell extends ListCell<OptionItem> {
	private final String backgroundColor;

	PackItemCell(String primaryColor) {
		super();
		this.backgroundColor = primaryColor;
	}

	@Override
	protected final void updateItem(OptionItem item, boolean empty) {
		// The empty branch clears text and style, because cells are reused and would otherwise
		// keep an old item's look.
		super.updateItem(item, empty);
		if (!empty && item != null) {
			setText(item.getText());
			setStyle("-fx-background-color: " + backgroundColor + ";");
		} else {
			setText(null);
			setStyle(null);
		}
	}
}
