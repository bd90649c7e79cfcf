package app.http.dialogs;

import java.awt.MouseInfo;

import app.core.menus.AudioSource;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

/**
 * Handler for the content-type row's "+" button. It shows a menu owned by this dialog's window, at
 * the current screen pointer position.
 */
final class AddHttpPatchActionStage$8 implements EventHandler<ActionEvent> {
	AddHttpPatchActionStage outer;
	private final Button button;

	AddHttpPatchActionStage$8(AddHttpPatchActionStage owner, Button sourceButton) {
		outer = owner;
		button = sourceButton;
	}

	@Override
	public final void handle(ActionEvent event) {
		AddHttpPatchActionStage$8 handler = this;
		// The x and y values come from AWT MouseInfo in screen coordinates. show takes screen
		// coordinates, so no conversion is applied.
		AudioSource.createMenu(new AddHttpPatchActionStage$8$1(handler), true).show(
				handler.button.getScene().getWindow(),
				MouseInfo.getPointerInfo().getLocation().x,
				MouseInfo.getPointerInfo().getLocation().y);
	}
}
