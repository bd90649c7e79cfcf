package app.plugins.twitch.model;

import app.integration.twitch.event.TwitchEventOption;
import app.twitch.ChatMessage;

/**
 * Trigger message for a chat line received in the channel.
 */
public class ChatMessageEvent extends TwitchEventOption {

    private final ChatMessage chatMessage;

    public ChatMessageEvent(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public final ChatMessage getChatMessage() {
        return chatMessage;
    }
}
