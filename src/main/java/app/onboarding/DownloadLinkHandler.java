/*
 * Action handler that opens a fixed downloads page through WindowUtil.openUrl whenever the control
 * it is attached to fires.
 */
package app.onboarding;

import app.events2.WindowUtil;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class DownloadLinkHandler implements EventHandler<ActionEvent> {
	@Override
	public final void handle(ActionEvent event) {
		WindowUtil.openUrl("https://www.vendor.example/#downloadstitle");
	}
}
