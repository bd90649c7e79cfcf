package app.ui.selector;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Expands every folder of the selector's tree.
 */
final class ExpandHandler implements EventHandler<ActionEvent> {

    private final ValueSelector owner;

    ExpandHandler(ValueSelector owner) {
        this.owner = owner;
    }

    @Override
    public void handle(ActionEvent event) {
        if (owner.treeView != null) {
            owner.setExpandedRecursive(owner.treeView.getRoot(), true);
        }
    }
}
