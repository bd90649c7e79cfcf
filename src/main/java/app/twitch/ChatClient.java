package app.twitch;

import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.state.Channels;
import app.core.state.StateManager;
import app.events2.EventBus2;
import app.integrations.twitch.data.GiftSubBombData;
import app.integrations.twitch.events.KillGhostEvent;
import app.plugins.twitch.chat.HostNotification;
import app.plugins.twitch.chat.RaidNotification;
import app.plugins.twitch.model.ChatMessageEvent;
import app.twitch.event.GiftSubBombEvent;

import com.google.common.eventbus.Subscribe;

import java.io.IOException;
import java.net.URI;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

/**
 * Long-lived chat listener: joins the channel's IRC chat over WebSocket and turns chat lines into
 * states, the five recent messages and trigger messages (chat message, raid, host, gift bomb).
 * A KillGhostEvent("-999") closes it, so a re-link can start a fresh one.
 */
@ClientEndpoint
public final class ChatClient {

    /** Id of a KillGhostEvent that closes every listener. */
    private static final String KILL_ALL = "-999";

    private Session session;
    private boolean closed = false;

    public ChatClient() throws DeploymentException {
        EventBus2.getInstance().register(this);
        try {
            WebSocketContainer container = ContainerProvider.getWebSocketContainer();
            // Chat stays quiet for long stretches; the server's PING (answered below) keeps it open.
            container.setDefaultMaxSessionIdleTimeout(0);
            container.connectToServer(this, new URI(TwitchEndpoints.chat()));
        } catch (DeploymentException e) {
            Logger.getInstance().logError("Twitch", "Connecting Twitch chat WebSocket: " + e.getMessage());
            EventBus2.getInstance().unregister(this);
            throw e;
        } catch (Exception e) {
            Logger.getInstance().logError("Twitch", "Twitch chat WebSocket error: " + e.getMessage());
        }
    }

    @OnOpen
    public final void onOpen(Session session) {
        Logger.getInstance().logInfo("Twitch", "Twitch chat connected");
        this.session = session;
        // Tags carry the badges ChatMessage.parse reads; commands bring USERNOTICE/HOSTTARGET.
        send("CAP REQ :twitch.tv/tags twitch.tv/commands");
        send("PASS oauth:" + TwitchApi.getOAuthToken());
        String channel = TwitchApi.getChannelName().trim().toLowerCase();
        send("NICK " + channel);
        send("JOIN #" + channel);
    }

    @OnMessage
    public final void onMessage(String frame) {
        if (closed) {
            return;
        }
        // One frame may hold several IRC lines.
        for (String line : frame.split("\r\n")) {
            if (!line.isEmpty()) {
                handleLine(line);
            }
        }
    }

    @OnError
    public final void onError(Session session, Throwable t) {
        Logger.getInstance().logError("Twitch", "Twitch chat error: " + t.getMessage());
    }

    @OnClose
    public final void onClose(Session session, CloseReason reason) {
        Logger.getInstance().logInfo("Twitch", "Twitch chat closing: " + reason.getReasonPhrase());
        this.session = null;
        close();
    }

    @Subscribe
    public final void onKillGhost(KillGhostEvent event) {
        // PubSub posts its own id when it opens; only the kill-all id is meant for the chat listener.
        if (KILL_ALL.equals(event.getClientId())) {
            close();
        }
    }

    private void handleLine(String line) {
        if (line.startsWith("PING")) {
            send("PONG :tmi.twitch.tv");
            return;
        }
        if (line.contains("NOTICE * :Login authentication failed")) {
            TwitchApi.logError("Chat Authentication failed. Are you sure the credentials you filled in are correct? Please re-auth your Twitch account.");
            close();
            return;
        }

        String command = commandOf(line);
        switch (command) {
            case "PRIVMSG":
                handleChatMessage(line);
                break;
            case "USERNOTICE":
                handleUserNotice(line);
                break;
            case "HOSTTARGET":
                handleHost(line);
                break;
            default:
                break;
        }
    }

