/*
 * Wraps outer.updateView() in a Runnable so it can be passed to code that runs tasks.
 */
package app.gui.plugandplay;

final class RefreshTask implements Runnable {
	
	private EventParamKeys	outer;
	
	RefreshTask(EventParamKeys event) {
		outer = event;
	}
	
	public final void run() {
		outer.updateView();
	}
	
}
