package app.core.tree.view;

import app.core.tree.FlowNode;

/** Told the flow picked in a {@link FlowSelectorWindow}. */
public interface FlowSelectorListener {
    void onSelected(FlowNode flow);
}
