package app.obs;

import java.io.IOException;
import java.net.URI;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

/**
 * Websocket client for the legacy OBS protocol (websocket plugin v4). It connects on
 * construction, opens the exchange with GetAuthRequired and hands every text message to the
 * callback. A failed or lost connection sets closed, which the owner's loop checks to reconnect.
 */
@ClientEndpoint
public final class ObsSocketV4 {
    /** Screenshots and long scene lists arrive as single big text frames. */
    private static final int MAX_TEXT_MESSAGE = 16 * 1024 * 1024;
    private static WebSocketContainer container;

    volatile boolean closed = false;
    private final ObsSocketCallback callback;
    private volatile Session session;

    /**
     * A failed connect is reported through callback.onConnectionFailed(), which may throw to
     * the caller of this constructor.
     */
    public ObsSocketV4(URI uri, ObsSocketCallback callback) {
        this.callback = callback;
        try {
            session = container().connectToServer(this, uri);
        } catch (Exception ex) {
            closed = true;
            callback.onConnectionFailed();
        }
    }

    private static synchronized WebSocketContainer container() {
        if (container == null) {
            container = ContainerProvider.getWebSocketContainer();
            container.setDefaultMaxTextMessageBufferSize(MAX_TEXT_MESSAGE);
        }
        return container;
    }

    @OnOpen
    public void onOpen(Session session) {
        this.session = session;
        // The callback learns the request before it goes out, so the reply can be matched.
        ObsRequest request = new ObsRequest("GetAuthRequired");
        callback.onConnected(request);
        send(request.toJsonString());
    }

    @OnMessage
    public void onMessage(String message) {
        callback.onMessage(message);
    }

    @OnClose
    public void onClose(Session session, CloseReason reason) {
        lost();
    }

    @OnError
    public void onError(Session session, Throwable error) {
        if (session == null || !session.isOpen()) {
            lost();
        }
    }

    private void lost() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            callback.onConnectionFailed();
        } catch (RuntimeException expected) {
            // The callback signals the failure by throwing; the owner reconnects once closed is set.
        }
    }

    public synchronized void send(String text) {
        Session current = session;
        if (current == null || !current.isOpen()) {
            callback.onSendFailed();
            return;
        }
        try {
            current.getBasicRemote().sendText(text);
        } catch (IOException | IllegalStateException ex) {
            callback.onSendFailed();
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
