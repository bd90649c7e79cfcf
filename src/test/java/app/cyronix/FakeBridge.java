package app.cyronix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A Hue bridge on loopback for the tests: POST /api refuses (error 101) until the link button has
 * been pressed for the given number of polls, then hands out a username; lights, groups and scenes
 * of one user; every PUT is recorded as "path body".
 */
public final class FakeBridge implements AutoCloseable {
    public final List<String> puts = new CopyOnWriteArrayList<>();
    public final AtomicInteger linkPolls = new AtomicInteger();
    private final HttpServer server;
    private final int pollsBeforePress;

    public FakeBridge(int pollsBeforePress) throws IOException {
        this.pollsBeforePress = pollsBeforePress;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        if (ex.getRequestMethod().equals("POST") && path.equals("/api")) {
            reply = linkPolls.incrementAndGet() <= pollsBeforePress
                    ? "[{\"error\":{\"type\":101,\"address\":\"\",\"description\":\"link button not pressed\"}}]"
                    : "[{\"success\":{\"username\":\"user1\"}}]";
        } else if (ex.getRequestMethod().equals("PUT")) {
            puts.add(path + " " + body);
            reply = "[{\"success\":{}}]";
        } else if (path.equals("/api/user1/lights")) {
            reply = "{\"1\":{\"name\":\"Desk\",\"type\":\"Extended color light\"},\"2\":{\"name\":\"Ceiling\",\"type\":\"Dimmable light\"}}";
        } else if (path.equals("/api/user1/groups")) {
            reply = "{\"1\":{\"name\":\"Office\",\"type\":\"Room\"},\"2\":{\"name\":\"Desk zone\",\"type\":\"Zone\"},\"3\":{\"name\":\"Show\",\"type\":\"Entertainment\"}}";
        } else if (path.equals("/api/user1/scenes")) {
            reply = "{\"AbC\":{\"name\":\"Relax\",\"group\":\"1\"}}";
        } else {
            reply = "[{\"error\":{\"type\":1,\"address\":\"/\",\"description\":\"unauthorized user\"}}]";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
