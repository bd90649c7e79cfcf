/*
 * Runs one WebSocket connection with the XSplit plugin on its own thread: run answers the HTTP
 * upgrade request, sends TP001 and TP003, then loops reading whole frames, unmasking them in
 * decodeFrame and handing the text to dispatchMessage. Incoming text either posts a marker event
 * or updates the action catalog, the channel states or the scene variable, depending on its JSON
 * type. Each @Subscribe method turns an application event into one outgoing text frame through
 * sendMessage, on whichever thread posts the event. The running flag is shared by the reader
 * thread and shutdown, and whichever clears it first unregisters from the event bus.
 */
package app.actions2;

import app.actions.xsplit.events.FlagChangedEvent;
import app.actions.xsplit.events.FlagSetEvent;
import app.actions.xsplit.events.IndexChangedEvent;
import app.actions.xsplit.events.IndexSelectedEvent;
import app.actions.xsplit.events.MicMuteToggleEvent;
import app.actions.xsplit.events.PushToLiveEvent;
import app.actions.xsplit.events.RecordingStateEvent;
import app.actions.xsplit.events.RequestScenesEvent;
import app.actions.xsplit.events.SceneChangeEvent;
import app.actions.xsplit.events.SourceToggleEvent;
import app.actions.xsplit.events.SpeakerMuteToggleEvent;
import app.actions.xsplit.events.StartBroadcastEvent;
import app.actions.xsplit.events.StopBroadcastEvent;
import app.actions.xsplit.events.StreamingEvent;
import app.actions.xsplit.events.TestEvent;
import app.actions.xsplit.events.TpMarkerEvent;
import app.core.log.Logger;
import app.core.state.Channels;
import app.core.state.StateManager;
import app.events2.EventBus2;
import app.events2.VariableResolver;

import com.google.common.eventbus.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TouchPortal XSplit communication thread, one per connected XSplit plugin.
 */
public final class XSplitConnection extends Thread {

	/**
	 * The reader loop and every subscriber method use this socket's streams, so a frame can go out
	 * while run is blocked reading.
	 */
	private Socket s;
	/**
	 * Starts true; getAndSet(false) lets the error path in run and shutdown race safely, because
	 * only the caller that sees true unregisters from the bus.
	 */
	private AtomicBoolean running = new AtomicBoolean(true);
	
	/**
	 * Registration happens here, so subscriber methods can be called, and can write to the socket,
	 * as soon as the constructor returns and before run has sent the handshake.
	 */
	public XSplitConnection(Socket s) {
		
		System.out.println("TouchPortal XSplit communication thread instance created...");
		
		this.s = s;
		
		EventBus2.getInstance().register(this);
	}

