package app.twitch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.notification.NotificationCenter;
import app.core.state.Channels;
import app.core.state.StateManager;
import app.core.utilities.Pref;
import app.events.Event2;
import app.events.EventNode;
import app.events.ProfileManager;
import app.events2.VariableResolver;
import app.twitch.event.OnNewTwitchChatMessageEvent;
import app.twitch.event.OnNewTwitchFollowingEvent;
import app.twitch.event.TwitchSlowModeEvent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Twitch PubSub and chat as the program joins them (TwitchApi.startPubSub / startChatListener),
 * against a fake Twitch peer on loopback: frames and chat lines reach the event blocks of global
 * events through the trigger dispatcher with their parameters; a bad-auth answer takes the
 * notification path.
 */
class TwitchEventsTest {
    private static FakeTwitch twitch;
    /** Event block type -> the parameters each run of its actions got. */
    private static final LinkedBlockingQueue<String[]> fired = new LinkedBlockingQueue<>();

    @BeforeAll
    static void start() throws Exception {
        File dir = Files.createTempDirectory("r7-twitch").toFile();
        System.setProperty("app.data.dir", dir.getPath());
        twitch = new FakeTwitch();
        String base = "127.0.0.1:" + twitch.port();
        new File(dir, "data").mkdirs();
        Files.writeString(new File(dir, "data/config.properties").toPath(), "twitch_helix_url=http\\://" + base + "/helix\n"
                + "twitch_pubsub_url=ws\\://" + base + "/pubsub\ntwitch_chat_url=ws\\://" + base + "/chat\n");
        Pref.getInstance().setTwitchAccountToken("goodtoken");
        Pref.getInstance().setTwitchChatToken("oauth:chattoken");
        Pref.getInstance().setTwitchUserId("1001");
        Pref.getInstance().setTwitchLogin("stubchannel");
        TwitchApi.registerMenus();
        int id = 7000;
        for (BaseAction block : List.of(new OnNewTwitchFollowingEvent(), new TwitchSlowModeEvent(), new OnNewTwitchChatMessageEvent())) {
            Event2 event = new Event2(id++, block.getType(), block, new ArrayList<>(List.of(new Recorder(block.getType()))), new ArrayList<>());
            event.setEnabled(true);
            event.setLimit(-1);
            EventNode node = new EventNode();
            node.setEvent(event);
            ProfileManager.getInstance().getRoot().addChild(node);
        }
    }

    @AfterAll
    static void stop() throws IOException {
        twitch.close();
    }

    @Test
    void followFrameFiresTheFollowBlockWithItsParameters() throws Exception {
        TwitchApi.startPubSub();
        await(() -> twitch.listened("goodtoken"));
        twitch.pushPubSub(message("following.1001", new JSONObject().put("display_name", "Follower01").put("username", "follower01")));

        Map<String, String> params = next(OnNewTwitchFollowingEvent.eventType);
        assertEquals("follower01", params.get(TwitchLocalState.FOLLOW_USER_LOGIN.id));
        assertEquals("Follower01", params.get(TwitchLocalState.FOLLOW_USER_DISPLAY_NAME.id));
        assertEquals("Follower01", StateManager.getInstance().getState(Channels.LAST_FOLLOWER.id).getValue());
    }

