package app.http.dialogs;

import java.awt.MouseInfo;

import app.core.menus.AudioSource;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

/**
 * Handler for the URL row's "+" button. It shows a menu owned by the button's window, at the
 * current screen pointer position.
 */
final class AddHttpPatchActionStage$5 implements EventHandler<ActionEvent> {
	AddHttpPatchActionStage outer;
	private final Button button;

	AddHttpPatchActionStage$5(AddHttpPatchActionStage owner, Button sourceButton) {
		outer = owner;
		button = sourceButton;
	}

	@Override
	public final void handle(ActionEvent event) {
		AddHttpPatchActionStage$5 handler = this;
		// The pointer location comes from AWT MouseInfo in screen coordinates, which is what show
		// expects for x and y.
		AudioSource.createMenu(new AddHttpPatchActionStage$5$1(handler), true).show(
				handler.button.getScene().getWindow(),
				MouseInfo.getPointerInfo().getLocation().x,
				MouseInfo.getPointerInfo().getLocation().y);
	}
}