	@Override
	public final void run() {

		// A break from the inner loop leaves running true. The next pass then calls getInputStream
		// on the closed socket, which throws IOException and takes the cleanup path that ends the
		// loop.
		while (running.get()) {

			try {

				// Data input stream
				InputStream in = s.getInputStream();
				// Data output stream
				OutputStream out = s.getOutputStream();

				// Get server->client message
				String data = new Scanner(in, "UTF-8").useDelimiter("\\r\\n\\r\\n").next();

				// Check if header contains expected protocol
				Matcher get = Pattern.compile("^GET").matcher(data);

				// If we have a valid header
				if (get.find()) {

					// Regex to get the necessary security key
					Matcher match = Pattern.compile("Sec-WebSocket-Key: (.*)").matcher(data);

					// Find the match
					match.find();

					// Prepare response header
					byte[] response = null;

					// Try to get the acceptance value
					try {

						Base64.Encoder b64 = Base64.getEncoder();

						// The accept value is Base64 of SHA-1 over the client key joined to the
						// fixed WebSocket GUID. Because '.' in the key regex stops before '\r',
						// the captured key carries no line terminator.
						response = ("HTTP/1.1 101 Switching Protocols\r\n" + 
										"Connection: Upgrade\r\n" +
										"Upgrade: websocket\r\n" + 
										"Sec-WebSocket-Accept: " +
										b64.encodeToString(MessageDigest.getInstance("SHA-1")
										.digest((match.group(1) + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes("UTF-8")))
										+ "\r\n\r\n").getBytes("UTF-8");

					} catch (NoSuchAlgorithmException e) {

						e.printStackTrace();
					}

					// Write server->client response
					try {
						out.write(response, 0, response.length);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Try to send request for scenes list
				try {

					// Request for test communications
					sendMessage("TP001");
					
					// Request for scenes list
					sendMessage("TP003");

				} catch (IOException e1) {

					// A failed first request is only printed, and the thread still goes on to read
					// frames.
					System.out.println("Error - Could not send request for scenes list");
				}

				// Loop receiving messages
				while (true) {

					// Output stream
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					// Read one whole frame: header, extended length, mask key and payload
					byte[] header = readBytes(in, 2);
					// The header bytes are copied into baos because decodeFrame parses the frame
					// again from its first byte.
					baos.write(header, 0, 2);
					// The low 7 bits hold the payload length, and the value 126 means a 16-bit
					// big-endian length follows. For example, header[1] = 0x85 gives a masked
					// frame with 5 payload bytes.
					int frameLength = header[1] & 0x7F;
					if (frameLength == 0x7E) {
						byte[] ext = readBytes(in, 2);
						baos.write(ext, 0, 2);
						frameLength = ((ext[0] & 0xFF) << 8) | (ext[1] & 0xFF);
					}
					// A set mask bit means a 4-byte key comes before the payload, so 4 more bytes
					// are read. In the 0x85 example, 9 bytes follow the header.
					if ((header[1] & 0x80) != 0)
						frameLength += 4;
					baos.write(readBytes(in, frameLength), 0, frameLength);

					String string = decodeFrame(baos.toByteArray());

					// Any frame whose payload decodes to empty text ends the connection, whatever
					// its opcode.
					if (string.isEmpty()) {

						System.out.println("TouchPortal XSplit communication thread instance TERMINATED...");

						s.close();
						break;

					} else
						dispatchMessage(string);

					baos.close();
				}
			} catch (IOException e) {

				// Unregister from event (unless shutdown already did)
				if (running.getAndSet(false))
					EventBus2.getInstance().unregister(this);
				
				// Intercept end of socket
				try {
				
					// This path also handles EOFException from readBytes when the plugin closes
					// its side.
					s.close();
				
				} catch (IOException e1) {
				}
				
				// Set running false
				running.set(false);
				
			} catch (IndexOutOfBoundsException e) {
				
				// Unregister from event (unless shutdown already did)
				if (running.getAndSet(false))
					EventBus2.getInstance().unregister(this);
				
				// Intercept end of socket
				try {
				
					// Index errors raised while reading or decoding get the same cleanup as socket
					// errors, so the thread ends and does not loop again.
					s.close();
				
				} catch (IOException e1) {
				}
				
				// Set running false
				running.set(false);
			}
		}
	}

	/**
	 * Text containing "(tp)" with something after it is a marker. For example, "a(tp)b" splits
	 * into two parts and posts TpMarkerEvent, while "a(tp)" splits into one part because split
	 * drops trailing empty strings, so it is parsed as JSON instead.
	 */
	private static void dispatchMessage(final String newMessage) {

		Logger.getInstance().logInfo("XSplit", "Incoming: " + newMessage);

		// TouchPortal marker command
		final String[] tpCommand = newMessage.split("\\(tp\\)");

		// Check if TouchPortal command
		if (tpCommand.length > 1) {

			TpMarkerEvent tpMarkerEvent = new TpMarkerEvent();
			
			EventBus2.getInstance().post(tpMarkerEvent);

		} else {

			try {

				// Invalid JSON or a missing "type" throws, and the catch below logs it. A type
				// that no case matches is ignored without a log entry.
				JSONObject messageObj = new JSONObject(newMessage);
				String incomingMessageType = messageObj.getString("type");

				switch (incomingMessageType) {

					// The catalog is cleared and refilled only when "scenes" is present, but
					// enableAuto runs in both cases.
					case "TP950":
					
						if (messageObj.has("scenes")) {
						
							// Clear scene catalogue and populate again
							ActionCatalog.getInstance().clear();
								
							JSONArray scenesJSON = messageObj.getJSONArray("scenes");
						
							for (int i = 0; i < scenesJSON.length(); i++) {

								JSONObject jsonObj = scenesJSON.getJSONObject(i);

								// Entries without id or name get the defaults "-1" and "Unknown
								// Scene" inside fromJson.
								SceneInfo scene = SceneInfo.fromJson(jsonObj);
									
								ActionCatalog.getInstance().add(scene);
							}	
						}
							
						ActionCatalog.enableAuto();
												
						break;
						
					// The channel name is matched as a case-insensitive substring, checked in
					// order, and the first match wins. "Twitch via Restream" therefore sets only
					// the Twitch state. optString gives "" when "channel" is missing, so nothing
					// changes, and names that match none of the checks are also ignored.
					case "TP900":

						String channelRecC0 = messageObj.optString("channel");

						// Check if we have a non-empty channel name
						if (channelRecC0 != null && !channelRecC0.isEmpty()) {

							if(channelRecC0.toLowerCase().contains("Local Recording".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.LOCAL_RECORDING.id, "Recording", false);
							
							else if(channelRecC0.toLowerCase().contains("Twitch".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.TWITCH.id, "Live", false);
							
							else if(channelRecC0.toLowerCase().contains("Facebook".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.FACEBOOK.id, "Live", false);
							
							else if(channelRecC0.toLowerCase().contains("YouTube".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.YOUTUBE.id, "Live", false);
							
							else if(channelRecC0.toLowerCase().contains("Restream".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.RESTREAM.id, "Live", false);

							else if(channelRecC0.toLowerCase().contains("Periscope".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.PERISCOPE.id, "Live", false);
							
							else if(channelRecC0.toLowerCase().contains("YouNow".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.YOUNOW.id, "Live", false);
							
							else if(channelRecC0.toLowerCase().contains("Ustream".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.USTREAM.id, "Live", false);
							
							else if(channelRecC0.toLowerCase().contains("GoodGame".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.GOODGAME.id, "Live", false);
							
							else if(channelRecC0.toLowerCase().contains("Custom RTMP".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.CUSTOM_RTMP.id, "Live", false);
							
						}

						break;

					// This mirrors TP900 with the same match order, but sets "Not Recording" or
					// "Not Live".
					case "TP901":

						String channelRecC1 = messageObj.optString("channel");

						// Check if we have a non-empty channel name
						if (channelRecC1 != null && !channelRecC1.isEmpty()) {

							if(channelRecC1.toLowerCase().contains("Local Recording".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.LOCAL_RECORDING.id, "Not Recording", false);
							
							else if(channelRecC1.toLowerCase().contains("Twitch".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.TWITCH.id, "Not Live", false);
							
							else if(channelRecC1.toLowerCase().contains("Facebook".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.FACEBOOK.id, "Not Live", false);
							
							else if(channelRecC1.toLowerCase().contains("YouTube".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.YOUTUBE.id, "Not Live", false);
							
							else if(channelRecC1.toLowerCase().contains("Restream".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.RESTREAM.id, "Not Live", false);
							
							else if(channelRecC1.toLowerCase().contains("Periscope".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.PERISCOPE.id, "Not Live", false);
							
							else if(channelRecC1.toLowerCase().contains("YouNow".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.YOUNOW.id, "Not Live", false);
							
							else if(channelRecC1.toLowerCase().contains("Ustream".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.USTREAM.id, "Not Live", false);
							
							else if(channelRecC1.toLowerCase().contains("GoodGame".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.GOODGAME.id, "Not Live", false);
							
							else if(channelRecC1.toLowerCase().contains("Custom RTMP".toLowerCase()))
								StateManager.getInstance().setStateValue(Channels.CUSTOM_RTMP.id, "Not Live", false);
						}

						break;

					// A missing or empty "scene" leaves the variable unchanged.
					case "TP910":

						String scene = messageObj.optString("scene");

						// Check if we have a non-empty name
						if (!scene.isEmpty())
							VariableResolver.getInstance().setVariable("STATE_ID_ON_XSPLIT_SCENE_CHANGED", scene);

						break;
				}
			}

			catch (Exception e) {

				// Every exception from parsing or handling, not only JSON errors, ends up here, so
				// one bad message does not stop the reader loop.
				Logger.getInstance().logError("XSplit", "Cannot parse received message: " + e.getMessage());
			}
		}
	}

	/**
	 * Closing the socket makes the blocked read in run throw. The catch there then sees running
	 * already false, skips unregistering and exits the outer loop.
	 */
	public final void shutdown() {
		
		// A connection whose socket already ended has unregistered itself.
		if (running.getAndSet(false))
			EventBus2.getInstance().unregister(this);

		try {
			s.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Each connection registers itself, so the event bus delivers every event to every live
	 * connection and each plugin gets the command. Send failures are only logged.
	 */
	@Subscribe
	public final void onXsplitTestEvent(TestEvent testEvt) {
		
		// Try to send request for test communications
		try {
				
			sendMessage("TP001");
				
		} catch (IOException e) {

			Logger.getInstance().logError("XSplit", "Could not send test information to client plugin");
		}
	}
		
	@Subscribe
	public final void onRequestScenes(RequestScenesEvent requestScenesEvent) {
		
		// Try to send request for scenes list
		try {
			
			sendMessage("TP003");

		} catch (IOException e) {

			Logger.getInstance().logError("XSplit", "Could not send request for scenes list");
		}
	}
	
	/**
	 * The outgoing text for this command is built by ActionCatalog from the event's scene.
	 */
	@Subscribe
	public final void onRequestXSplitSceneChangeEvent(SceneChangeEvent xsplitSceneChangeEvent) {

		// Try to send request for scenes selection
		try {

			sendMessage(ActionCatalog.tagTp020(xsplitSceneChangeEvent.getScene()));

		} catch (IOException e) {

			Logger.getInstance().logError("XSplit", "Could not send request for scenes selection");
		}
	}
	
	@Subscribe
	public final void onXSplitSetVolumeDefaultSpeakerMsg(IndexSelectedEvent xsplitSetDefaultSpeakerEvent) {

		// Try to send request for set speaker volume
		try {

			sendMessage(ActionCatalog.tagTp102(xsplitSetDefaultSpeakerEvent.getVolume()));

		} catch (IOException e) {

			Logger.getInstance().logError("XSplit", "Could not send request for set speaker volume");
		}
	}
	
	@Subscribe
	public final void onXSplitSetVolumeDefaultMicMsg(IndexChangedEvent xsplitSetDefaultMicEvent) {

		// Try to send request for set volume mic
		try {

			sendMessage(ActionCatalog.tagTp103(xsplitSetDefaultMicEvent.getVolume()));

		} catch (IOException e) {

			Logger.getInstance().logError("XSplit", "Could not send request for set volume mic");
		}
	}
	
	@Subscribe
	public final void onXSplitSetSilenceDetectionMsg(FlagSetEvent xsplitSetSilenceDetectionEvent) {

		// Try to send request for silence detection
		try {

			sendMessage(ActionCatalog.tagTp450(xsplitSetSilenceDetectionEvent.getState()));

		} catch (IOException e) {

			Logger.getInstance().logError("XSplit", "Could not send request for silence detection");
		}
	}
	
	@Subscribe
	public final void onXSplitSetNoiseSuppressionMsg(FlagChangedEvent xsplitSetNoiseSuppressionEvent) {

		// Try to send request for noise suppression
		try {

			sendMessage(ActionCatalog.tagTp451(xsplitSetNoiseSuppressionEvent.getState()));

		} catch (IOException e) {

			Logger.getInstance().logError("XSplit", "Could not send request for noise suppression");
		}
	}
	
	@Subscribe
	public final void onRequestXSplitSourceToggleEvent(SourceToggleEvent xsplitSourceToggleEvent) {

		// Try to send request for source toggle
		try {

			sendMessage(ActionCatalog.tagTp040(xsplitSourceToggleEvent.getSource()));

		} catch (IOException e) {

			Logger.getInstance().logError("XSplit", "Could not send request for scenes selection");
		}
	}
	
	@Subscribe
	public final void onSetXSplitRecordingStateMessage(RecordingStateEvent xsplitRecordingStateEvent) {

		try {

			sendMessage(ActionCatalog.tagTp300(xsplitRecordingStateEvent.getState()));

		} catch (IOException e) {

			Logger.getInstance().logError("XSplit",
					"Could not send request for recording change: " + e.getMessage());
		}
	}
	
	@Subscribe
	public final void onSetXSplitStreamingStateMessage(StreamingEvent xsplitStreamingEvent) {

		try {

			// An action of 1 starts streaming, and any other value sends the stop command.
			if (xsplitStreamingEvent.getAction() == 1) // Start streaming
				sendMessage(ActionCatalog.tagTp200(xsplitStreamingEvent.getChannel()));
			else // Stop streaming
				sendMessage(ActionCatalog.tagTp201(xsplitStreamingEvent.getChannel()));

		} catch (IOException e) {

			Logger.getInstance().logError("XSplit",
					"Could not send request for recording change: " + e.getMessage());
		}
	}

	@Subscribe
	public final void onRequestXSplitStartBroadcastEvent(StartBroadcastEvent xslitStartBroadcastEvent) {

		// Try to send start broadcast action
		try {

			sendMessage(ActionCatalog.tagTp200(xslitStartBroadcastEvent.getChannel()));

		} catch (IOException e) {

			Logger.getInstance().logError("XSplit",
					"Could not send start recording action");
		}
	}

	@Subscribe
	public final void onRequestXSplitStopBroadcastEvent(StopBroadcastEvent xslitStopBroadcastEvent) {

		// Try to send stop broadcast action
		try {

			sendMessage(ActionCatalog.tagTp201(xslitStopBroadcastEvent.getChannel()));

		} catch (IOException e) {

			Logger.getInstance().logError("XSplit",
					"Could not send start recording action");
		}
	}
	
	/**
	 * This sends a fixed command with no arguments, as the mic mute and push-to-live handlers
	 * below also do.
	 */
	@Subscribe
	public final void onRequestXSplitToggleSpeakerMuteEvent(SpeakerMuteToggleEvent xsplitSpeakerMuteToggleEvent) {

		// Try to send request for speaker mute toggle
		try {

			sendMessage("TP101");

		} catch (IOException e) {

			Logger.getInstance().logError("XSplit", "Could not send request for speaker mute toggle");
		}
	}

	@Subscribe
	public final void onRequestXSplitToggleMicMuteEvent(MicMuteToggleEvent xsplitMicMuteToggleEvent) {

		// Try to send request for mic mute toggle
		try {

			sendMessage("TP100");

		} catch (IOException e) {

			Logger.getInstance().logError("XSplit", "Could not send request for mic mute toggle");
		}
	}

	@Subscribe
	public final void onXSplitPushToLiveMessage(PushToLiveEvent xslitPushToLiveEvent) {

		// Try to send request for push to live
		try {

			sendMessage("TP400");

		} catch (IOException e) {

			Logger.getInstance().logError("XSplit", "Could not send request for mic mute toggle");
		}
	}
	
	/**
	 * Builds one unmasked text frame: byte 0 is 129 (0x81, FIN plus the text opcode), then the
	 * length, then the UTF-8 payload. A 300-byte message is sent as 0x81, 0x7E, 0x01, 0x2C
	 * followed by the 300 bytes.
	 */
	private void sendMessage(final String message) throws IOException {

		System.out.println("-- XSplit Send -- " + message);

		// Save data to byte array
		byte[] frameData = message.getBytes(Charset.forName("UTF-8"));

		// Prepare header
		byte[] frame = new byte[10];

		// Last block
		frame[0] = (byte) 129;

		int indx = 0;

		// Lengths up to 125 fit directly in the second header byte, so the payload starts at
		// offset 2.
		if (frameData.length <= 125) { // Data frame fit in one block

			// Get block size
			frame[1] = (byte) frameData.length;

			// Adjust offset
			indx = 2;

		} else if (frameData.length >= 126 && frameData.length <= 65535) { // Data length needs a 2 byte length field

			// Length follows in 2 bytes
			frame[1] = 126;
			// The high byte goes first, because the 16-bit extended length is big-endian.
			frame[2] = (byte) (frameData.length >> 8);
			frame[3] = (byte) frameData.length;

			// Adjust offset
			indx = 4;

		} else { // Data length needs an 8 byte length field

			// Length follows in 8 bytes
			frame[1] = 127;
			frame[2] = (byte) (frameData.length >> 56);
			frame[3] = (byte) (frameData.length >> 48);
			frame[4] = (byte) (frameData.length >> 40);
			frame[5] = (byte) (frameData.length >> 32);
			frame[6] = (byte) (frameData.length >> 24);
			frame[7] = (byte) (frameData.length >> 16);
			frame[8] = (byte) (frameData.length >> 8);
			frame[9] = (byte) frameData.length;

			// Adjust offset
			indx = 10;
		}

		// Create output data buffer
		byte[] data = new byte[indx + frameData.length];

		// Counter
		int counter = 0;

		// Add frame flags
		for (int i = 0; i < indx; i++) {

			// Only the first indx header bytes are copied, so the unused tail of the 10-byte
			// header array is dropped.
			data[counter] = frame[i];
			counter++;
		}

		// Add original data to frame
		for (int i = 0; i < frameData.length; i++) {

			data[counter] = frameData[i];
			counter++;
		}

		// Send data to XSplit plugin
		s.getOutputStream().write(data);
		// The flush pushes the frame out at once instead of leaving it in any stream buffer.
		s.getOutputStream().flush();

		System.out.println("-- XSplit Send END -- " + message);
	}

	/**
	 * Takes a whole frame as assembled in run. The first byte is skipped, so the FIN bit and
	 * opcode are never examined, and the payload is unmasked when the mask bit is set.
	 */
	private static String decodeFrame(byte[] input) {

		ByteBuffer buffer = ByteBuffer.wrap(input);

		// Skip the FIN/opcode byte
		buffer.get();

		byte data2 = buffer.get();
		boolean masked = (data2 & 0x80) != 0;
		// Clearing bit 7 leaves 0 to 127, so the byte cast cannot produce a negative length.
		int length = (byte) (data2 & ~(1 << 7));

		if (length == 0x7E) {
			// get 2 bytes
			byte msb = buffer.get();
			byte lsb = buffer.get();
			byte[] lengthBuffer = { msb, lsb };

			// Signum 1 reads the two bytes as unsigned, so 0x01, 0x2C gives 300 and 0xFF, 0xFF
			// gives 65535, not a negative value.
			BigInteger bi = new BigInteger(1, lengthBuffer);

			length = bi.intValue();

		}

		byte[] key = null;
		if (masked) {
			key = new byte[4];
			buffer.get(key, 0, key.length);
		}

		byte[] data = new byte[length];
		buffer.get(data, 0, data.length);
		// Each payload byte i is XORed with key[i % 4], as the WebSocket masking scheme requires.
		if (masked)
			for (int i = 0, len = data.length; i < len; i++)
				data[i] = (byte) (data[i] ^ key[i % 4]);

		return new String(data, Charset.forName("UTF-8"));
	}
	
	/**
	 * Blocks until exactly n bytes have arrived, because a single read may return fewer. End of
	 * stream throws EOFException, which run handles as an IOException. With n = 0 it returns an
	 * empty array without reading.
	 */
	private static byte[] readBytes(InputStream in, int n) throws IOException {

		byte[] bytes = new byte[n];
		int off = 0;
		while (off < n) {
			int cnt = in.read(bytes, off, n - off);
			if (cnt < 0)
				throw new EOFException();
			off += cnt;
		}
		return bytes;
	}

	/**
	 * XSplitServer reads this to decide whether any plugin is still connected.
	 */
	public final boolean isRunning() {
		
		return running.get();
	}
}