    private void handleChatMessage(String line) {
        ChatMessage message = ChatMessage.parse(line);
        if (message == null) {
            return;
        }
        TwitchApi.addChatMessage(message);

        StateManager states = StateManager.getInstance();
        if (message.isBroadcaster()) {
            states.setValue(Channels.LAST_BROADCASTER_NAME.id, message.getUsername(), false);
            states.setValue(Channels.LAST_BROADCASTER_MESSAGE.id, message.getMessage(), false);
        }
        if (message.isMod()) {
            states.setValue(Channels.LAST_MOD_NAME.id, message.getUsername(), false);
            states.setValue(Channels.LAST_MOD_MESSAGE.id, message.getMessage(), false);
        }
        if (message.isStaff()) {
            states.setValue(Channels.LAST_STAFF_NAME.id, message.getUsername(), false);
            states.setValue(Channels.LAST_STAFF_MESSAGE.id, message.getMessage(), false);
        }
        if (message.isSubscriber()) {
            states.setValue(Channels.LAST_SUB_NAME.id, message.getUsername(), false);
            states.setValue(Channels.LAST_SUB_MESSAGE.id, message.getMessage(), false);
        }
        if (message.isVip()) {
            states.setValue(Channels.LAST_VIP_NAME.id, message.getUsername(), false);
            states.setValue(Channels.LAST_VIP_MESSAGE.id, message.getMessage(), false);
        }

        StringStore params = new StringStore();
        params.setValue(TwitchLocalState.CHAT_MESSAGE.id, message.getMessage());
        params.setValue(TwitchLocalState.CHAT_SENDER.id, message.getUsername());
        params.setValue(TwitchLocalState.CHAT_SENDER_SUB_COUNT.id, String.valueOf(message.getSubMonths()));
        params.setValue(TwitchLocalState.CHAT_IS_FIRST_MESSAGE.id, flag(message.isFirstMessage()));
        params.setValue(TwitchLocalState.CHAT_SENDER_IS_MOD.id, flag(message.isMod()));
        params.setValue(TwitchLocalState.CHAT_SENDER_IS_VIP.id, flag(message.isVip()));
        params.setValue(TwitchLocalState.CHAT_SENDER_IS_ADMIN.id, flag(message.isAdmin()));
        params.setValue(TwitchLocalState.CHAT_SENDER_IS_BROADCASTER.id, flag(message.isBroadcaster()));
        params.setValue(TwitchLocalState.CHAT_SENDER_IS_SUB.id, flag(message.isSubscriber()));
        params.setValue(TwitchLocalState.CHAT_SENDER_IS_TURBO.id, flag(message.isTurbo()));
        params.setValue(TwitchLocalState.CHAT_SENDER_IS_STAFF.id, flag(message.isStaff()));
        params.setValue(TwitchLocalState.CHAT_SENDER_IS_AMBASSADOR.id, flag(message.isAmbassador()));

        ChatMessageEvent event = new ChatMessageEvent(message);
        event.setParams(params);
        event.setEventType("ON_TWITCH_CHAT_MESSAGE_EVENT");
        EventBus2.getInstance().post(event);
    }

