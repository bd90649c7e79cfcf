/*
 * A drop-down cell for the quality combo that paints each option's text on the background colour
 * it was given. Empty or null cells clear both text and style, so a reused cell never keeps an old
 * entry's text or colour.
 */
package app.obs.event;

import app.core.model3.OptionItem;

import javafx.scene.control.ListCell;

final class QualityCell extends ListCell<OptionItem>{
    private final String backgroundColor;

    QualityCell(String color){
        super();
        backgroundColor = color;
    }
    
    
    @Override
    protected void updateItem(OptionItem t, boolean bln) {
        super.updateItem(t, bln);
        if(bln || t==null){
            setText(null);
            setStyle(null);
        }
        else{
            this.setText(t.getText());
            this.setStyle("-fx-background-color: "+backgroundColor+";");
        }
    }

}
