/*
 * When the bound action fires, opens the URL returned by TwitchApi.getAuthUrl() through
 * WindowUtil.openUrl.
 */
package app.ui.theme;

import app.events2.WindowUtil;
import app.twitch.TwitchApi;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

public final class OpenTwitchAuthHandler implements EventHandler<ActionEvent> {

    @Override
    public final void handle(ActionEvent t) {
        WindowUtil.openUrl(TwitchApi.getAuthUrl());
    }
}
