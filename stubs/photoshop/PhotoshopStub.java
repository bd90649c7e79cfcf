// Stand-in for Photoshop's "Remote Connections" server: listens on 127.0.0.1:49494 (the port the
// program's PhotoshopConnection uses), decrypts each request with the connection password
// (PBKDF2-HMAC-SHA1 key, Triple-DES CBC, framing: length, status, encrypted version/transaction
// id/content type/script), keeps a small document (layers, current tool, brush, canvas size),
// answers each script with one encrypted frame carrying the request's transaction id, pushes the
// subscribed events after a change (slct/setd/toolChanged/CnvS/ImgS) and prints every script.
// A request it cannot decrypt (wrong password) gets a status-1 plain-text "disconnecting" reply
// and the socket is closed.
// Usage: java PhotoshopStub.java <password> [port]
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.*;
import java.util.regex.*;
import javax.crypto.*;
import javax.crypto.spec.*;

public class PhotoshopStub {
    static final String CR = "\r";

    static final class Layer {
        String name; int opacity = 100; int fill = 100; boolean visible = true; boolean locked; boolean text; String contents = "";
        Layer(String name) { this.name = name; }
    }

    final SecretKey key;
    final List<Layer> layers = new ArrayList<>();
    int active = 0; // -1: no layer selected
    String tool = "moveTool";
    int brushSize = 25, brushHardness = 100;
    int width = 1920, height = 1080;
    final Set<String> subscribed = new HashSet<>();
    int pushId = 1000000;

