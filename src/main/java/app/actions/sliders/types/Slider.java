package app.actions.sliders.types;

import app.core.action.BaseAction;

/**
 * Kind of the slider connectors whose position is a stored number: when a page is loaded the
 * device gets the stored value of each one (by its id, {@link #getId()}).
 */
public abstract class Slider extends BaseAction {
}
