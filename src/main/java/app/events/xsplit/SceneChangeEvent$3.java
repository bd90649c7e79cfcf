package app.events.xsplit;

import app.actions2.SceneInfo;

import javafx.scene.control.ListCell;

/**
 * List cell for scene choices, showing each SceneInfo by its toString in the accent colour.
 */
final class SceneChangeEvent$3 extends ListCell<SceneInfo> { private final String color; SceneChangeEvent$3(String color) { this.color = color; }
  
  @Override
  protected final void updateItem(SceneInfo item, boolean empty)
  {
    super.updateItem(item, empty);
    
    // Reused cells must drop old text and style once they become empty.
    if ((empty) || (item == null)) {
      setText(null);
      setStyle(null);
    }
    else
    {
      setText(item.toString());
      setStyle("-fx-background-color: " + this.color + ";");
    }
  }
}
