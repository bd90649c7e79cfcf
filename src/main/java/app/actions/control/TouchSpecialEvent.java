package app.actions.control;

import app.core.action.BaseAction;

/**
 * Kind of the button events that keep the button's looks up to date by themselves (like the
 * dynamic text and source-to-icon events); a button holding one counts as having a special event.
 */
public abstract class TouchSpecialEvent extends BaseAction {
}
