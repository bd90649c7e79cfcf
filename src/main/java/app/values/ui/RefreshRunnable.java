/*
 * Runnable wrapper around the owning pane's refresh, for code that takes a Runnable.
 */
package app.values.ui;

final class RefreshRunnable implements Runnable {

	private ValueListPane	owner;

	RefreshRunnable(ValueListPane valueListPane) {
		this.owner = valueListPane;
	}

	@Override
	public final void run() {
		owner.refresh();
	}
}
