/*
 * Passes a click on the scene dropdown field to the parent action, which opens its scene picker
 * dialog.
 */
package app.obs.action;

import app.core.tagedit.DropdownClickListener;
import app.core.tagedit.DropdownField;

final class SceneButtonHandler implements DropdownClickListener {
	private ObsSourceVisibilityAction parent;
	
	SceneButtonHandler(ObsSourceVisibilityAction parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(DropdownField field) {
		parent.chooseScene();
	}

}
