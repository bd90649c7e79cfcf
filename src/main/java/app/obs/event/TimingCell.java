/*
 * A drop-down cell for the timing combo that shows each label on the given background colour.
 * Empty or null cells clear their text and style, so recycled cells do not show stale entries.
 */
package app.obs.event;

import javafx.scene.control.ListCell;

final class TimingCell extends ListCell<String>{
    private final String backgroundColor;

    TimingCell(String color){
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
