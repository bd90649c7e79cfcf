/*
 * Passes a click on the source dropdown field to the parent action, which opens its source picker
 * dialog.
 */
package app.obs.action;

import app.core.tagedit.DropdownClickListener;
import app.core.tagedit.DropdownField;

final class SourceButtonHandler implements DropdownClickListener {
	private ObsSourceVisibilityAction parent;
	
	SourceButtonHandler(ObsSourceVisibilityAction parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(DropdownField field) {
		parent.chooseSource();
	}

}
