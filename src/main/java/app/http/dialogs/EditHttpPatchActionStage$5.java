package app.http.dialogs;

import java.awt.MouseInfo;

import app.core.menus.AudioSource;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

/**
 * Handler for the URL row's "+" button in the edit dialog. It shows a menu at the screen pointer,
 * owned by the button's window.
 */
final class EditHttpPatchActionStage$5 implements EventHandler<ActionEvent> {
	EditHttpPatchActionStage outer;
	private final Button button;

	EditHttpPatchActionStage$5(EditHttpPatchActionStage owner, Button sourceButton) {
		outer = owner;
		button = sourceButton;
	}

	@Override
	public final void handle(ActionEvent event) {
		EditHttpPatchActionStage$5 handler = this;
		// The menu's owner is the button's window. The button must therefore be in a shown scene
		// when clicked.
		AudioSource.createMenu(new EditHttpPatchActionStage$5$1(handler), true).show(
				handler.button.getScene().getWindow(),
				MouseInfo.getPointerInfo().getLocation().x,
				MouseInfo.getPointerInfo().getLocation().y);
	}
}
