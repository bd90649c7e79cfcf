package app.core.action;

/**
 * Bus message: the action lists of the open button editor must be drawn again.
 */
public final class RedrawActionsMsg {
}
