/*
 * Turns each pick in the parent's show, hide or toggle combo box into the numeric action type
 * stored on that parent action.
 */
package app.obs.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class ActionChangeHandler implements EventHandler<ActionEvent> {
	private ObsSourceVisibilityAction parentAction;
	
	ActionChangeHandler(ObsSourceVisibilityAction parentAction) {
		this.parentAction = parentAction;
	}
	
	@Override
	public void handle(ActionEvent ev) {
		parentAction.setActionType(ObsSourceVisibilityAction.parseAction(parentAction.actionBox.getValue()));
	}

}
