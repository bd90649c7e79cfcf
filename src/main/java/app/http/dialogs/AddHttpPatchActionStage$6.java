package app.http.dialogs;

import java.awt.MouseInfo;

import app.core.menus.AudioSource;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

/**
 * Handler for the data row's "+" button. It shows a menu owned by this dialog's window, at the
 * current screen pointer position.
 */
final class AddHttpPatchActionStage$6 implements EventHandler<ActionEvent> {
	AddHttpPatchActionStage outer;
	private final Button button;

	AddHttpPatchActionStage$6(AddHttpPatchActionStage owner, Button sourceButton) {
		outer = owner;
		button = sourceButton;
	}

	@Override
	public final void handle(ActionEvent event) {
		AddHttpPatchActionStage$6 handler = this;
		// Location is read twice from AWT MouseInfo. A pointer moving between the reads can mix
		// two samples.
		AudioSource.createMenu(new AddHttpPatchActionStage$6$1(handler), true).show(
				handler.button.getScene().getWindow(),
				MouseInfo.getPointerInfo().getLocation().x,
				MouseInfo.getPointerInfo().getLocation().y);
	}
}
