/*
 * Opens the values tutorial page through WindowUtil.openLink when its hyperlink is clicked. It
 * holds no state, so any control can use an instance.
 */
package app.values.ui;

import app.events2.WindowUtil;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class OpenTutorialHandler implements EventHandler<ActionEvent> {

	OpenTutorialHandler() {
	}

	@Override
	public final void handle(ActionEvent event) {
		String link = "https://www.paneldeck.example/blog/post/tutorials/using-values-in-panel-deck.php";

		WindowUtil.openLink(link);
	}
}
