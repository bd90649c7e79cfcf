package app.actions.time.types;

import app.core.action.BaseAction;

/**
 * Kind of the button events that show a time in a format of their own; when a page is sent the
 * device connection announces the format (KelvinDynamicEvent).
 */
public abstract class KelvinBaseTime extends BaseAction {

    /** Date/time pattern of the text. */
    public abstract String getTimeFormat();
}
