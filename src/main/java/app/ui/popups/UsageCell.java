/*
 * Renders the Usage column of the trigger table. Each filled cell shows its row TriggerInfo's
 * reference label as bold grey wrapping text, using the same 32-pixel holder and 7-pixel top
 * padding as the other trigger cells.
 */
package app.ui.popups;

import app.core.model3.TriggerInfo;
import app.events2.Notification;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.HBox;

final class UsageCell extends TableCell<TriggerInfo, String> {
	@Override
	protected void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		setText(null);
		setGraphic(null);

		// Both guards are needed: a cell may be marked non-empty before a row is attached to it,
		// and the row item may still be null.
		if (!empty && getTableRow() != null) {
			TriggerInfo info = (TriggerInfo)getTableRow().getItem();
			if (info != null) {
				
				HBox box = new HBox();
				String title = info.getReferenceLabel();
					
				HBox textHolder = new HBox();
				Notification.setPaneHeight(textHolder, 32);
	
				Label label = new Label(title);
				Notification.setControlHeight(label, 32);
				label.setStyle("-fx-padding: 0 20 0 0;" + "-fx-font-size: 14px;" + "-fx-font-weight: bold;" + "-fx-text-fill: #909090;");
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
