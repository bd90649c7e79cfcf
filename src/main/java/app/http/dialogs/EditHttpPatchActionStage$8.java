package app.http.dialogs;

import java.awt.MouseInfo;

import app.core.menus.AudioSource;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

/**
 * Handler for the content-type row's "+" button in the edit dialog. It shows a menu at the screen
 * pointer, owned by the button's window.
 */
final class EditHttpPatchActionStage$8 implements EventHandler<ActionEvent> {
	EditHttpPatchActionStage outer;
	private final Button button;

	EditHttpPatchActionStage$8(EditHttpPatchActionStage owner, Button sourceButton) {
		outer = owner;
		button = sourceButton;
	}

	@Override
	public final void handle(ActionEvent event) {
		EditHttpPatchActionStage$8 handler = this;
		// The owner window comes from the button's scene. A button detached from its scene would
		// throw NullPointerException here.
		AudioSource.createMenu(new EditHttpPatchActionStage$8$1(handler), true).show(
				handler.button.getScene().getWindow(),
				MouseInfo.getPointerInfo().getLocation().x,
				MouseInfo.getPointerInfo().getLocation().y);
	}
}
