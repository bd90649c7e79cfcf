/*
 * A drop-down cell for the visibility combo that shows each localized entry on the given
 * background colour. Empty or null cells reset both text and style, because list cells are reused
 * as the list changes.
 */
package app.obs.event;

import javafx.scene.control.ListCell;

final class VisibilityCell extends ListCell<String>{
    private final String backgroundColor;

    VisibilityCell(String color){
        super();
        backgroundColor = color;
    }
    
    
    @Override
    protected void updateItem(String t, boolean bln) {
        super.updateItem(t, bln);
        if(bln || t==null){
            setText(null);
            setStyle(null);
        }
        else{
            this.setText(t);
            this.setStyle("-fx-background-color: "+backgroundColor+";");
        }
    }

}
