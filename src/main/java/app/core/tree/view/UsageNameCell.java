/*
 * Draws the reference label of the row's TriggerInfo as bold grey wrapping text in an HBox, for
 * the table's Usage column.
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

final class UsageNameCell extends TableCell<TriggerInfo, String> {
    
    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        
        // Resetting both properties keeps a reused cell from showing a stale reference label when
        // it lands on an empty row.
        setText(null);
        setGraphic(null);
        
        // The label text comes from the row's TriggerInfo, not from item, so the cell is filled
        // even though the column value is unused; empty cells and rows without an item are left
        // blank.
        if (!empty && getTableRow() != null && getTableRow().getItem() != null) {
            TriggerInfo value = (TriggerInfo)getTableRow().getItem();
            
            HBox mainBox = new HBox();
            
            String str = value.getReferenceLabel();
                                   
            // name
            
            Pane boxName = new HBox();
            Notification.setPaneHeight(boxName, 32);
            
            Label name = new Label(str);
            Notification.setControlHeight(name, 32);
            // The grey #909090 text is dimmer than the white used for the reference and name
            // columns.
            String style = "-fx-padding: 0 20 0 0;-fx-font-size: 14px;-fx-font-weight: bold;-fx-text-fill: #909090;";
            name.setStyle(style);
            name.setWrapText(true);
            boxName.getChildren().add(name);
            Pos pos = Pos.CENTER_LEFT;
            name.setAlignment(pos);
            mainBox.getChildren().add(boxName);

            // box decorating
            
            Insets insets = new Insets(7, 0, 0, 0);
            // The label box is pushed down by 7 pixels of top padding.
            mainBox.setPadding(insets);
            
            setGraphic(mainBox);
        }
    }
}
