package app.actions.special.events;

import app.core.action.BaseAction;

/**
 * Kind of the special button events (see ButtonModel.hasSpecialEvent): events that are evaluated
 * when the page is shown rather than only on a state change.
 */
public abstract class SpecialActionEvent extends BaseAction {
}
