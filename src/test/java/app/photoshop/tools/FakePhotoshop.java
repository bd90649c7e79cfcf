package app.photoshop.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test peer on 127.0.0.1:49494 speaking Photoshop's Remote Connections framing with its own
 * crypto (PBKDF2-HMAC-SHA1 key, Triple-DES CBC): each decrypted script goes to {@link #scripts}
 * and is answered by {@code answer} with the request's transaction id. A request it cannot
 * decrypt is answered with status 1 and "disconnecting" text, then the socket is closed.
 */
final class FakePhotoshop implements AutoCloseable {
    final LinkedBlockingQueue<String> scripts = new LinkedBlockingQueue<>();
    final LinkedBlockingQueue<String> failures = new LinkedBlockingQueue<>();
    private final ServerSocket server;
    private final SecretKey key;

    FakePhotoshop(String password, Function<String, String> answer) throws Exception {
        byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
                new PBEKeySpec(password.toCharArray(), "Adobe Photoshop".getBytes(StandardCharsets.UTF_8), 1000, 192)).getEncoded();
        key = new SecretKeySpec(k, "DESede");
        server = new ServerSocket(49494, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> serve(answer));
        t.setDaemon(true);
        t.start();
    }

    private byte[] crypt(int mode, byte[] data) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        c.init(mode, key, new IvParameterSpec(new byte[8]));
        return c.doFinal(data);
    }

    private void serve(Function<String, String> answer) {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                while (true) {
                    int length = in.readInt();
                    in.readInt();
                    byte[] body = new byte[length - 4];
                    in.readFully(body);
                    ByteBuffer plain;
                    try {
                        plain = ByteBuffer.wrap(crypt(Cipher.DECRYPT_MODE, body));
                    } catch (GeneralSecurityException x) {
                        byte[] text = "Wrong password, disconnecting".getBytes(StandardCharsets.UTF_8);
                        out.writeInt(4 + text.length);
                        out.writeInt(1);
                        out.write(text);
                        out.flush();
                        failures.add("undecryptable request");
                        break;
                    }
                    plain.getInt();
                    int id = plain.getInt();
                    plain.getInt();
                    byte[] content = new byte[plain.remaining()];
                    plain.get(content);
                    String script = new String(content, StandardCharsets.UTF_8);
                    scripts.add(script);
                    byte[] reply = answer.apply(script).getBytes(StandardCharsets.UTF_8);
                    ByteBuffer r = ByteBuffer.allocate(12 + reply.length).putInt(1).putInt(id).putInt(2).put(reply);
                    byte[] enc = crypt(Cipher.ENCRYPT_MODE, r.array());
                    out.writeInt(4 + enc.length);
                    out.writeInt(0);
                    out.write(enc);
                    out.flush();
                }
            } catch (IOException | GeneralSecurityException closed) {
                // next connection
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
