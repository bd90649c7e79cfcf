package app.actions.editor;

import app.core.action.BaseAction;
import app.core.model3.ActionContext;

/**
 * Kind of the button events that keep a time text on the button (in a format of their own). When
 * a page is sent, the device connection announces the format and lets the event update the button
 * at its position.
 */
public abstract class UniversalTimeDynamicActionHandler extends BaseAction {

    /** Date/time pattern of the text. */
    public abstract String getTimeFormat();

    /** Puts the current text on the button at x/y of the page. */
    public abstract void update(ActionContext page, int x, int y);
}
