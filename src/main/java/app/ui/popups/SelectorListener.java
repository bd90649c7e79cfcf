package app.ui.popups;

import app.state.model.StateNode;

/**
 * Gets the value picked in a ValueSelector.
 */
public interface SelectorListener {
    void onSelected(StateNode value);
}
