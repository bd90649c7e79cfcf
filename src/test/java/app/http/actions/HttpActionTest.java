package app.http.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.actions.http.model.HttpPutAction;
import app.core.action.ActionParser;
import app.core.action.BaseAction;
import app.core.connection.LicenseManager;
import app.core.model3.StringStore;
import app.core.state.StateManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The four HTTP actions, saved and read back as the page file does, sending to a loopback server. */
class HttpActionTest {
    @TempDir
    static Path dir;
    static HttpServer server;
    static final List<String> seen = new ArrayList<>();

    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty("app.data.dir", dir.toString());
        javafx.application.Platform.startup(() -> { });
        LicenseManager.getInstance().onMainUpgrade();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (seen) {
                seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " |" + body + "| auth="
                    + ex.getRequestHeaders().getFirst("Authorization") + " ct=" + ex.getRequestHeaders().getFirst("Content-Type")
                    + " x=" + ex.getRequestHeaders().getFirst("X-Test") + " override="
                    + ex.getRequestHeaders().getFirst("X-HTTP-Method-Override"));
            }
            byte[] out = "ok".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        StateManager.getInstance().setValue("hat.item", "42", false);
    }

    @AfterAll
    static void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @BeforeEach
    void clear() {
        seen.clear();
    }

    private static String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Fills the action as the dialog does, then saves and reads it back as a page file would. */
    private static BaseAction saved(HttpAction a, String url, String data) {
        a.setUrl(url);
        a.setData(data);
        a.setContentType("application/json");
        a.setAuthorization("Bearer ${value:hat.item}");
        a.setHeaderName1("X-Test");
        a.setHeaderValue1("v-$local{who}");
        return ActionParser.parse(a.toJsonString());
    }

    private static StringStore store() {
        StringStore s = new StringStore();
        s.storeValue("$local{who}", "me");
        return s;
    }

    @Test
    void eachMethodCarriesTheResolvedUrlBodyAndHeaders() {
        saved(new HttpGetAction(), base() + "/items/${value:hat.item}", "").execute(store());
        saved(new HttpPutAction(), base() + "/items/${value:hat.item}", "{\"n\":${value:hat.item}}").execute(store());
        saved(new HttpPatchAction(), base() + "/items/1", "{\"who\":\"$local{who}\"}").execute(store());
        saved(new HttpDeleteAction(), base() + "/items/7", "").execute(store());
        assertEquals(List.of(
            "GET /items/42 || auth=Bearer 42 ct=application/json x=v-me override=null",
            "PUT /items/42 |{\"n\":42}| auth=Bearer 42 ct=application/json x=v-me override=null",
            "POST /items/1 |{\"who\":\"me\"}| auth=Bearer 42 ct=application/json x=v-me override=PATCH",
            "DELETE /items/7 || auth=Bearer 42 ct=application/json x=v-me override=null"), seen);
    }

    @Test
    void anEmptyUrlSendsNothingAndAnUnreachableServerIsOnlyLogged() throws Exception {
        saved(new HttpGetAction(), "  ", "").execute(store());
        int closedPort;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        saved(new HttpPutAction(), "http://127.0.0.1:" + closedPort + "/x", "b").execute(store());
        assertTrue(seen.isEmpty());
    }
}
