package app.frames;

import javafx.stage.Stage;

/**
 * A window that holds an action list outside the button editor: the action dialogs add their new
 * action to it or ask it to redraw, and menus use it as their owner.
 */
public class ActionFrameHost extends Stage {
}
