package app.integrations.obs.protocol;

import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.plugins.obs.client.ObsConnectionListener;
import app.plugins.obs.messages.ObsAuthFailedMsg;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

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

import org.json.JSONObject;

/**
 * Websocket client for OBS websocket v5 (rpcVersion 1). It connects on construction, answers
 * Hello (op 0) with Identify (op 1), using the OBS password from the preferences when OBS asks
 * for authentication, and hands Identified (op 2), responses (op 7, 9) and events (op 5) to the
 * listener.
 */
@ClientEndpoint
public final class ObsSocketV5 {
    /** Screenshots and long scene lists arrive as single big text frames. */
    private static final int MAX_TEXT_MESSAGE = 16 * 1024 * 1024;
    /** Close code OBS uses when the Identify authentication string is wrong. */
    private static final int AUTHENTICATION_FAILED = 4009;
    private static WebSocketContainer container;

    private final ObsConnectionListener listener;
    private volatile Session session;
    private volatile boolean closed = false;

    public ObsSocketV5(URI uri, ObsConnectionListener listener) throws DeploymentException, IOException {
        this.listener = listener;
        try {
            session = container().connectToServer(this, uri);
        } catch (DeploymentException | IOException | RuntimeException ex) {
            closed = true;
            throw ex;
        }
    }

    private static synchronized WebSocketContainer container() {
        if (container == null) {
            container = ContainerProvider.getWebSocketContainer();
            container.setDefaultMaxTextMessageBufferSize(MAX_TEXT_MESSAGE);
        }
        return container;
    }

    /**
     * Base64 of the SHA-256 of the UTF-8 text, the hash both OBS protocols use for
     * authentication.
     */
    public static String hashString(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException ex) {
            // every Java runtime has SHA-256
            throw new IllegalStateException(ex);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    @OnOpen
    public void onOpen(Session session) {
        this.session = session;
    }

    @OnMessage
    public void onMessage(String message) {
        ObsPacket packet = new ObsPacket(message);
        switch (packet.getOpCode()) {
            case 0:
                identify(packet);
                break;
            case 2:
                listener.onConnected();
                break;
            case 5:
                listener.onEvent(packet);
                break;
            case 7:
            case 9:
                listener.onResponse(packet);
                break;
            default:
                break;
        }
    }

    /**
     * Identify with rpcVersion 1 and all default event subscriptions. The authentication string
     * is hash(hash(password + salt) + challenge).
     */
    private void identify(ObsPacket hello) {
        JSONObject d = new JSONObject();
        d.put("rpcVersion", 1);
        JSONObject helloData = hello.optJSONObject("d");
        JSONObject auth = helloData == null ? null : helloData.optJSONObject("authentication");
        if (auth != null) {
            String password = Pref.getInstance().getObsPassword();
            String secret = hashString((password == null ? "" : password) + auth.optString("salt"));
            d.put("authentication", hashString(secret + auth.optString("challenge")));
        }
        JSONObject identify = new JSONObject();
        identify.put("op", 1);
        identify.put("d", d);
        send(identify.toString());
    }

    @OnClose
    public void onClose(Session session, CloseReason reason) {
        closed = true;
        if (reason != null && reason.getCloseCode().getCode() == AUTHENTICATION_FAILED) {
            EventBus2.getInstance().post(new ObsAuthFailedMsg());
        }
    }

    @OnError
    public void onError(Session session, Throwable error) {
        if (session == null || !session.isOpen()) {
            closed = true;
        }
    }

    public synchronized void send(String text) {
        Session current = session;
        if (current == null || !current.isOpen()) {
            listener.onSendFailed("not connected: " + text);
            return;
        }
        try {
            current.getBasicRemote().sendText(text);
        } catch (IOException | IllegalStateException ex) {
            listener.onSendFailed(ex.getMessage() + ": " + text);
        }
    }

    public void close() {
        closed = true;
        Session current = session;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignore) {
                // already gone
            }
        }
    }
}
