/*
 * Opens the image-choice menu from buildImageMenu at the pointer when the inline change-image
 * button is pressed. The menu is anchored to the window that holds the button. A TouchObjectFrame
 * is tried first, then an ActionFrameHost, and if neither holds the button the press does nothing.
 */
package app.touch.editor;

import app.events2.PointerPosition;
import app.events2.WindowUtil;
import app.frames.ActionFrameHost;
import app.frames.TouchObjectFrame;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;

/**
 * Handler for the 'Change Image' button.
 */
final class ChangeImageHandler implements EventHandler<ActionEvent> {
	private TouchObjectEditor owner;
	private final Button button;

	ChangeImageHandler(TouchObjectEditor host, Button btn) {
		this.owner = host;
		this.button = btn;
	}

	@Override
	public final void handle(ActionEvent event) {
		ActionFrameHost frame;
		TouchObjectFrame aF;
		if ((aF = WindowUtil.getTouchObjectFrame(button)) != null) {
			ContextMenu menu = owner.buildImageMenu(aF);
			menu.show(aF, PointerPosition.getX(), PointerPosition.getY());

		} else if ((frame = WindowUtil.getActionFrameHost(button)) != null) {
			ContextMenu menu = owner.buildImageMenu(frame);
			menu.show(frame, PointerPosition.getX(), PointerPosition.getY());
		}
	}
}
