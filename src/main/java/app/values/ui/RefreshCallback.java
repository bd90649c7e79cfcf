/*
 * ActionCallback that refreshes the owning value list pane when the action it was given to
 * finishes.
 */
package app.values.ui;

import app.values.ui.ActionCallback;

final class RefreshCallback implements ActionCallback {

	private ValueListPane	owner;

	RefreshCallback(ValueListPane valueListPane) {
		this.owner = valueListPane;
	}

	@Override
	public final void onFinished() {
		//Refresh
		owner.refresh();
	}
}
