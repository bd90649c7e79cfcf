package app.ui.selector;

import app.events.EventNode;

/**
 * Gets the event picked in a ValueSelector.
 */
public interface SelectorListener {
    void onSelected(EventNode event);
}
