/*
 * List cell for the value combo box. It shows Strings as they are and OptionItems by their text,
 * and fills each non-empty cell with the colour given by buildPane.
 */
package app.action.flow;

import app.core.model3.OptionItem;

import javafx.scene.control.ListCell;

final class ValueCell extends ListCell<Object> {
  
  private final String color;

  ValueCell(String color) {
    this.color = color;
  }

  @Override
  protected final void updateItem(Object item, boolean empty) {
    super.updateItem(item, empty);
    // Cells are reused, so empty or null slots must clear the text and style left from an earlier
    // item.
    if ((empty) || (item == null)) {
      setText(null);
      setStyle(null);
    } else {
      if ((item instanceof String)) {
        setText((String)item);
      } else if ((item instanceof OptionItem)) {
        setText(
          ((OptionItem)item).getText());
      }
      
      setStyle(
        new StringBuilder().append("-fx-background-color: ").append(this.color).append(";").toString());
    }
  }

}
