package app.frames;

import app.core.action.BaseAction;

import java.util.ArrayList;

import javafx.stage.Stage;

/**
 * A window that holds an action list outside the button editor: the action dialogs add their new
 * action to it or ask it to redraw, and menus use it as their owner. A window that shows the
 * list overrides refreshActions to redraw it.
 */
public class ActionFrameHost extends Stage {

    /** The actions of this window, in order. */
    protected final ArrayList<BaseAction> actions = new ArrayList<>();

    /** Appends the action (from an action dialog) and redraws. */
    public void addAction(BaseAction action) {
        actions.add(action);
        refreshActions();
    }

    /** Redraws the list after an action was added or edited in place. */
    public void refreshActions() {
    }
}
