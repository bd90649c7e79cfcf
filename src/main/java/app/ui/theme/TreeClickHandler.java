/*
 * On a single click on a tree row's label, passes the value of the tree's selected item to the
 * owner's onItemSelected.
 */
package app.ui.theme;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

final class TreeClickHandler implements EventHandler<MouseEvent> {

    private final TreeView tree;

    private DetailWindow owner;

    TreeClickHandler(DetailWindow owner, TreeView tree) {
        this.owner = owner;
        this.tree = tree;
    }

    @Override
    public final void handle(MouseEvent mouseEvent) {
        // The click count must be exactly 1, so double clicks are ignored.
        if (mouseEvent.getClickCount() == 1) {
            Node node = mouseEvent.getPickResult().getIntersectedNode();
            // Only clicks that land on a Text node, or on a cell that has text, count. Clicks on
            // other nodes, such as empty cells, select nothing.
            if (node instanceof Text || (node instanceof TreeCell && ((TreeCell)node).getText() != null)) {
                TreeItem<?> item = (TreeItem<?>)tree.getSelectionModel().getSelectedItem();
                if (item != null) {
                    // The value is cast to String, so every item in the tree must hold a String,
                    // or a ClassCastException is thrown here.
                    owner.onItemSelected((String)item.getValue());
                }
            }
        }
    }
}
