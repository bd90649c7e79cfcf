package app.actions.editor;

import app.core.action.BaseAction;

/**
 * Kind of the visual actions that put an icon on the button shown by the device. The page-load
 * replay of event blocks leaves actions of this kind out, like the other visual actions.
 */
public abstract class AddIcon extends BaseAction {
}
