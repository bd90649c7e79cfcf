package app.http.dialogs;

import java.awt.MouseInfo;

import app.core.menus.AudioSource;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

/**
 * Handler for the data row's "+" button in the edit dialog. It shows a menu at the current screen
 * pointer, owned by the button's window.
 */
final class EditHttpPatchActionStage$6 implements EventHandler<ActionEvent> {
	EditHttpPatchActionStage outer;
	private final Button button;

	EditHttpPatchActionStage$6(EditHttpPatchActionStage owner, Button sourceButton) {
		outer = owner;
		button = sourceButton;
	}

	@Override
	public final void handle(ActionEvent event) {
		EditHttpPatchActionStage$6 handler = this;
		// MouseInfo gives screen coordinates, matching show's x and y, so no conversion from scene
		// coordinates is needed.
		AudioSource.createMenu(new EditHttpPatchActionStage$6$1(handler), true).show(
				handler.button.getScene().getWindow(),
				MouseInfo.getPointerInfo().getLocation().x,
				MouseInfo.getPointerInfo().getLocation().y);
	}
}
