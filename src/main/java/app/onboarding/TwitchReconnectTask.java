/*
 * Timer task run 2000 ms after the last edit of the chat-token field. It refetches and stores the
 * account's user info. Only when a non-blank name comes back does it post the connected,
 * KillGhostEvent and pub-sub-closed events and start the chat listener.
 */
package app.onboarding;

import app.events2.EventBus2;
import app.twitch.TwitchApi;
import app.integrations.twitch.events.KillGhostEvent;
import app.integrations.twitch.events.PubSubClosedEvent;
import app.integrations.twitch.events.TwitchConnectedMsg;

import java.util.TimerTask;

final class TwitchReconnectTask extends TimerTask{
	@Override
	public final void run() {
		System.err.println("Reconnecting Twitch");
		String name = TwitchApi.fetchAndStoreUserInfo();
		if (!name.isBlank()) {
			EventBus2.getInstance().post(new TwitchConnectedMsg());
			EventBus2.getInstance().post(new KillGhostEvent("-999"));
			EventBus2.getInstance().post(new PubSubClosedEvent());
			TwitchApi.startChatListener();
		}
	}
}
