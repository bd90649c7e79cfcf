/*
 * Renders the Origin column of the trigger table as two parts: a rounded badge holding the scope
 * label, coloured by scope number, followed by the row TriggerInfo's name in bold white wrapping
 * text. The badge and the name sit side by side in one HBox, which becomes the cell graphic.
 */
package app.ui.popups;

import app.core.model3.TriggerInfo;
import app.events2.Notification;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.HBox;

final class OriginCell extends TableCell<TriggerInfo, String> {
	@Override
	protected void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);

		setText(null);
		setGraphic(null);

		if (!empty && getTableRow() != null) {
			TriggerInfo info = (TriggerInfo)getTableRow().getItem();
			if (info != null) {
				HBox box = new HBox();
				Label scope = new Label(info.getScopeLabel());
				String scopeStyle = "-fx-text-fill: #ffffff;" + "-fx-background-radius: 7;" + "-fx-font-size: 12px;" + "-fx-alignment: center;" + "-fx-padding: 5 10 5 10;";
				// Scopes 1, 2 and 3 each add their own background colour, for instance scope 2
				// appends #ab312e. Any other number adds no background colour, and the badge keeps
				// only the shared text, radius and padding rules.
				switch(info.getScope()) {
				case 1:
					scopeStyle += "-fx-background-color: #2278d5;";
					break;
				case 2:
					scopeStyle += "-fx-background-color: #ab312e;";
					break;
				case 3:
					scopeStyle += "-fx-background-color: #7cab2e;";
					break;
				}
				scope.setStyle(scopeStyle);
				box.getChildren().add(scope);
				// A 4-pixel top margin and a 10-pixel right margin set the badge slightly lower
				// than the row top and apart from the name.
				HBox.setMargin(scope, new Insets(4, 10, 0, 0.0));

				String title = info.getName();					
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
