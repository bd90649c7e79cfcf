/*
 * Builds the graphic for one table cell from the reference of the row's TriggerInfo: a bold white
 * wrapping label in an HBox, rebuilt on every updateItem call.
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

final class UsageDescriptionCell extends TableCell<TriggerInfo, String> {
    
    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        
        // Cells are reused across rows, so text and graphic are cleared first; otherwise a cell
        // that moves to an empty row would keep the previous row's label.
        setText(null);
        setGraphic(null);
        
        // The String item is ignored and the content comes from the row's TriggerInfo. Nothing is
        // drawn when the cell is empty, has no row, or the row holds no item.
        if (!empty && getTableRow() != null && getTableRow().getItem() != null) {
            TriggerInfo value = (TriggerInfo)getTableRow().getItem();
            
            HBox mainBox = new HBox();
            
            // name
            
            String str = value.getReference();

            Pane boxName = new HBox();
            // Both the pane and the label are given 32 as their height.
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
            // The 7-pixel top padding moves the label box down inside the row.
            mainBox.setPadding(insets);
            
            setGraphic(mainBox);
        }
    }
}
