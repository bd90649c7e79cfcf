package app.core.pages;

import app.core.action.BaseAction;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.core.model3.Position;
import app.core.text.PasteHost;

import java.util.ArrayList;

/**
 * Runs the press actions of a page button from the desktop (no device involved), the way a
 * press on the phone runs them.
 */
public class ActionRepository {

    /** Runs the actions of the button at this cell on its own thread; false when there is none. */
    public boolean press(ActionContext page, Position position) {
        if (page == null || position == null) {
            return false;
        }
        ButtonModel button = page.getButton(position);
        if (button == null) {
            return false;
        }
        new PasteHost(new ArrayList<BaseAction>(button.getActions()), new ArrayList<Class<?>>(), page.getName(),
                position.getKey(), button.getId(), null, page.getPath()).start();
        return true;
    }
}
