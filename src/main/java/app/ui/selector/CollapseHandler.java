package app.ui.selector;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Collapses every folder of the selector's tree.
 */
final class CollapseHandler implements EventHandler<ActionEvent> {

    private final ValueSelector owner;

    CollapseHandler(ValueSelector owner) {
        this.owner = owner;
    }

    @Override
    public void handle(ActionEvent event) {
        if (owner.treeView != null) {
            owner.setExpandedRecursive(owner.treeView.getRoot(), false);
        }
    }
}
