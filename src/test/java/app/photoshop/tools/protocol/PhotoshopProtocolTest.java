package app.photoshop.tools.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class PhotoshopProtocolTest {

	@Test
	void scriptRoundTripsThroughTheEncryptedFrames() throws Exception {
		PhotoshopProtocol app = new PhotoshopProtocol("s3cret!");
		PhotoshopProtocol photoshop = new PhotoshopProtocol("s3cret!");
		PipedOutputStream appOut = new PipedOutputStream();
		PipedInputStream photoshopIn = new PipedInputStream(appOut, 1 << 16);
		PipedOutputStream photoshopOut = new PipedOutputStream();
		PipedInputStream appIn = new PipedInputStream(photoshopOut, 1 << 16);
		String script = "var build = app.build;'layerInfo' + String.fromCharCode(13) + build;";

		// Photoshop's side: read the request, push an event first, then answer with the request's id.
		AtomicReference<PhotoshopProtocol.Message> request = new AtomicReference<>();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Thread server = new Thread(() -> {
			try {
				PhotoshopProtocol.Message m = photoshop.readMessage(new DataInputStream(photoshopIn));
				request.set(m);
				DataOutputStream out = new DataOutputStream(photoshopOut);
				photoshop.writeMessage(out, m.transactionId + 7, 2, "toolChanged\rmoveTool".getBytes(StandardCharsets.UTF_8));
				photoshop.writeMessage(out, m.transactionId, 2, "layerInfo\r26.0".getBytes(StandardCharsets.UTF_8));
				photoshop.writeMessage(out, m.transactionId + 8, 2, "slct\rlayer".getBytes(StandardCharsets.UTF_8));
			} catch (Throwable t) {
				failure.set(t);
			}
		});
		server.start();

		DataInputStream in = new DataInputStream(appIn);
		byte[] reply = app.sendScript(script, new DataOutputStream(appOut), in);
		server.join(5000);

		assertEquals(null, failure.get());
		assertEquals(script, new String(request.get().content, StandardCharsets.UTF_8));
		assertEquals(2, request.get().contentType);
		assertArrayEquals("layerInfo\r26.0".getBytes(StandardCharsets.UTF_8), reply);
		assertEquals("slct layer", app.readResponse(in));
	}

}
