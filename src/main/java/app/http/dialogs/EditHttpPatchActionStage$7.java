package app.http.dialogs;

import java.awt.MouseInfo;

import app.core.menus.AudioSource;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

/**
 * Handler for the authorization row's "+" button in the edit dialog. It shows a menu at the screen
 * pointer, owned by the button's window.
 */
final class EditHttpPatchActionStage$7 implements EventHandler<ActionEvent> {
	EditHttpPatchActionStage outer;
	private final Button button;

	EditHttpPatchActionStage$7(EditHttpPatchActionStage owner, Button sourceButton) {
		outer = owner;
		button = sourceButton;
	}

	@Override
	public final void handle(ActionEvent event) {
		EditHttpPatchActionStage$7 handler = this;
		// The pointer is sampled twice, once for x and once for y. Movement between the reads can
		// offset the menu slightly.
		AudioSource.createMenu(new EditHttpPatchActionStage$7$1(handler), true).show(
				handler.button.getScene().getWindow(),
				MouseInfo.getPointerInfo().getLocation().x,
				MouseInfo.getPointerInfo().getLocation().y);
	}
}
