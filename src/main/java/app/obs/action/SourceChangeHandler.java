/*
 * Copies the value picked in the parent's source combo box into the action's source name, then
 * asks the parent to refresh its link.
 */
package app.obs.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class SourceChangeHandler implements EventHandler<ActionEvent> {
	private ObsSourceVisibilityAction parent;
	
	SourceChangeHandler(ObsSourceVisibilityAction parent) {
		this.parent = parent;
	}
	
	@Override
	public void handle(ActionEvent ev) {
		parent.setSourceName(parent.sourceBox.getValue());
		parent.updateLink(parent.link);
	}

}
