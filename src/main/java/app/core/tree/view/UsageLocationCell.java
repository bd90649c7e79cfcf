/*
 * Shows where a usage sits: the row's TriggerInfo location is rendered as a bold light-grey
 * wrapping label in an HBox, with a dash when there is no location.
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

final class UsageLocationCell extends TableCell<TriggerInfo, String> {
    
    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        
        // Both are reset because a recycled cell would otherwise keep the location of the row it
        // showed before.
        setText(null);
        setGraphic(null);
        
        // As in the sibling cells, the column value is not used; the location is read from the
        // row's TriggerInfo, and blank cells or rows without an item get no graphic.
        if (!empty && getTableRow() != null && getTableRow().getItem() != null) {
            TriggerInfo value = (TriggerInfo)getTableRow().getItem();
            
            HBox mainBox = new HBox();
            
            // name
            
            String str = "-";
            // A null location falls back to "-"; any other location is shown through its toString.
            if (value.getLocation() != null) {
                str = value.getLocation().toString();
            }

            Pane boxName = new HBox();
            Notification.setPaneHeight(boxName, 32);
            
            Label name = new Label(str);
            Notification.setControlHeight(name, 32);
            // The #c0c0c0 text colour sets this column apart from the white name text used in the
            // other cells.
            String style = "-fx-padding: 0 20 0 0;-fx-font-size: 14px;-fx-font-weight: bold;-fx-text-fill: #c0c0c0;";
            name.setStyle(style);
            name.setWrapText(true);
            boxName.getChildren().add(name);
            Pos pos = Pos.CENTER_LEFT;
            name.setAlignment(pos);
            mainBox.getChildren().add(boxName);

            // box decorating
            
            Insets insets = new Insets(7, 0, 0, 0);
            mainBox.setPadding(insets);
            
            setGraphic(mainBox);
        }
    }
}
