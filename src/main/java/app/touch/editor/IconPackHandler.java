/*
 * Menu action that hands the stage it was built with to openIconPack on the owning editor, so an
 * icon picked there is imported and shown in the row.
 */
package app.touch.editor;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Stage;

/**
 * Handler to open the icon pack when choosing images.
 */
final class IconPackHandler implements EventHandler<ActionEvent> {
	private TouchObjectEditor owner;
	private final Stage stage;

	IconPackHandler(TouchObjectEditor implInstance, Stage stageRef) {
		this.owner = implInstance;
		this.stage = stageRef;
	}

	@Override
	public final void handle(ActionEvent event) {
		owner.openIconPack(stage);
	}
}
