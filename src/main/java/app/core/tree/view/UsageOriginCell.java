/*
 * Renders the origin of a usage as two parts side by side in an HBox: a rounded badge with the
 * scope label, coloured by the numeric scope, followed by the usage's name in bold white wrapping
 * text.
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

final class UsageOriginCell extends TableCell<TriggerInfo, String> {
    
    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        
        // A recycled cell must drop the badge and name of its previous row, so both are cleared
        // before anything is rebuilt.
        setText(null);
        setGraphic(null);
        
        // The data comes from the row's TriggerInfo instead of item, and nothing is drawn for
        // empty cells or rows without an item.
        if (!empty && getTableRow() != null && getTableRow().getItem() != null) {
            TriggerInfo value = (TriggerInfo)getTableRow().getItem();
            
            HBox mainBox = new HBox();
            
            // label, colored by scope
            
            Label label = new Label(value.getScopeLabel());
            String style = "-fx-text-fill: #ffffff;-fx-background-radius: 7;-fx-font-size: 12px;-fx-alignment: center;-fx-padding: 5 10 5 10;";
            int scope = value.getScope();
            // Scopes 1, 2 and 3 each append their own background colour to the base style. Any
            // other value matches no case and keeps only the base style, so the badge has white
            // text and no background colour.
            switch (scope) {
                case 1:
                    style += "-fx-background-color: #2278d5;";
                    break;
                case 2:
                    style += "-fx-background-color: #ab312e;";
                    break;
                case 3:
                    style += "-fx-background-color: #7cab2e;";
                    break;
            }
            label.setStyle(style);
            mainBox.getChildren().add(label);
            Insets insets = new Insets(4, 10, 0, 0);
            // The 4-pixel top margin aligns the badge with the name, and the 10-pixel right margin
            // separates the two.
            HBox.setMargin(label, insets);
                                   
            // name
            
            String str = value.getName();
            
            Pane boxName = new HBox();
            Notification.setPaneHeight(boxName, 32);
            
            Label name = new Label(str);
            Notification.setControlHeight(name, 32);
            // Plain assignment, not +=, so the badge's background colour is not carried into the
            // name label's style.
            style = "-fx-padding: 0 20 0 0;-fx-font-size: 14px;-fx-font-weight: bold;-fx-text-fill: #ffffff;";
            name.setStyle(style);
            name.setWrapText(true);
            boxName.getChildren().add(name);
            Pos pos = Pos.CENTER_LEFT;
            name.setAlignment(pos);
            mainBox.getChildren().add(boxName);

            // box decorating
            
            insets = new Insets(7, 0, 0, 0);
            mainBox.setPadding(insets);
            
            setGraphic(mainBox);
        }
    }
}
