package app.core.connection;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test peer for the device server: a TLS client on loopback that trusts only the program's
 * self-signed certificate, sends what a phone sends and queues every line it receives.
 */
public final class FakePhone implements AutoCloseable {

    private final SSLSocket socket;
    private final PrintWriter out;
    private final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    private final String code;

    /** Prepares a data root with the preferences and pages (name -> .tml JSON) for a test class. */
    static int prepareDataRoot(File root, String preferences, JSONObject... pages) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        System.setProperty("app.data.dir", root.getAbsolutePath());
        Files.writeString(new File(root, "preferences.properties").toPath(), "connection.port=" + port + "\n" + preferences);
        File pagesDir = new File(root, "data" + File.separator + "pages");
        pagesDir.mkdirs();
        for (JSONObject page : pages) {
            Files.writeString(new File(pagesDir, page.getString("name") + ".tml").toPath(), page.toString());
        }
        return port;
    }

    /** A page in the .tml form with buttons given as {x, y, title, actions[], events[]}. */
    static JSONObject page(String name, JSONObject... buttons) {
        JSONArray arr = new JSONArray();
        for (JSONObject b : buttons) {
            JSONObject data = new JSONObject().put("T", b.getString("title"))
                    .put("A", b.optJSONArray("actions") == null ? new JSONArray() : b.getJSONArray("actions"))
                    .put("E", b.optJSONArray("events") == null ? new JSONArray() : b.getJSONArray("events"));
            arr.put(new JSONObject().put("x", b.getInt("x")).put("y", b.getInt("y")).put("data", data));
        }
        return new JSONObject().put("name", name).put("cols", 4).put("rows", 2).put("buttons", arr);
    }

    static JSONObject button(int x, int y, String title, JSONObject... actions) {
        return new JSONObject().put("x", x).put("y", y).put("title", title).put("actions", new JSONArray(actions));
    }

    static JSONObject goTo(String pageName) {
        return new JSONObject().put("KEY_TYPE", "GOTO_PAGE_ACTION").put("KEY_PAGE_NAME", File.separator + pageName + ".tml");
    }

    public FakePhone(int port, String code) throws Exception {
        this.code = code;
        KeyStore server = KeyStore.getInstance("PKCS12");
        try (InputStream in = FakePhone.class.getResourceAsStream("/device-server.p12")) {
            server.load(in, "devicelink".toCharArray());
        }
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("device-server", server.getCertificate(server.aliases().nextElement()));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        socket = (SSLSocket) ctx.getSocketFactory().createSocket("127.0.0.1", port);
        socket.startHandshake();
        out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    received.add(new JSONObject(line));
                }
            } catch (Exception ex) {
                // socket closed
            }
            received.add(new JSONObject().put("type", "#closed"));
        }, "FakePhoneReader");
        reader.setDaemon(true);
        reader.start();
    }

    /** Waits for requestAuth, sends the handshake and returns the server's answer. */
    JSONObject authenticate(String instance, boolean pro) throws Exception {
        return pro ? authenticate(instance, "1") : authenticate(instance, new String[0]);
    }

    /** The handshake reporting the given upgrades (ids) as owned. */
    public JSONObject authenticate(String instance, String... owned) throws Exception {
        expect("requestAuth");
        JSONObject upgrades = new JSONObject();
        for (String id : new String[] { "1", "101", "201", "501", "601", "701" }) {
            upgrades.put(id, java.util.Arrays.asList(owned).contains(id));
        }
        JSONObject hs = new JSONObject().put("versionCode", 1).put("platform", "android").put("deviceName", "Phone " + instance)
                .put("instanceName", instance).put("deviceIp", "127.0.0.1").put("connectionType", 1)
                .put("deviceWidth", 1000).put("deviceHeight", 667).put("upgrades", upgrades);
        if (code != null) {
            hs.put("deviceSecurityCode", code);
        }
        out.println(hs);
        JSONObject answer = next();
        while (!answer.getString("type").startsWith("authentic") && !answer.getString("type").equals("#closed")) {
            answer = next();
        }
        return answer;
    }

    /** Sends an untyped device packet (PAGE, BTND, BTNU, SLI) with the given pD. */
    void packet(String type, JSONObject details) {
        out.println(new JSONObject().put("pT", type).put("pD", details).put("pAT", code == null ? "" : code).put("pAC", "")
                .put("pUP", false).put("v", 1).put("pOS", "android").put("pRX", 1000).put("pRY", 667).put("pSO", 0)
                .put("pDN", "Phone"));
    }

    void requestPage(String pageId) {
        packet("PAGE", new JSONObject().put("pageId", pageId));
    }

    void press(int x, int y) {
        packet("BTND", new JSONObject().put("x", x).put("y", y));
        packet("BTNU", new JSONObject().put("x", x).put("y", y));
    }

    JSONObject next() throws InterruptedException {
        JSONObject m = received.poll(4, TimeUnit.SECONDS);
        if (m == null) {
            throw new AssertionError("no message from the program");
        }
        return m;
    }

    /** The next message of this type; messages of other types before it are skipped. */
    public JSONObject expect(String type) throws InterruptedException {
        JSONObject m = next();
        while (!m.optString("type").equals(type)) {
            if (m.optString("type").equals("#closed")) {
                throw new AssertionError("connection closed while waiting for " + type);
            }
            m = next();
        }
        return m;
    }

    /** Name of the page in the next loadPage message. */
    String nextPage() throws InterruptedException {
        return expect("loadPage").getJSONObject("pageJson").getString("name");
    }

    @Override
    public void close() throws Exception {
        out.println(new JSONObject().put("type", "close"));
        socket.close();
    }
}
