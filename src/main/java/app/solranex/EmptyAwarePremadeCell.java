/*
 * Renders premade-control tree entries the same way PremadeCell does, but a non-empty row with no
 * item becomes a blank, transparent row at least 40 pixels high.
 */
package app.solranex;

import app.core.premade.ActionItem;
import app.frames.Messages;

import javafx.scene.control.Label;
import javafx.scene.control.TreeCell;

final class EmptyAwarePremadeCell extends TreeCell<ActionItem> {

	@Override
	public final void updateItem(ActionItem item, boolean empty) {
		super.updateItem(item, empty);
		// Cells are reused across rows, so any style left from a previous item is cleared first.
		this.setStyle("");

		if (empty) {
			this.setText("");
			this.setGraphic(null);
			return;
		}

		if (null == item) {
			// set text again: otherwise no height is shown for an empty cell
			this.setText(" ");
			this.setGraphic(null);
			this.setMinHeight(40);
			this.setStyle("-fx-background-color: transparent;"
					+ "-fx-text-fill: #ffffff; "
			);
			return;
		}

		// Undoes the 40-pixel minimum that a reused cell may keep from showing a null item.
		this.setMinHeight(0);

		// SET GROUP OR ITEM NAME BELOW ICON
		this.setText(item.getName());

		// highlighted entry
		if (item.isHighlighted()) {
			this.setGraphic(item.getIcon());
			this.setStyle("-fx-background-color: #3e3e3e;"
					+ "-fx-text-fill: #ffffff; "
			);
		} else if (item.getName().equalsIgnoreCase(Messages.getString("SolraNex.lbl_no_premade_controls_available"))) {
			// show no items information
			Label label = new Label(item.getName());
			label.setWrapText(true);
			label.setStyle("-fx-pref-height:80px; -fx-text-fill:#bbbbbb; -fx-pref-width:200px;");
			// The no-items message sits in a wrapping label, and the cell text is cleared so the
			// name is not shown twice.
			this.setGraphic(label);
			this.setText("");
			// set default
		} else {
			this.setGraphic(item.getIcon());
			this.setStyle("-fx-background-color: transparent;"
					+ "-fx-text-fill: #aaaaaa; "
			);
		}

	}

}
