/*
 * Renders one FlowNode per tree row: empty rows are cleared, folders show a 20-by-20 folder icon
 * with the node name, and leaves show their flow object's name, or the node name when they have
 * none.
 */
package app.core.tree.view;

import app.core.tree.FlowNode;
import app.events2.ImageLoader;

import javafx.scene.control.TreeCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

final class FlowCell
  extends TreeCell<FlowNode>
{
  @Override
  public final void updateItem(FlowNode item, boolean empty)
  {
    super.updateItem(item, empty);

    if (empty) {
      setText("");
      setGraphic(null);
      return;
    } 
    
    if (item.isFolder()) {
      Image icon = ImageLoader.getInstance().load("ic_folder_closed_light.png", 20, 20);
      setGraphic(new ImageView(icon));
    } else {

      setGraphic(null);
      
      if (item.getFlowObject() != null) {
        setText(item.getFlowObject().getName());
        return;
      } 
    } 
    setText(item.getName());
  }
}
