/*
 * Renders a table cell showing the type label of the row's TriggerInfo as a bold white wrapping
 * label, wrapped in an HBox and rebuilt on each update.
 */
package app.core.tree.view;

import app.core.model3.TriggerInfo;
import app.events2.Notification;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

final class UsageEntityCell extends TableCell<TriggerInfo, String> {
    
    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        
        // Clearing first matters because cells are recycled: a cell reassigned to an empty row
        // would otherwise still show the old type label.
        setText(null);
        setGraphic(null);
        
        // The cell reads the row's TriggerInfo rather than the passed item, and it leaves the cell
        // blank when the cell is empty or there is no row or row item.
        if (!empty && getTableRow() != null && getTableRow().getItem() != null) {
            TriggerInfo value = (TriggerInfo)getTableRow().getItem();
            
            HBox mainBox = new HBox();
            
            // name
            
            String str = value.getTypeLabel();

            Pane boxName = new HBox();
            Notification.setPaneHeight(boxName, 32);
            
            Label name = new Label(str);
            Notification.setControlHeight(name, 32);
            String style = "-fx-padding: 0 20 0 0;-fx-font-size: 14px;-fx-font-weight: bold;-fx-text-fill: #ffffff;";
            name.setStyle(style);
            name.setWrapText(true);
            boxName.getChildren().add(name);
            Pos pos = Pos.CENTER_LEFT;
            name.setAlignment(pos);
            mainBox.getChildren().add(boxName);

            // box decorating
            
            Insets insets = new Insets(7, 0, 0, 0);
            // Only the top has padding, 7 pixels.
            mainBox.setPadding(insets);
            
            setGraphic(mainBox);
        }
    }
}
