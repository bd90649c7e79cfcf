package app.obs.action;

import app.frames.Messages;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Applies a newly chosen scene, unless the box shows the placeholder entry for no OBS list.
 */
final class SceneChangeHandler implements EventHandler<ActionEvent> {
	private ObsSourceVisibilityAction parent;
	
	SceneChangeHandler(ObsSourceVisibilityAction parent) {
		this.parent = parent;
	}
	
	@Override
	public void handle(ActionEvent ev) {
		// createTopPane sets the saved scene before it makes sourceBox; that call is skipped, so
		// the saved source stays.
		if(parent.sourceBox == null) {
			return;
		}
		// Assumes the box value is non-null when the event fires.
		if(!parent.sceneBox.getValue().equalsIgnoreCase(Messages.getString("LogicIfAction.error_no_list_obs"))) {
			parent.setSceneName(parent.sceneBox.getValue());
			// The old source may not exist in the new scene, so it is cleared before the list is
			// rebuilt.
			parent.setSourceName("");
			parent.sourceBox.setValue("");
			parent.refreshSourceItems();
			parent.updateLink(parent.link);
		}
	}

}
