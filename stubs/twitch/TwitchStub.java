// Stand-in for Twitch's three interfaces the program talks to: the Helix REST API (HTTPS), PubSub
// (WSS, JSON frames) and chat (IRC over WSS), plus a small /oauth2/authorize page showing a token.
// One loopback port, its own self-signed certificate (made with the JDK's keytool on first start).
// Own small state: one channel, its counters, chat settings, VIPs/mods/bans; every request is recorded.
// Control (same port, HTTPS): POST /_push/pubsub  {"topic":"following","message":{...}} or a raw frame {"type":...}
//                             POST /_push/chat    one raw IRC line, or {"user":..,"text":..,"mod":..,"sub":..}
//                             POST /_state        {"viewers":5,"followers":7,"subscribers":2,"chatters":3,"live":true}
//                             GET  /_requests     recorded requests (JSON array)
// Start: java stubs/twitch/TwitchStub.java [port=8443] [dir=stubs/twitch/run]
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;

public class TwitchStub {
    static String accountToken = System.getProperty("token", "stubtoken");
    static String chatToken = System.getProperty("chatToken", "stubchat");
    static final String USER_ID = "1001", LOGIN = "stubchannel", DISPLAY = "StubChannel";
    static final Map<String, Object> state = new LinkedHashMap<>();
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    static final Set<Ws> pubsubClients = ConcurrentHashMap.newKeySet();
    static final Set<Ws> chatClients = ConcurrentHashMap.newKeySet();
    static final Set<String> vips = ConcurrentHashMap.newKeySet(), mods = ConcurrentHashMap.newKeySet(),
            bans = ConcurrentHashMap.newKeySet();
    static final Map<String, String> users = new LinkedHashMap<>();
    static int clipCounter = 0, markerCounter = 0;

    public static void main(String[] a) throws Exception {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8443;
        File dir = new File(a.length > 1 ? a[1] : "stubs/twitch/run");
        dir.mkdirs();
        File ks = new File(dir, "stub-keystore.p12"), ts = new File(dir, "stub-truststore.p12");
        if (!ks.exists() || !ts.exists()) makeCertificate(ks, ts);
        state.put("viewers", 12); state.put("followers", 34); state.put("subscribers", 5); state.put("chatters", 7);
        state.put("live", true); state.put("title", "Stub stream"); state.put("game_id", "509658");
        state.put("slow_mode", false); state.put("emote_mode", false); state.put("follower_mode", false);
        state.put("subscriber_mode", false); state.put("unique_chat_mode", false); state.put("shield", false);
        users.put(LOGIN, USER_ID); users.put("viewer01", "2001"); users.put("friend01", "2002");

        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) { k.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket server = (SSLServerSocket) ctx.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("Twitch stand-in on https://127.0.0.1:" + port + "  trust store: " + ts.getAbsolutePath()
                + " (password changeit)  account token: " + accountToken + "  chat token: " + chatToken);
        while (true) {
            Socket s = server.accept();
            Thread t = new Thread(() -> serve(s));
            t.setDaemon(true);
            t.start();
        }
    }

    static void makeCertificate(File ks, File ts) throws Exception {
        File cer = new File(ks.getParentFile(), "stub.cer");
        run("keytool", "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", "changeit", "-keypass", "changeit");
        run("keytool", "-exportcert", "-alias", "stub", "-keystore", ks.getPath(), "-storepass", "changeit",
                "-file", cer.getPath());
        run("keytool", "-importcert", "-noprompt", "-alias", "stub", "-file", cer.getPath(), "-storetype", "PKCS12",
                "-keystore", ts.getPath(), "-storepass", "changeit");
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("failed: " + String.join(" ", cmd));
    }

