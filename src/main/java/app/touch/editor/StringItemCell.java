/*
 * Renders plain strings in a dropdown list on a fixed background color; empty or null cells clear
 * both text and style so a reused cell does not keep an earlier item's look.
 */
package app.touch.editor;

import javafx.scene.control.ListCell;

/**
 * Custom list cell used for simple string dropdowns.
 */
final class StringItemCell extends ListCell<String> {
	private final String backgroundColor;

	StringItemCell(String primaryColor) {
		super();
		this.backgroundColor = primaryColor;
	}

	@Override
	protected final void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		if (!empty && item != null) {
			setText(item);
			setStyle("-fx-background-color: " + backgroundColor + ";");
		} else {
			setText(null);
			setStyle(null);
		}
	}
}
