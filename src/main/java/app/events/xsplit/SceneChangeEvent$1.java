package app.events.xsplit;

import javafx.scene.control.ListCell;

/**
 * List cell for the condition choices; empty cells lose text and style so reused cells show no
 * stale colour.
 */
final class SceneChangeEvent$1 extends ListCell<String> { private final String color; SceneChangeEvent$1(String color) { this.color = color; }
  
  @Override
  protected final void updateItem(String item, boolean empty)
  {
    super.updateItem(item, empty);
    
    // Cells are reused, so both text and style must be cleared here.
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