    private void handleUserNotice(String line) {
        String msgId = tag(line, "msg-id");
        StateManager states = StateManager.getInstance();
        switch (msgId) {
            case "raid": {
                String login = tag(line, "msg-param-login");
                String displayName = tag(line, "msg-param-displayName");
                String viewers = tag(line, "msg-param-viewerCount");
                states.setValue(Channels.RAID_NAME.id, displayName, false);
                states.setValue(Channels.RAID_AMOUNT.id, viewers, false);

                StringStore params = new StringStore();
                params.setValue(TwitchLocalState.RAID_DISPLAY_NAME.id, displayName);
                params.setValue(TwitchLocalState.RAID_LOGIN_NAME.id, login);
                params.setValue(TwitchLocalState.RAID_AMOUNT.id, viewers);
                RaidNotification event = new RaidNotification();
                event.setParams(params);
                event.setEventType("ON_TWITCH_NEW_RAID_EVENT");
                EventBus2.getInstance().post(event);
                break;
            }
            case "submysterygift": {
                String gifter = tag(line, "display-name");
                String amount = tag(line, "msg-param-mass-gift-count");
                String total = tag(line, "msg-param-sender-count");
                String plan = tag(line, "msg-param-sub-plan");
                states.setValue(Channels.GIFT_BOMB_USERNAME.id, gifter, false);
                states.setValue(Channels.GIFT_BOMB_AMOUNT.id, amount, false);
                states.setValue(Channels.GIFT_BOMB_TOTAL_AMOUNT.id, total, false);
                states.setValue(Channels.GIFT_BOMB_TIER.id, plan, false);

                StringStore params = new StringStore();
                params.setValue(TwitchLocalState.GIFT_BOMB_GIFTER.id, gifter);
                params.setValue(TwitchLocalState.GIFT_BOMB_AMOUNT.id, amount);
                params.setValue(TwitchLocalState.GIFT_BOMB_TOTAL_AMOUNT.id, total);
                params.setValue(TwitchLocalState.GIFT_BOMB_TIER.id, plan);
                // Prime has no plan number; it counts as tier 1 (1000).
                GiftSubBombData event = new GiftSubBombData(toInt(plan, 1000), toInt(amount, 0));
                event.setParams(params);
                event.setEventType(GiftSubBombEvent.eventKey);
                EventBus2.getInstance().post(event);
                break;
            }
            case "sub":
            case "resub": {
                String text = trailing(line);
                if (!text.isEmpty()) {
                    states.setValue(Channels.SUBSCRIPTION_MESSAGE.id, text, false);
                }
                break;
            }
            default:
                break;
        }
    }

    /** ":tmi.twitch.tv HOSTTARGET #channel :target viewers" ("-" as target ends hosting). */
    private void handleHost(String line) {
        String[] target = trailing(line).split(" ");
        if (target.length == 0 || target[0].isEmpty() || "-".equals(target[0])) {
            return;
        }
        StateManager.getInstance().setValue(Channels.HOST_NAME.id, target[0], false);

        StringStore params = new StringStore();
        params.setValue(TwitchLocalState.HOST_DISPLAY_NAME.id, target[0]);
        HostNotification event = new HostNotification();
        event.setParams(params);
        event.setEventType("ON_TWITCH_NEW_HOST_EVENT");
        EventBus2.getInstance().post(event);
    }

    /** The IRC command of a line, skipping the optional @tags and :prefix parts. */
    private static String commandOf(String line) {
        String[] parts = line.split(" ");
        int i = 0;
        if (i < parts.length && parts[i].startsWith("@")) {
            i++;
        }
        if (i < parts.length && parts[i].startsWith(":")) {
            i++;
        }
        return i < parts.length ? parts[i] : "";
    }

    /** Value of one IRC tag ("" when absent), with the IRC escapes for space and backslash undone. */
    private static String tag(String line, String name) {
        if (!line.startsWith("@")) {
            return "";
        }
        int end = line.indexOf(' ');
        String tags = line.substring(1, end < 0 ? line.length() : end);
        for (String pair : tags.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1).replace("\\s", " ").replace("\\\\", "\\");
            }
        }
        return "";
    }

    /** The text after the " :" that follows the command, or "". */
    private static String trailing(String line) {
        String command = commandOf(line);
        int at = command.isEmpty() ? -1 : line.indexOf(" " + command);
        int colon = line.indexOf(" :", at < 0 ? 0 : at + 1);
        return colon < 0 ? "" : line.substring(colon + 2);
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void send(String msg) {
        if (closed || session == null) {
            return;
        }
        if (msg.startsWith("PASS ")) {
            Logger.getInstance().logInfo("Twitch", "Twitch chat send: PASS oauth: --REMOVED_IN_LOGGING--");
        } else if (!msg.startsWith("PONG")) {
            Logger.getInstance().logInfo("Twitch", "Twitch chat send: " + msg);
        }
        try {
            session.getBasicRemote().sendText(msg);
        } catch (IOException e) {
            Logger.getInstance().logError("Twitch", "Twitch chat send failed: " + e.getMessage());
        }
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            EventBus2.getInstance().unregister(this);
        } catch (IllegalArgumentException ignored) {
            // not registered any more
        }
        try {
            if (session != null) {
                session.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        session = null;
    }
}
