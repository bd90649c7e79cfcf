package app.photoshop.tools.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The message format of Photoshop's Remote Connections server (TCP port 49494). Each message, in
 * both directions and big-endian, is: the length of what follows, a status word (0 = ok), then a
 * block encrypted with the connection password that holds the protocol version, the transaction
 * id, the content type and the content (JavaScript text going out, its result coming back). A
 * message with a non-zero status carries plain error text instead. The key is derived from the
 * password with PBKDF2-HMAC-SHA1 (salt "Adobe Photoshop", 1000 rounds, 24 bytes); the cipher is
 * Triple-DES in CBC mode with PKCS#5 padding and a zero IV.
 */
public final class PhotoshopProtocol {

	private static final int PROTOCOL_VERSION = 1;
	/** Content type of a JavaScript request and of its text result; 1 marks an error string. */
	static final int CONTENT_JAVASCRIPT = 2;
	private static final String SALT = "Adobe Photoshop";
	private static final int ITERATIONS = 1000;
	private static final int KEY_BYTES = 24;
	/** Version, transaction id and content type, ahead of the content in the encrypted block. */
	private static final int HEADER_BYTES = 12;

	private final SecretKey key;
	private final IvParameterSpec iv = new IvParameterSpec(new byte[8]);
	private final AtomicInteger transactionId = new AtomicInteger(0);

	/** A decoded message. For a non-zero status only the content (the plain text) is set. */
	static final class Message {
		final int status;
		final int transactionId;
		final int contentType;
		final byte[] content;

		Message(int status, int transactionId, int contentType, byte[] content) {
			this.status = status;
			this.transactionId = transactionId;
			this.contentType = contentType;
			this.content = content;
		}
	}

	public PhotoshopProtocol(String password) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), SALT.getBytes(StandardCharsets.UTF_8), ITERATIONS, KEY_BYTES * 8);
		key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "DESede");
	}

	/**
	 * Sends one script and waits for the message with its transaction id; messages with other ids
	 * (events pushed meanwhile) are dropped. Returns the reply's content, or the plain text of a
	 * message with a non-zero status, or null when the link failed or the reply could not be
	 * decrypted (the caller then reconnects).
	 */
	public byte[] sendScript(String script, DataOutputStream out, DataInputStream in) {
		try {
			int id = transactionId.incrementAndGet();
			writeMessage(out, id, CONTENT_JAVASCRIPT, script.getBytes(StandardCharsets.UTF_8));
			while (true) {
				Message reply = readMessage(in);
				if (reply.status != 0 || reply.transactionId == id) {
					return reply.content;
				}
			}
		} catch (IOException x) {
			return null;
		}
	}

	/**
	 * Reads one message that Photoshop sent on its own (an event) and returns its text, with the
	 * CR separators turned into spaces as for script replies.
	 */
	public String readResponse(DataInputStream in) throws IOException {
		byte[] content = readMessage(in).content;
		for (int i = 0; i < content.length; i++) {
			if (content[i] == 13) {
				content[i] = 32;
			}
		}
		return new String(content, StandardCharsets.UTF_8);
	}

	void writeMessage(DataOutputStream out, int id, int contentType, byte[] content) throws IOException {
		ByteBuffer plain = ByteBuffer.allocate(HEADER_BYTES + content.length);
		plain.putInt(PROTOCOL_VERSION).putInt(id).putInt(contentType).put(content);
		byte[] body = crypt(Cipher.ENCRYPT_MODE, plain.array());
		out.writeInt(4 + body.length);
		out.writeInt(0);
		out.write(body);
		out.flush();
	}

	Message readMessage(DataInputStream in) throws IOException {
		try {
			int length = in.readInt();
			int status = in.readInt();
			byte[] body = new byte[length - 4];
			in.readFully(body);
			if (status != 0) {
				return new Message(status, 0, 0, body);
			}
			ByteBuffer plain = ByteBuffer.wrap(crypt(Cipher.DECRYPT_MODE, body));
			plain.getInt(); // protocol version
			int id = plain.getInt();
			int contentType = plain.getInt();
			byte[] content = new byte[plain.remaining()];
			plain.get(content);
			return new Message(status, id, contentType, content);
		} catch (EOFException x) {
			throw new IOException("Photoshop closed the connection", x);
		}
	}

	private byte[] crypt(int mode, byte[] data) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			cipher.init(mode, key, iv);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException x) {
			throw new IOException("Could not " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " the Photoshop message (is the password right?)", x);
		}
	}
}
