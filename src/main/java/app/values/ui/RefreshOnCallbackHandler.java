/*
 * ActionCallback whose onFinished refreshes the owning pane so that table cells show the finished
 * action's changes. It behaves the same as RefreshCallback.
 */
package app.values.ui;

import app.values.ui.ActionCallback;

final class RefreshOnCallbackHandler implements ActionCallback {

	private ValueListPane	owner;

	RefreshOnCallbackHandler(ValueListPane valueListPane) {
		this.owner = valueListPane;
	}

	@Override
	public final void onFinished() {
		//Need to refresh table cells.
		owner.refresh();
	}
}
