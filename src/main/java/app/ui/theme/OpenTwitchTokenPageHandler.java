/*
 * When the bound action fires, passes a fixed token-page URL to WindowUtil.openUrl. The handler
 * holds no state.
 */
package app.ui.theme;

import app.events2.WindowUtil;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

public final class OpenTwitchTokenPageHandler implements EventHandler<ActionEvent> {

    @Override
    public final void handle(ActionEvent t) {
        WindowUtil.openUrl("https://twitchapps.com/tmi/");
    }
}