    @Test
    void slowModeFramesSetTheStateAndOnlyTheSwitchOnFiresAnOnBlock() throws Exception {
        TwitchApi.startPubSub();
        await(() -> twitch.listened("goodtoken"));
        twitch.pushPubSub(message("chat_moderator_actions.1001", new JSONObject().put("data", new JSONObject().put("moderation_action", "slow"))));
        next(new TwitchSlowModeEvent().getType());
        assertEquals("On", StateManager.getInstance().getState(TwitchLocalState.SLOW_CHAT_STATE.id).getValue());

        twitch.pushPubSub(message("chat_moderator_actions.1001", new JSONObject().put("data", new JSONObject().put("moderation_action", "slowoff"))));
        await(() -> "Off".equals(StateManager.getInstance().getState(TwitchLocalState.SLOW_CHAT_STATE.id).getValue()));
        assertNull(fired.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void badAuthAnswerPostsTheAuthFailedNotification() throws Exception {
        Pref.getInstance().setTwitchAccountToken("wrongtoken");
        try {
            TwitchApi.startPubSub();
            await(() -> NotificationCenter.getInstance().getNotifications().stream()
                    .anyMatch(n -> n.getId().startsWith("TWITCH_AUTH_FAILED_")));
            assertTrue(twitch.listened("wrongtoken"));
        } finally {
            Pref.getInstance().setTwitchAccountToken("goodtoken");
        }
    }

    @Test
    void chatLineFillsThePlaceholdersAndFiresTheChatBlock() throws Exception {
        TwitchApi.startChatListener();
        await(() -> twitch.joined);
        assertEquals("#stubchannel", twitch.joinedChannel);
        assertEquals("oauth:chattoken", twitch.pass);
        twitch.pushChat("@badge-info=subscriber/5;badges=moderator/1,subscriber/3;display-name=Viewer01;first-msg=0;mod=1;"
                + "room-id=1001;user-id=2001 :viewer01!viewer01@viewer01.tmi.twitch.tv PRIVMSG #stubchannel :hello: there");

        Map<String, String> params = next(new OnNewTwitchChatMessageEvent().getType());
        assertEquals("hello: there", params.get(TwitchLocalState.CHAT_MESSAGE.id));
        assertEquals("viewer01", params.get(TwitchLocalState.CHAT_SENDER.id));
        assertEquals("1", params.get(TwitchLocalState.CHAT_SENDER_IS_MOD.id));
        assertEquals("5", params.get(TwitchLocalState.CHAT_SENDER_SUB_COUNT.id));
        assertEquals("hello: there / viewer01", VariableResolver.resolve("${twitch-chat0} / ${twitch-sender0}", null));
        assertEquals("hello: there", StateManager.getInstance().getState(Channels.LAST_MOD_MESSAGE.id).getValue());
    }

    @Test
    void chatLineParseReadsBadgesMonthsAndFirstMessageAndNeedsTags() {
        ChatMessage vip = ChatMessage.parse("@badge-info=founder/2;badges=vip/1,founder/0;first-msg=1;mod=0;user-id=3 "
                + ":newbie!newbie@newbie.tmi.twitch.tv PRIVMSG #stubchannel :first!");
        assertNotNull(vip);
        assertTrue(vip.isVip());
        assertTrue(vip.isSubscriber());
        assertTrue(vip.isFirstMessage());
        assertFalse(vip.isMod());
        assertEquals(0, vip.getSubMonths());
        assertEquals("newbie", vip.getUsername());

        assertNull(ChatMessage.parse(":newbie!newbie@newbie.tmi.twitch.tv PRIVMSG #stubchannel :no tags"));
    }

    @Test
    void chatTextIsNotReadAsTags() {
        ChatMessage viewer = ChatMessage.parse("@badge-info=;badges=;first-msg=0;mod=0;user-id=4 "
                + ":viewer!viewer@viewer.tmi.twitch.tv PRIVMSG #stubchannel :is mod=1; the tag for mods?");
        assertNotNull(viewer);
        assertFalse(viewer.isMod());
    }

    private static String message(String topic, JSONObject inner) {
        return new JSONObject().put("type", "MESSAGE")
                .put("data", new JSONObject().put("topic", topic).put("message", inner.toString())).toString();
    }

    private static Map<String, String> next(String type) throws InterruptedException {
        String[] run = fired.poll(4, TimeUnit.SECONDS);
        assertNotNull(run, "no event block ran for " + type);
        assertEquals(type, run[0]);
        Map<String, String> params = new HashMap<>();
        for (int i = 1; i + 1 < run.length; i += 2) {
            params.put(run[i], run[i + 1]);
        }
        return params;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 4000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    /** An action that notes which block ran it and the parameters it got. */
    static final class Recorder extends BaseAction {
        private final String type;

        Recorder(String type) {
            this.type = type;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void execute(StringStore kv) {
            List<String> run = new ArrayList<>(List.of(type));
            try {
                Field f = StringStore.class.getDeclaredField("values");
                f.setAccessible(true);
                ((Map<String, String>) f.get(kv)).forEach((k, v) -> {
                    run.add(k);
                    run.add(v);
                });
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            fired.add(run.toArray(new String[0]));
        }
    }

    /** PubSub (LISTEN -> RESPONSE, PING -> PONG) and chat (PASS/NICK -> 376, JOIN) over ws://, plus 404 for Helix. */
    static final class FakeTwitch implements AutoCloseable {
        private final ServerSocket server;
        private final List<String> listenTokens = new CopyOnWriteArrayList<>();
        private final List<OutputStream> pubsub = new CopyOnWriteArrayList<>();
        private volatile OutputStream chat;
        volatile boolean joined;
        volatile String joinedChannel;
        volatile String pass;

        FakeTwitch() throws IOException {
            server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket client = server.accept();
                        Thread t = new Thread(() -> serve(client));
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException closed) {
                        return;
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
        }

        int port() {
            return server.getLocalPort();
        }

        boolean listened(String token) {
            return listenTokens.contains(token);
        }

        void pushPubSub(String frame) throws IOException {
            for (OutputStream out : pubsub) {
                try {
                    frame(out, frame);
                } catch (IOException closed) {
                    pubsub.remove(out); // an earlier listener the program has let go of
                }
            }
        }

        void pushChat(String line) throws IOException {
            frame(chat, line + "\r\n");
        }

        @Override
        public void close() throws IOException {
            server.close();
        }

        private void serve(Socket socket) {
            try (socket) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                BufferedReader head = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
                String path = head.readLine().split(" ")[1];
                String key = null;
                for (String line; !(line = head.readLine()).isEmpty(); ) {
                    if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                        key = line.substring(18).trim();
                    }
                }
                if (key == null) {
                    out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    return;
                }
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                        + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                if (path.startsWith("/pubsub")) {
                    pubsub.add(out);
                }
                for (String text; (text = read(in, out)) != null; ) {
                    if (path.startsWith("/pubsub")) {
                        JSONObject frame = new JSONObject(text);
                        if ("LISTEN".equals(frame.getString("type"))) {
                            String token = frame.getJSONObject("data").getString("auth_token");
                            frame(out, new JSONObject().put("type", "RESPONSE").put("nonce", frame.getString("nonce"))
                                    .put("error", token.equals("goodtoken") ? "" : "ERR_BADAUTH").toString());
                            listenTokens.add(token);
                        } else if ("PING".equals(frame.getString("type"))) {
                            frame(out, "{ \"type\": \"PONG\" }");
                        }
                    } else {
                        chat = out;
                        for (String line : text.split("\r\n")) {
                            if (line.startsWith("PASS ")) {
                                pass = line.substring(5);
                            } else if (line.startsWith("NICK ")) {
                                frame(out, ":tmi.twitch.tv 001 " + line.substring(5) + " :Welcome\r\n:tmi.twitch.tv 376 " + line.substring(5) + " :>\r\n");
                            } else if (line.startsWith("JOIN ")) {
                                joinedChannel = line.substring(5);
                                joined = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // the client went away
            }
        }

        private static String read(DataInputStream in, OutputStream out) throws IOException {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int b1 = in.readUnsignedByte();
                int b2 = in.readUnsignedByte();
                long length = b2 & 0x7F;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = new byte[4];
                if ((b2 & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                int op = b1 & 0x0F;
                if (op == 8) {
                    return null;
                } else if (op == 1 || op == 0) {
                    message.write(payload);
                    if ((b1 & 0x80) != 0) {
                        return message.toString(StandardCharsets.UTF_8);
                    }
                }
            }
        }

        private static void frame(OutputStream out, String text) throws IOException {
            byte[] payload = text.getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                out.write(0x81);
                if (payload.length < 126) {
                    out.write(payload.length);
                } else {
                    out.write(126);
                    out.write(payload.length >> 8);
                    out.write(payload.length & 0xFF);
                }
                out.write(payload);
                out.flush();
            }
        }
    }
}
