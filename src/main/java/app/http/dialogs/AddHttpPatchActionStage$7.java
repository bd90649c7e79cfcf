package app.http.dialogs;

import java.awt.MouseInfo;

import app.core.menus.AudioSource;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

/**
 * Handler for the authorization row's "+" button. It shows a menu owned by this dialog's window,
 * placed at the current screen pointer.
 */
final class AddHttpPatchActionStage$7 implements EventHandler<ActionEvent> {
	AddHttpPatchActionStage outer;
	private final Button button;

	AddHttpPatchActionStage$7(AddHttpPatchActionStage owner, Button sourceButton) {
		outer = owner;
		button = sourceButton;
	}

	@Override
	public final void handle(ActionEvent event) {
		AddHttpPatchActionStage$7 handler = this;
		// The button's scene must be attached to a window when clicked. Here it always is, because
		// the button lives inside this shown dialog.
		AudioSource.createMenu(new AddHttpPatchActionStage$7$1(handler), true).show(
				handler.button.getScene().getWindow(),
				MouseInfo.getPointerInfo().getLocation().x,
				MouseInfo.getPointerInfo().getLocation().y);
	}
}