    // ---------------------------------------------------------------- HTTP
    static void serve(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) return;
                Map<String, String> h = new HashMap<>();
                for (String l; !(l = readLine(in)).isEmpty(); ) {
                    int c = l.indexOf(':');
                    if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(), l.substring(c + 1).trim());
                }
                String[] rl = requestLine.split(" ");
                String method = rl[0], target = rl[1];
                String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
                Map<String, String> q = query(target);
                if ("websocket".equalsIgnoreCase(h.get("upgrade"))) {
                    record(method, target, h, "(websocket)");
                    websocket(s, in, out, h, path);
                    return;
                }
                int len = h.containsKey("content-length") ? Integer.parseInt(h.get("content-length")) : 0;
                String body = new String(in.readNBytes(len), StandardCharsets.UTF_8);
                if (!path.startsWith("/_")) record(method, target, h, body);
                String[] reply = route(method, path, q, h, body);
                byte[] b = reply[1].getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.1 " + reply[0] + "\r\nContent-Type: " + (reply.length > 2 ? reply[2] : "application/json")
                        + "\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(b);
                out.flush();
            }
        } catch (Exception e) {
            // client went away
        } finally {
            try { s.close(); } catch (IOException e) { }
        }
    }

    static void record(String method, String target, Map<String, String> h, String body) {
        requests.add("{\"method\":" + js(method) + ",\"target\":" + js(target) + ",\"authorization\":"
                + js(h.getOrDefault("authorization", "")) + ",\"client_id\":" + js(h.getOrDefault("client-id", ""))
                + ",\"body\":" + js(body) + "}");
    }

    static String[] route(String m, String path, Map<String, String> q, Map<String, String> h, String body) {
        if (path.equals("/_requests")) return ok("[" + String.join(",", requests) + "]");
        if (path.equals("/_state") && m.equals("POST")) {
            for (String[] kv : pairs(body)) state.put(kv[0], kv[1].matches("-?\\d+") ? Integer.valueOf(kv[1])
                    : kv[1].equals("true") || kv[1].equals("false") ? Boolean.valueOf(kv[1]) : kv[1]);
            return ok(stateJson());
        }
        if (path.equals("/_state")) return ok(stateJson());
        if (path.equals("/_push/pubsub")) return ok("{\"sent\":" + pushPubSub(body) + "}");
        if (path.equals("/_push/chat")) return ok("{\"sent\":" + pushChat(body) + "}");
        if (path.equals("/oauth2/authorize")) return new String[]{"200 OK", "<html><body><p>Your Twitch token:</p><pre>"
                + accountToken + "</pre><p>Chat token: oauth:" + chatToken + "</p></body></html>", "text/html"};
        if (!path.startsWith("/helix/")) return new String[]{"404 Not Found", "{\"error\":\"Not Found\",\"status\":404}"};
        String auth = h.getOrDefault("authorization", "");
        if (!auth.equals("Bearer " + accountToken))
            return new String[]{"401 Unauthorized", "{\"error\":\"Unauthorized\",\"status\":401,\"message\":\"Invalid OAuth token\"}"};
        return helix(m, path.substring(6), q, body);
    }

    static String[] helix(String m, String p, Map<String, String> q, String body) {
        switch (m + " " + p) {
            case "GET /users": {
                String login = q.getOrDefault("login", LOGIN).toLowerCase();
                String id = users.computeIfAbsent(login, x -> String.valueOf(3000 + users.size()));
                return ok("{\"data\":[{\"id\":" + js(id) + ",\"login\":" + js(login) + ",\"display_name\":"
                        + js(login.equals(LOGIN) ? DISPLAY : login) + ",\"profile_image_url\":\"https://127.0.0.1/img/" + login
                        + ".png\",\"offline_image_url\":\"\"}]}");
            }
            case "GET /users/follows": return ok("{\"total\":" + state.get("followers") + ",\"data\":[]}");
            case "GET /subscriptions": return ok("{\"total\":" + state.get("subscribers") + ",\"data\":[]}");
            case "GET /streams":
                return ok(Boolean.TRUE.equals(state.get("live")) ? "{\"data\":[{\"user_id\":\"" + USER_ID
                        + "\",\"type\":\"live\",\"viewer_count\":" + state.get("viewers") + ",\"title\":" + js("" + state.get("title")) + "}]}"
                        : "{\"data\":[]}");
            case "GET /chat/chatters": return ok("{\"total\":" + state.get("chatters") + ",\"data\":[{\"user_login\":\"viewer01\"}]}");
            case "POST /streams/markers":
                markerCounter++;
                return ok("{\"data\":[{\"id\":\"m" + markerCounter + "\",\"created_at\":\"2024-01-01T00:00:00Z\",\"position_seconds\":"
                        + (60 * markerCounter) + ",\"description\":" + js(str(body, "description")) + "}]}");
            case "POST /clips":
                clipCounter++;
                return new String[]{"202 Accepted", "{\"data\":[{\"id\":\"Clip" + clipCounter
                        + "\",\"edit_url\":\"https://127.0.0.1/clip/Clip" + clipCounter + "/edit\"}]}"};
            case "GET /games": return ok("{\"data\":[{\"id\":\"" + Math.abs(q.getOrDefault("name", "").hashCode() % 100000)
                    + "\",\"name\":" + js(q.getOrDefault("name", "")) + "}]}");
            case "GET /channels": return ok("{\"data\":[{\"broadcaster_id\":\"" + USER_ID + "\",\"title\":" + js("" + state.get("title"))
                    + ",\"game_id\":" + js("" + state.get("game_id")) + "}]}");
            case "PATCH /channels":
                for (String[] kv : pairs(body)) state.put(kv[0].equals("game_id") ? "game_id" : kv[0], kv[1]);
                return new String[]{"204 No Content", ""};
            case "GET /chat/settings": return ok(chatSettings());
            case "PATCH /chat/settings":
                for (String[] kv : pairs(body)) state.put(kv[0], kv[1].equals("true") || kv[1].equals("false") ? Boolean.valueOf(kv[1]) : kv[1]);
                return ok(chatSettings());
            case "POST /channels/vips": vips.add(q.get("user_id")); return new String[]{"204 No Content", ""};
            case "DELETE /channels/vips": vips.remove(q.get("user_id")); return new String[]{"204 No Content", ""};
            case "POST /moderation/moderators": mods.add(q.get("user_id")); return new String[]{"204 No Content", ""};
            case "DELETE /moderation/moderators": mods.remove(q.get("user_id")); return new String[]{"204 No Content", ""};
            case "POST /moderation/bans": bans.add(str(body, "user_id")); return ok("{\"data\":[{\"user_id\":" + js(str(body, "user_id")) + "}]}");
            case "DELETE /moderation/bans": bans.remove(q.get("user_id")); return new String[]{"204 No Content", ""};
            case "PUT /moderation/shield_mode":
                state.put("shield", body.contains("true"));
                return ok("{\"data\":[{\"is_active\":" + state.get("shield") + "}]}");
            case "DELETE /moderation/chat": case "POST /chat/announcements": case "POST /chat/shoutouts":
            case "POST /whispers": case "DELETE /raids": return new String[]{"204 No Content", ""};
            case "POST /raids": return ok("{\"data\":[{\"created_at\":\"2024-01-01T00:00:00Z\",\"is_mature\":false}]}");
            case "POST /channels/commercial": return ok("{\"data\":[{\"length\":" + str(body, "length") + ",\"message\":\"\",\"retry_after\":480}]}");
            default: return new String[]{"404 Not Found", "{\"error\":\"Not Found\",\"status\":404,\"message\":\"no such call in the stand-in\"}"};
        }
    }

    static String chatSettings() {
        return "{\"data\":[{\"broadcaster_id\":\"" + USER_ID + "\",\"slow_mode\":" + state.get("slow_mode") + ",\"emote_mode\":"
                + state.get("emote_mode") + ",\"follower_mode\":" + state.get("follower_mode") + ",\"subscriber_mode\":"
                + state.get("subscriber_mode") + ",\"unique_chat_mode\":" + state.get("unique_chat_mode") + "}]}";
    }

    static String stateJson() {
        StringBuilder b = new StringBuilder("{");
        state.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(js(k)).append(':')
                .append(v instanceof String ? js((String) v) : String.valueOf(v)));
        return b.append('}').toString();
    }

    static String[] ok(String body) { return new String[]{"200 OK", body}; }

    // ---------------------------------------------------------------- pushes
    static int pushPubSub(String body) {
        String frame;
        if (body.contains("\"topic\"") && body.contains("\"message\"")) {
            String topic = str(body, "topic");
            int i = body.indexOf("\"message\"");
            String message = body.substring(body.indexOf(':', i) + 1, body.lastIndexOf('}')).trim();
            if (!message.startsWith("\"")) message = js(message);
            frame = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":" + js(topic.contains(".") ? topic : topic + "." + USER_ID)
                    + ",\"message\":" + message + "}}";
        } else {
            frame = body;
        }
        int n = 0;
        for (Ws w : pubsubClients) if (w.listening && w.sendText(frame)) n++;
        return n;
    }

    static int pushChat(String body) {
        String line = body.trim();
        if (line.startsWith("{")) {
            String user = str(line, "user").isEmpty() ? "viewer01" : str(line, "user");
            String badges = (line.contains("\"mod\":true") ? "moderator/1," : "") + (line.contains("\"sub\":true") ? "subscriber/3," : "")
                    + (line.contains("\"vip\":true") ? "vip/1," : "");
            if (badges.endsWith(",")) badges = badges.substring(0, badges.length() - 1);
            line = "@badge-info=" + (line.contains("\"sub\":true") ? "subscriber/5" : "") + ";badges=" + badges
                    + ";color=#FF0000;display-name=" + user + ";first-msg=0;id=" + UUID.randomUUID() + ";mod="
                    + (line.contains("\"mod\":true") ? 1 : 0) + ";room-id=" + USER_ID + ";subscriber=" + (line.contains("\"sub\":true") ? 1 : 0)
                    + ";user-id=" + users.computeIfAbsent(user.toLowerCase(), x -> String.valueOf(3000 + users.size()))
                    + " :" + user.toLowerCase() + "!" + user.toLowerCase() + "@" + user.toLowerCase() + ".tmi.twitch.tv PRIVMSG #" + LOGIN
                    + " :" + str(line, "text");
        }
        int n = 0;
        for (Ws w : chatClients) if (w.joined && w.sendText(line + "\r\n")) n++;
        return n;
    }

    // ---------------------------------------------------------------- WebSocket (RFC 6455, server side)
    static void websocket(Socket s, InputStream in, OutputStream out, Map<String, String> h, String path) throws Exception {
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                (h.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        Ws ws = new Ws(out);
        boolean chat = path.startsWith("/chat") || path.startsWith("/irc");
        (chat ? chatClients : pubsubClients).add(ws);
        try {
            String msg;
            while ((msg = ws.read(in)) != null) {
                if (chat) onChat(ws, msg); else onPubSub(ws, msg);
            }
        } finally {
            chatClients.remove(ws);
            pubsubClients.remove(ws);
        }
    }

    static void onPubSub(Ws ws, String msg) {
        requests.add("{\"pubsub\":" + js(msg) + "}");
        String type = str(msg, "type");
        if (type.equals("PING")) ws.sendText("{ \"type\": \"PONG\" }");
        else if (type.equals("LISTEN")) {
            boolean okAuth = accountToken.equals(str(msg, "auth_token"));
            ws.sendText("{\"type\":\"RESPONSE\",\"nonce\":" + js(str(msg, "nonce")) + ",\"error\":\"" + (okAuth ? "" : "ERR_BADAUTH") + "\"}");
            ws.listening = okAuth;
        }
    }

    static void onChat(Ws ws, String frame) {
        for (String line : frame.split("\r\n")) {
            if (line.isEmpty()) continue;
            requests.add("{\"chat\":" + js(line.startsWith("PASS") ? "PASS ***" : line) + "}");
            if (line.startsWith("PASS ")) ws.pass = line.substring(5).replace("oauth:", "");
            else if (line.startsWith("NICK ")) {
                ws.nick = line.substring(5).trim();
                if (!chatToken.equals(ws.pass) && !accountToken.equals(ws.pass)) {
                    ws.sendText(":tmi.twitch.tv NOTICE * :Login authentication failed\r\n");
                } else {
                    ws.authed = true;
                    ws.sendText(":tmi.twitch.tv 001 " + ws.nick + " :Welcome, GLHF!\r\n:tmi.twitch.tv 002 " + ws.nick
                            + " :Your host is tmi.twitch.tv\r\n:tmi.twitch.tv 375 " + ws.nick + " :-\r\n:tmi.twitch.tv 376 "
                            + ws.nick + " :>\r\n");
                }
            } else if (line.startsWith("JOIN ") && ws.authed) {
                ws.joined = true;
                ws.sendText(":" + ws.nick + "!" + ws.nick + "@" + ws.nick + ".tmi.twitch.tv JOIN " + line.substring(5) + "\r\n"
                        + "@emote-only=" + (Boolean.TRUE.equals(state.get("emote_mode")) ? 1 : 0) + ";r9k=0;slow=0;subs-only=0 :tmi.twitch.tv ROOMSTATE "
                        + line.substring(5) + "\r\n");
            } else if (line.startsWith("PING")) ws.sendText("PONG :tmi.twitch.tv\r\n");
            else if (line.startsWith("PRIVMSG ") && ws.authed) {
                // a line sent by the program: echo it to the joined listeners, as Twitch shows it in chat
                String echo = "@badge-info=;badges=broadcaster/1;display-name=" + DISPLAY + ";first-msg=0;mod=0;room-id=" + USER_ID
                        + ";user-id=" + USER_ID + " :" + LOGIN + "!" + LOGIN + "@" + LOGIN + ".tmi.twitch.tv " + line + "\r\n";
                for (Ws w : chatClients) if (w != ws && w.joined) w.sendText(echo);
            }
        }
    }

    static class Ws {
        final OutputStream out;
        volatile boolean listening, authed, joined;
        String pass = "", nick = "";
        Ws(OutputStream out) { this.out = out; }

        synchronized boolean sendText(String text) { return send(1, text.getBytes(StandardCharsets.UTF_8)); }

        synchronized boolean send(int opcode, byte[] p) {
            try {
                out.write(0x80 | opcode);
                if (p.length < 126) out.write(p.length);
                else if (p.length < 65536) { out.write(126); out.write(p.length >> 8); out.write(p.length & 255); }
                else { out.write(127); for (int i = 7; i >= 0; i--) out.write((int) ((long) p.length >> (8 * i)) & 255); }
                out.write(p);
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        String read(InputStream in) throws IOException {
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            while (true) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) return null;
                long len = b1 & 127;
                if (len == 126) len = (in.read() << 8) | in.read();
                else if (len == 127) { len = 0; for (int i = 0; i < 8; i++) len = (len << 8) | in.read(); }
                byte[] mask = (b1 & 128) != 0 ? in.readNBytes(4) : new byte[4];
                byte[] p = in.readNBytes((int) len);
                for (int i = 0; i < p.length; i++) p[i] ^= mask[i % 4];
                int op = b0 & 15;
                if (op == 8) { send(8, p); return null; }
                if (op == 9) { send(10, p); continue; }
                if (op == 10) continue;
                msg.write(p);
                if ((b0 & 0x80) != 0) return msg.toString(StandardCharsets.UTF_8);
            }
        }
    }

    // ---------------------------------------------------------------- small helpers
    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') if (c != '\r') b.append((char) c);
        return c < 0 && b.length() == 0 ? null : b.toString();
    }

    static Map<String, String> query(String target) {
        Map<String, String> q = new HashMap<>();
        int i = target.indexOf('?');
        if (i < 0) return q;
        for (String kv : target.substring(i + 1).split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) q.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Top-level "key":value pairs of a flat JSON object (values as text, quotes removed). */
    static List<String[]> pairs(String json) {
        List<String[]> r = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(json);
        while (m.find()) r.add(new String[]{m.group(1), m.group(3) != null ? m.group(3) : m.group(2)});
        return r;
    }

    static String str(String json, String key) {
        for (String[] kv : pairs(json)) if (kv[0].equals(key)) return kv[1];
        return "";
    }

    static String js(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c == '\r') b.append("\\r");
            else if (c < 32) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
