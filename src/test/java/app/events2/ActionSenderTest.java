package app.events2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;

class ActionSenderTest {

    @Test
    void sendPutsJsonBodyAndReturnsResponse() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/user/lights/3/state", exchange -> {
            received.set(exchange.getRequestMethod() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "[{\"success\":{\"/lights/3/state/on\":true}}]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/user/lights/3/state";
            String response = ActionSender.send(url, "{\"on\":true}");
            assertEquals("PUT {\"on\":true}", received.get());
            assertEquals("[{\"success\":{\"/lights/3/state/on\":true}}]", response);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void refusedConnectionGivesError() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        // HueBridges.loadLights tests the result against "error".
        assertEquals("error", ActionSender.get("http://127.0.0.1:" + port + "/api/user/lights"));
    }
}
