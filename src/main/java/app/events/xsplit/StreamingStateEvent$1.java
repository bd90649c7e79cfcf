package app.events.xsplit;

import javafx.scene.control.ListCell;

/**
 * List cell for platform names; empty cells clear text and style because cells are reused.
 */
final class StreamingStateEvent$1 extends ListCell<String> { private final String color; StreamingStateEvent$1(String color) { this.color = color; }
  
  @Override
  protected final void updateItem(String item, boolean empty)
  {
    super.updateItem(item, empty);
    
    if ((empty) || (item == null)) {
      setText(null);
      setStyle(null);
    }
    else
    {
      setText(item);
      setStyle("-fx-background-color: " + this.color + ";");
    }
  }
}
