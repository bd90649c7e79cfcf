package app.core.action;

/**
 * Bus message: an action in the open editor was enabled or disabled, so its list redraws the
 * enabled state of its rows.
 */
public final class ActionEnabledMsg {
}
