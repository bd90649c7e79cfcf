package app.core.tree.view;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/** Expand button of the flow picker: opens every folder of the tree. */
final class ExpandAction implements EventHandler<ActionEvent> {
    private final FlowSelectorWindow window;

    ExpandAction(FlowSelectorWindow window) {
        this.window = window;
    }

    @Override
    public void handle(ActionEvent event) {
        window.setExpandedRecursive(window.treeView.getRoot(), true);
    }
}