    PhotoshopStub(String password) throws Exception {
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] k = f.generateSecret(new PBEKeySpec(password.toCharArray(), "Adobe Photoshop".getBytes(StandardCharsets.UTF_8), 1000, 192)).getEncoded();
        key = new SecretKeySpec(k, "DESede");
        Layer bg = new Layer("Background");
        bg.locked = true;
        layers.add(bg);
        Layer title = new Layer("Title");
        title.text = true;
        title.contents = "Hello";
        layers.add(title);
        active = 1;
    }

    byte[] crypt(int mode, byte[] data) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        c.init(mode, key, new IvParameterSpec(new byte[8]));
        return c.doFinal(data);
    }

    void write(DataOutputStream out, int id, String text) throws IOException {
        byte[] content = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer plain = ByteBuffer.allocate(12 + content.length);
        plain.putInt(1).putInt(id).putInt(2).put(content);
        byte[] body;
        try { body = crypt(Cipher.ENCRYPT_MODE, plain.array()); } catch (GeneralSecurityException x) { throw new IOException(x); }
        synchronized (out) {
            out.writeInt(4 + body.length);
            out.writeInt(0);
            out.write(body);
            out.flush();
        }
        System.out.println("   -> [" + id + "] " + text.replace(CR, " | "));
    }

    Layer layer() { return active >= 0 && active < layers.size() ? layers.get(active) : null; }

    String layerInfo() {
        Layer l = layer();
        if (l == null) return "undefined";
        return "layerInfo" + CR + l.opacity + CR + l.fill + CR + l.visible + CR + (l.locked || "Background".equals(l.name)) + CR + l.name;
    }

    static String group(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    /** Runs one script against the document; returns the reply text and the events it fires. */
    String run(String s, List<String> events) {
        if (s.contains("app.build")) return "layerInfo" + CR + "26.0";
        if (s.contains("networkEventSubscribe")) {
            subscribed.add(group("stringIDToTypeID\\('eventIDAttr'\\), stringIDToTypeID\\('([^']*)'\\)", s));
            return "subSuccess";
        }
        if (s.contains("'brushInfo'")) return "brushInfo" + CR + brushSize + CR + brushHardness + CR + "0" + CR + "100" + CR + "25";
        if (s.contains("'layerInfo'")) return layerInfo();
        if (s.contains("'toolChanged'") && s.contains("executeActionGet")) return "toolChanged" + CR + tool;
        if (s.contains("charIDToTypeID('slct')") && s.contains("ref.putClass")) {
            String id = group("ref.putClass\\(stringIDToTypeID\\('([^']*)'\\)\\)", s);
            if (id == null || id.isEmpty()) return "Error: no such tool";
            tool = id;
            events.add("toolChanged" + CR + tool);
            return "toolChanged" + CR + tool;
        }
        if (s.contains("selectNoLayers")) { active = -1; events.add("slct" + CR + "selectNoLayers"); return "undefined"; }
        if (s.contains("artLayers.add()")) {
            layers.add(new Layer("Layer " + layers.size()));
            active = layers.size() - 1;
            events.add("slct" + CR + "layer");
            return "null";
        }
        if (s.contains("app.bringToFront()")) { System.out.println("   (Photoshop window brought to front)"); return "undefined"; }
        Layer l = layer();
        if (s.contains("activeLayer.remove()")) {
            if (l == null) return "Error 8800: no layer";
            layers.remove(active);
            active = layers.size() - 1;
            events.add("slct" + CR + "layer");
            return "undefined";
        }
        if (s.contains("resizeImage(") || s.contains("resizeCanvas(")) {
            Matcher m = Pattern.compile("UnitValue\\((\\d+),\"px\"\\),\\s*UnitValue\\((\\d+),\"px\"\\)").matcher(s);
            if (!m.find()) return "Error: bad size";
            width = Integer.parseInt(m.group(1));
            height = Integer.parseInt(m.group(2));
            events.add((s.contains("resizeImage(") ? "ImgS" : "CnvS") + CR + width + "x" + height);
            return "SUCCESS";
        }
        if (s.contains(".trim(TrimType.TRANSPARENT")) {
            String flags = group("trim\\(TrimType.TRANSPARENT, ([^)]*)\\)", s);
            String[] f = flags.split(",");
            if (f[0].trim().equals("true")) height -= 10;
            if (f[1].trim().equals("true")) width -= 10;
            if (f[2].trim().equals("true")) height -= 10;
            if (f[3].trim().equals("true")) width -= 10;
            System.out.println("   document now " + width + "x" + height);
            return "undefined";
        }
        if (l == null && s.contains("activeLayer")) return "Error 8800: no layer selected";
        if (s.contains("activeLayer.opacity = ")) {
            l.opacity = Integer.parseInt(group("activeLayer.opacity = (-?\\d+)", s));
            events.add("setd" + CR + "opacity");
            return String.valueOf(l.opacity);
        }
        if (s.contains("activeLayer.visible = !old")) { l.visible = !l.visible; events.add("setd" + CR + "visible"); return String.valueOf(l.visible); }
        if (s.contains("activeLayer.visible = ")) {
            l.visible = Boolean.parseBoolean(group("activeLayer.visible = (true|false)", s));
            events.add("setd" + CR + "visible");
            return String.valueOf(l.visible);
        }
        if (s.contains("allLocked = ")) {
            l.locked = Boolean.parseBoolean(group("allLocked = (true|false)", s));
            events.add("setd" + CR + "locked");
            return "null";
        }
        if (s.contains("textItem.contents = ")) {
            if (l.text) {
                l.contents = group("textItem.contents = \"((?:[^\"\\\\]|\\\\.)*)\"", s);
                System.out.println("   text layer '" + l.name + "' now reads: " + l.contents);
                events.add("setd" + CR + "textLayer");
            }
            return "null";
        }
        // Any other script (run script action): its completion value when it ends in a string
        // literal, else undefined.
        String last = group("'([^']*)';?\\s*$", s);
        return last != null ? last : "undefined";
    }

    void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            System.out.println("connection from " + socket.getRemoteSocketAddress());
            while (true) {
                int length = in.readInt();
                int status = in.readInt();
                byte[] body = new byte[length - 4];
                in.readFully(body);
                ByteBuffer plain;
                try {
                    plain = ByteBuffer.wrap(crypt(Cipher.DECRYPT_MODE, body));
                    if (plain.getInt() != 1) throw new GeneralSecurityException("bad version");
                } catch (GeneralSecurityException | java.nio.BufferUnderflowException x) {
                    System.out.println("could not decrypt a request (wrong password): disconnecting");
                    byte[] text = "Wrong password, disconnecting".getBytes(StandardCharsets.UTF_8);
                    out.writeInt(4 + text.length);
                    out.writeInt(1);
                    out.write(text);
                    out.flush();
                    return;
                }
                int id = plain.getInt();
                plain.getInt(); // content type
                byte[] content = new byte[plain.remaining()];
                plain.get(content);
                String script = new String(content, StandardCharsets.UTF_8);
                System.out.println("<- [" + id + "] " + script);
                List<String> events = new ArrayList<>();
                String reply;
                synchronized (this) { reply = run(script, events); }
                write(out, id, reply);
                for (String e : events) {
                    String name = e.substring(0, e.indexOf('\r'));
                    boolean wanted = name.equals("toolChanged") ? subscribed.contains("toolChanged")
                            : name.equals("slct") ? subscribed.contains("select") : name.equals("setd") ? subscribed.contains("set")
                            : name.equals("ImgS") ? subscribed.contains("imageSize") : subscribed.contains("canvasSize");
                    if (wanted) write(out, ++pushId, e);
                }
            }
        } catch (EOFException x) {
            System.out.println("connection closed");
        } catch (IOException x) {
            System.out.println("connection ended: " + x.getMessage());
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args[0].isEmpty()) {
            System.err.println("usage: java PhotoshopStub.java <password> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 49494;
        PhotoshopStub stub = new PhotoshopStub(args[0]);
        try (ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress())) {
            System.out.println("Photoshop stand-in on 127.0.0.1:" + port);
            while (true) {
                Socket s = server.accept();
                new Thread(() -> stub.serve(s)).start();
            }
        }
    }
}
