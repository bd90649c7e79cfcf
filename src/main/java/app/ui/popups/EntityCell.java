/*
 * Renders the Entity column of the trigger table. Each filled cell shows its row TriggerInfo's
 * type label as bold white wrapping text, in the same 32-pixel holder with 7-pixel top padding
 * that the other trigger cells use.
 */
package app.ui.popups;

import app.core.model3.TriggerInfo;
import app.events2.Notification;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.HBox;

final class EntityCell extends TableCell<TriggerInfo, String> {
	@Override
	protected void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);

		setText(null);
		setGraphic(null);

		if (!empty && getTableRow() != null) {
			// UsageWindow sets no value factory on this column, so the text comes from the row
			// item instead of the item argument.
			TriggerInfo info = (TriggerInfo)getTableRow().getItem();
			if (info != null) {
				HBox box = new HBox();
				String title = info.getTypeLabel();
					
				HBox textHolder = new HBox();
				Notification.setPaneHeight(textHolder, 32);
	
				Label label = new Label(title);
				Notification.setControlHeight(label, 32);
				label.setStyle("-fx-padding: 0 20 0 0;" + "-fx-font-size: 14px;" + "-fx-font-weight: bold;" + "-fx-text-fill: #ffffff;");
				label.wrapTextProperty().setValue(true);
				textHolder.getChildren().add(label);
				label.setAlignment(Pos.CENTER_LEFT);
	
				box.getChildren().add(textHolder);
				box.setPadding(new Insets(7, 0.0, 0.0, 0.0));
				setGraphic(box);
			}
		}
	}
};
