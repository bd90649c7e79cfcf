/*
 * Keeps two local TCP connections to a peer program, one for sending lines and one for receiving
 * them, and turns each received line into application state and events. run retries both
 * connections every 4 s until both are up. Once they are, each pass reads every line already
 * available, dispatches it by its prefix, sends at most one queued outgoing message, checks for a
 * silence timeout and sleeps 100 ms. connectionStage counts the successful connects, and
 * ConnectedEvent is posted when it reaches 2. lastActivityTime is updated on each connect and each
 * received line, and 10 s of silence makes disconnect close everything and reconnect.
 */
package app.lightroom;

import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.state.StateManager;
import app.events2.EventBus2;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.integrations.lightroom.events.ConnectedEvent;
import app.integrations.lightroom.events.ImageChangedEvent;
import app.integrations.lightroom.events.ModifyEvent;

import java.io.IOException;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Extends Thread, so reading, dispatching and queued sending happen on this thread after start(),
 * while the public queueMessage and shutdown can be called from other threads.
 */
public final class LightroomBridge extends Thread {
	/**
	 * Cleared only by shutdown; the loop checks it once per pass, so a pass already under way
	 * finishes, including its sleep.
	 */
	private boolean running = true;


	//for sending data to lr
	private java.net.Socket writerSocket = null;
	private java.io.PrintWriter writer = null;
	/**
	 * Set only after the writer stream exists and onConnected has run; sendMessage refuses to
	 * write while it is false.
	 */
	private boolean writerConnected = false;
	//for reading data coming from lr
	private java.net.Socket readerSocket = null;
	private java.io.BufferedReader reader = null;
	/**
	 * Set only after the reader stream exists; ensureConnected retries the reader while it is
	 * false.
	 */
	private boolean readerConnected = false;
	
	/**
	 * Outgoing lines handed in from other threads; run sends at most one per 100 ms pass, so ten
	 * queued messages take about one second to drain.
	 */
	private LinkedBlockingQueue<String> pendingMessages = new LinkedBlockingQueue<>();

	/**
	 * Counts the successful connector calls since the last teardown: 1 after one socket is up and
	 * 2 after both, which is the only value at which run reads and dispatches lines.
	 */
	private int connectionStage = 0;

	private Timer timer = new Timer();

	/**
	 * Epoch milliseconds of the last connect or received line; the start value -1 makes any check
	 * before the first connection count as a timeout.
	 */
	private long lastActivityTime = -1;
	
	// Flags to prevent multiple concurrent connection attempts
	private java.util.concurrent.atomic.AtomicBoolean writerConnecting = new java.util.concurrent.atomic.AtomicBoolean(false);
	private java.util.concurrent.atomic.AtomicBoolean readerConnecting = new java.util.concurrent.atomic.AtomicBoolean(false);
	
	/**
	 * The timer thread starts here, so KeepAliveTask first runs 1 s after construction and then
	 * every 2 s, whether or not start() has been called.
	 */
	public LightroomBridge() {
		//schedule recurring keep-alive task
		timer.schedule(new KeepAliveTask(this), 1000, 2000);
	}

	@Override public final void run() {
		ensureConnected();

		//main loop
		while(running) {
			// While one or both sockets are missing, this retries every 4 s; checkTimeout here
			// tears down a half-open pair once 10 s pass since the last connect, so both sides are
			// retried from scratch.
			if(connectionStage!=2) {
				ensureConnected();
				WindowUtil.sleep(4000);
				checkTimeout();
				continue;
			}

			try {
				// ready() is true only when input has already arrived, so the loop drains what is
				// there without waiting and then goes on to the queue and timeout steps; null from
				// readLine means end of stream.
				while (reader.ready()) {
					String message = reader.readLine();
					if(message==null) {break;}

					// Both TPPONG and TPPONG2 start with this prefix, so neither is printed.
					if(!message.startsWith("TPPONG")) {
						System.err.println("Incoming message: "+message);
					}

					// Any line, known or not, counts as activity and holds off the 10 s timeout.
					lastActivityTime = System.currentTimeMillis();

					if(message.equalsIgnoreCase("TPPONG")) {
						//answer with a second ping
						sendMessage("TPPING2");
					}else if(message.equalsIgnoreCase("TPPONG2")) {
						//nothing to do
					}
					else if(message.startsWith("IAc|")) {
						//Image adjust changed
						String [] parts = message.replace("IAc|", "").split("\\|");
						// Expected format is IAc|<name>|<value>, for example "IAc|Exposure|0.35"
						// sets LR_DEVELOP_STANDARD_Exposure_ to 0.35. A line without a number is
						// logged and skipped, so the reader thread keeps running.
						String varName = parts[0];
						double value;
						// A missing value field, as in "IAc|Exposure", throws
						// ArrayIndexOutOfBoundsException, which is also a RuntimeException and
						// takes this path; continue moves on to the next available line.
						try { value = Double.parseDouble(parts[1]); } catch (RuntimeException e) {
							Logger.getInstance().logError("Lightroom", "Bad adjustment line: " + message);
							continue;
						}

						String stateId = "LR_DEVELOP_STANDARD_"+varName+"_";
						StateManager.getInstance().setNumericState(stateId, value);
					}
					else if(message.startsWith("MOD|")) {
						// Everything after the prefix is kept as one string, for example "MOD|abc"
						// gives "abc", which is stored as state and also carried by the
						// ModifyEvent.
						String modify = message.replace("MOD|", "");
						StateManager.getInstance().setState(LightroomState.STATE_MODIFY.id, modify, false);
						StringStore store = new StringStore();
						store.setValue(LightroomState.EVENT_MODIFY.key, modify);
						ModifyEvent modifyEvent = new ModifyEvent(modify);
						modifyEvent.setValues(store);
						EventBus2.getInstance().post(modifyEvent);
					}
					else if(message.startsWith("E_CAT|")) {
						//Active catalog changed
						String catalog = message.replace("E_CAT|", "");
						// Catalog changes update only the state; no event is posted for them.
						StateManager.getInstance().setState(LightroomState.STATE_CATALOG.id, catalog, false);
					}
					else if(message.startsWith("E_PI|")) {
						// The rest of the line is parsed as a JSON object, and each known field is
						// written both to its state and to the event's StringStore under the
						// matching key.
						message = message.replace("E_PI|", "");

						StringStore stringStore = new StringStore();

						//Active catalog image changed
						try {
							// If the text is not a JSON object, or a present field has the wrong
							// type (for example "width":"wide"), the catch below takes over;
							// states already set by earlier fields stay set and no
							// ImageChangedEvent is posted.
							JSONObject data = new JSONObject(message);

							if(data.has("path")) {
								String path = data.getString("path");
								StateManager.getInstance().setState(LightroomState.STATE_PATH.id, path, false);
								stringStore.setValue(LightroomState.EVENT_PATH.key, path);
							}else {
								// Absent fields get placeholders so no state keeps the previous
								// image's value: "-" here, "0" for width and height, "-1" for
								// rating, the localized unknown text for several exposure fields
								// and "" for keywords.
								StateManager.getInstance().setState(LightroomState.STATE_PATH.id, "-", false);
								stringStore.setValue(LightroomState.EVENT_PATH.key, "-");
							}

							if(data.has("width")) {
								int width = data.getInt("width");
								// Numbers become text by concatenation, so width 6000 gives "6000"
								// and an aperture of 2.8 gives "2.8".
								StateManager.getInstance().setState(LightroomState.STATE_WIDTH.id, width+"", false);
								stringStore.setValue(LightroomState.EVENT_WIDTH.key, width+"");
							}else {
								StateManager.getInstance().setState(LightroomState.STATE_WIDTH.id, "0", false);
								stringStore.setValue(LightroomState.EVENT_WIDTH.key, "0");
							}

							if(data.has("height")) {
								int height = data.getInt("height");
								StateManager.getInstance().setState(LightroomState.STATE_HEIGHT.id, height+"", false);
								stringStore.setValue(LightroomState.EVENT_HEIGHT.key, height+"");
							}else {
								StateManager.getInstance().setState(LightroomState.STATE_HEIGHT.id, "0", false);
								stringStore.setValue(LightroomState.EVENT_HEIGHT.key, "0");
							}

							if(data.has("rating")) {
								int rating = data.getInt("rating");
								StateManager.getInstance().setState(LightroomState.STATE_RATING.id, rating+"", false);
								stringStore.setValue(LightroomState.EVENT_RATING.key, rating+"");
							}else {
								StateManager.getInstance().setState(LightroomState.STATE_RATING.id, "-1", false);
								stringStore.setValue(LightroomState.EVENT_RATING.key, "-1");
							}

							if(data.has("aspectRatio")) {
								double aspectRatio = data.getDouble("aspectRatio");
								StateManager.getInstance().setState(LightroomState.STATE_ASPECT_RATIO.id, aspectRatio+"", false);
								stringStore.setValue(LightroomState.EVENT_ASPECT_RATIO.key, aspectRatio+"");
							}else {
								StateManager.getInstance().setState(LightroomState.STATE_ASPECT_RATIO.id, "-", false);
								stringStore.setValue(LightroomState.EVENT_ASPECT_RATIO.key, "-");
							}

							if(data.has("shutterSpeed")) {
								double shutterSpeed = data.getDouble("shutterSpeed");
								StateManager.getInstance().setState(LightroomState.STATE_SHUTTER_SPEED.id, shutterSpeed+"", false);
								stringStore.setValue(LightroomState.EVENT_SHUTTER_SPEED.key, shutterSpeed+"");
							}else {
								StateManager.getInstance().setState(LightroomState.STATE_SHUTTER_SPEED.id, Messages.getString("General.unknown"), false);
								stringStore.setValue(LightroomState.EVENT_SHUTTER_SPEED.key, Messages.getString("General.unknown"));
							}

							if(data.has("aperture")) {
								double aperture = data.getDouble("aperture");
								StateManager.getInstance().setState(LightroomState.STATE_APERTURE.id, aperture+"", false);
								stringStore.setValue(LightroomState.EVENT_APERTURE.key, aperture+"");
							}else {
								StateManager.getInstance().setState(LightroomState.STATE_APERTURE.id, Messages.getString("General.unknown"), false);
								stringStore.setValue(LightroomState.EVENT_APERTURE.key, Messages.getString("General.unknown"));
							}

							if(data.has("isoSpeedRating")) {
								int isoSpeedRating = data.getInt("isoSpeedRating");
								StateManager.getInstance().setState(LightroomState.STATE_ISO.id, isoSpeedRating+"", false);
								stringStore.setValue(LightroomState.EVENT_ISO.key, isoSpeedRating+"");
							}else {
								StateManager.getInstance().setState(LightroomState.STATE_ISO.id, "-", false);
								stringStore.setValue(LightroomState.EVENT_ISO.key, "-");
							}

							if(data.has("focalLength")) {
								double focalLength = data.getDouble("focalLength");
								StateManager.getInstance().setState(LightroomState.STATE_FOCAL_LENGTH.id, focalLength+"", false);
								stringStore.setValue(LightroomState.EVENT_FOCAL_LENGTH.key, focalLength+"");
							}else {
								StateManager.getInstance().setState(LightroomState.STATE_FOCAL_LENGTH.id, Messages.getString("General.unknown"), false);
								stringStore.setValue(LightroomState.EVENT_FOCAL_LENGTH.key, Messages.getString("General.unknown"));
							}

							if(data.has("altitude")) {
								double altitude = data.getDouble("altitude");
								StateManager.getInstance().setState(LightroomState.STATE_ALTITUDE.id, altitude+"", false);
								stringStore.setValue(LightroomState.EVENT_ALTITUDE.key, altitude+"");
							}else {
								StateManager.getInstance().setState(LightroomState.STATE_ALTITUDE.id, "-", false);
								stringStore.setValue(LightroomState.EVENT_ALTITUDE.key, "-");
							}

							if(data.has("latitude")) {
								double latitude = data.getDouble("latitude");
								StateManager.getInstance().setState(LightroomState.STATE_LATITUDE.id, latitude+"", false);
								stringStore.setValue(LightroomState.EVENT_LATITUDE.key, latitude+"");
							}else {
								StateManager.getInstance().setState(LightroomState.STATE_LATITUDE.id, "-", false);
								stringStore.setValue(LightroomState.EVENT_LATITUDE.key, "-");
							}

							if(data.has("longitude")) {
								double longitude = data.getDouble("longitude");
								StateManager.getInstance().setState(LightroomState.STATE_LONGITUDE.id, longitude+"", false);
								stringStore.setValue(LightroomState.EVENT_LONGITUDE.key, longitude+"");
							}else {
								StateManager.getInstance().setState(LightroomState.STATE_LONGITUDE.id, "-", false);
								stringStore.setValue(LightroomState.EVENT_LONGITUDE.key, "-");
							}
							if(data.has("keywords")) {
								String keywords = data.getString("keywords");

								//strip the last character
								if(!keywords.isBlank()) {
									// Drops exactly one trailing character, so "sky;sea;" becomes
									// "sky;sea"; a blank value such as "" or "  " is left as is,
									// which also avoids substring(0, -1) on an empty string.
									keywords = keywords.substring(0, keywords.length()-1);
								}


								StateManager.getInstance().setState(LightroomState.STATE_KEYWORDS.id, keywords, false);
								stringStore.setValue(LightroomState.EVENT_KEYWORDS.key, keywords);
							}else {
								StateManager.getInstance().setState(LightroomState.STATE_KEYWORDS.id, "", false);
								stringStore.setValue(LightroomState.EVENT_KEYWORDS.key, "");
							}
							if(data.has("fileFormat")) {
								String fileFormat = data.getString("fileFormat");
								StateManager.getInstance().setState(LightroomState.STATE_FILE_FORMAT.id, fileFormat, false);
								stringStore.setValue(LightroomState.EVENT_FILE_FORMAT.key, fileFormat);
							}else {
								StateManager.getInstance().setState(LightroomState.STATE_FILE_FORMAT.id, Messages.getString("General.unknown"), false);
								stringStore.setValue(LightroomState.EVENT_FILE_FORMAT.key, Messages.getString("General.unknown"));
							}

							if(data.has("dateTimeOriginal")) {
								String dateTime = data.getString("dateTimeOriginal");
								StateManager.getInstance().setState(LightroomState.STATE_DATE_TIME.id, dateTime, false);
								stringStore.setValue(LightroomState.EVENT_DATE_TIME.key, dateTime);
							}else {
								StateManager.getInstance().setState(LightroomState.STATE_DATE_TIME.id, "-", false);
								stringStore.setValue(LightroomState.EVENT_DATE_TIME.key, "-");
							}

							if(data.has("isVirtualCopy")) {
								boolean isVirtualCopy = data.getBoolean("isVirtualCopy");
								// The boolean becomes "true" or "false"; an absent field gives
								// "-".
								StateManager.getInstance().setState(LightroomState.STATE_VIRTUAL_COPY.id, isVirtualCopy+"", false);
								stringStore.setValue(LightroomState.EVENT_VIRTUAL_COPY.key, isVirtualCopy+"");
							}else {
								StateManager.getInstance().setState(LightroomState.STATE_VIRTUAL_COPY.id, "-", false);
								stringStore.setValue(LightroomState.EVENT_VIRTUAL_COPY.key, "-");
							}

							//notify the system that the image has changed
							ImageChangedEvent imageChangedEvent = new ImageChangedEvent();
							// The event is posted only after every state above has been set.
							imageChangedEvent.setValues(stringStore);
							EventBus2.getInstance().post(imageChangedEvent);
						}catch(Exception e) {
							Logger.getInstance().logError("Lightroom", "Could not parse the image data, failed to send Image-change-event and update all states: "+e.getMessage());
						}

						
					}
				}
			}catch(IOException e) {
				// A read error is only logged; the sockets stay open and the loop goes on, so a
				// dead connection is cleared by checkTimeout once 10 s pass with no line received.
				Logger.getInstance().logError("Lightroom", "Failed reading the data from the incoming socket: "+e.getMessage());
			}

			//send any message queued
			String msgToSend = pendingMessages.poll();
			// poll returns null on an empty queue; a message polled while the writer is down is
			// logged by sendMessage and dropped, not put back.
			if(msgToSend!=null) {sendMessage(msgToSend);}

			checkTimeout();
			WindowUtil.sleep(100);
		}
	}

	/**
	 * For example, with the last activity at 5,000 ms, a check at 15,001 ms exceeds 15,000 and
	 * disconnects, while a check at exactly 15,000 ms does not.
	 */
	private void checkTimeout() {
		//if we have not heard anything for 10 seconds now, consider that we are disconnected and reconnect.
		if(System.currentTimeMillis()>(lastActivityTime+10000)) {
			disconnect();
		}
	}

	/**
	 * Connects only the missing side, writer first, so a working connection is kept while the
	 * other one is retried.
	 */
	private void ensureConnected() {
		//make sure we have connections to LR.
		if(!writerConnected) {connectWriter();}
		if(!readerConnected) {connectReader();}
	}

	private void connectReader() {
		// compareAndSet lets only one caller in at a time; every exit path resets the flag so the
		// next attempt can run.
		if(!readerConnecting.compareAndSet(false, true)) {
			return; // Already connecting
		}
		
		//try to connect to Lightroom
		try {
			readerSocket = new java.net.Socket("localhost", 14158);
			if(readerSocket == null) {
				Logger.getInstance().logError("Lightroom", "Failed to set up a valid scoket to Lightroom for reader");
				readerConnecting.set(false);
				return;
			}

			Logger.getInstance().logInfo("Lightroom", "Connection made with Reader, creating objects...");
			// Decodes as UTF-8, the same encoding the writer uses.
			reader = new java.io.BufferedReader(new java.io.InputStreamReader(readerSocket.getInputStream(), java.nio.charset.StandardCharsets.UTF_8));

			if(reader==null) {
				Logger.getInstance().logError("Lightroom", "Failed to get stream from Writer");
				readerConnecting.set(false);
				return;
			}

			// Counts this side toward the stage; if the writer is already up this makes stage 2
			// and posts ConnectedEvent.
			onConnected();

			readerConnected = true;
			Logger.getInstance().logInfo("Lightroom", "Reader Connected!");
			// Starts the 10 s timeout window from the moment of connecting.
			lastActivityTime = System.currentTimeMillis();
		}
		catch (IOException e) {
			// A refused connection is expected while the other side is not running, so its stack
			// trace is not printed (Windows says "Connection refused: connect", Linux and macOS
			// "Connection refused").
			if(!String.valueOf(e.getMessage()).contains("Connection refused")){
				e.printStackTrace();
			}
		}
		readerConnecting.set(false);
	}

	private void connectWriter() {
		if(!writerConnecting.compareAndSet(false, true)) {
			return; // Already connecting
		}
		
		//try to connect to Lightroom
		try {
			// Sending uses its own socket on a port separate from the reader's.
			writerSocket = new java.net.Socket("localhost", 14157);
			if(writerSocket == null) {
				Logger.getInstance().logError("Lightroom", "Failed to set up a valid scoket to Lightroom for writer");
				writerConnecting.set(false);
				return;
			}

			Logger.getInstance().logInfo("Lightroom", "Connection made with Writer, creating objects...");
			writer = new java.io.PrintWriter(new java.io.OutputStreamWriter(writerSocket.getOutputStream(), java.nio.charset.StandardCharsets.UTF_8));

			if (writer==null) {
				Logger.getInstance().logError("Lightroom", "Failed to get stream from Writer");
				writerConnecting.set(false);
				return;
			}

			onConnected();

			writerConnected = true;
			Logger.getInstance().logInfo("Lightroom", "Writer Connected!");
			lastActivityTime = System.currentTimeMillis();
		}
		catch (IOException e) {
			// Refused connections stay quiet here too, as for the reader.
			if(!String.valueOf(e.getMessage()).contains("Connection refused")){
				e.printStackTrace();
			}
		}
		writerConnecting.set(false);
	}

	private void onConnected() {
		// For example, the writer connecting gives 1 and the reader then gives 2, which posts the
		// event; disconnect resets the count, so the event is posted once per full reconnect.
		connectionStage++;
		if(connectionStage==2) {
			EventBus2.getInstance().post(new ConnectedEvent());
		}
	}
	
	private void disconnect() {
		// Each close sits in its own try, so a null field (as before the first connection) or a
		// failing close does not stop the rest of the teardown.
		try{reader.close(); reader = null;}catch(Exception ex) {}
		try{writer.close(); writer = null;}catch(Exception ex) {}
		try{writerSocket.close(); writerSocket = null;}catch(Exception ex) {}
		try{readerSocket.close(); readerSocket = null;}catch(Exception ex) {}
		// Clearing the connecting flags and the stage lets ensureConnected below start fresh; if
		// that retry fails, run keeps retrying every 4 s.
		writerConnecting.set(false);
		readerConnecting.set(false);
		writerConnected = false;
		readerConnected = false;
		connectionStage = 0;
		
		//reconnect
		ensureConnected();
	}

	//Methods we can call from different classes
	final void sendMessage(String message) {
		// While the writer is down the message is dropped; only non-ping messages are logged, so
		// idle pings do not fill the log.
		if(!writerConnected) {
			if(!message.equalsIgnoreCase("tpping")) {
				Logger.getInstance().logError("Lightroom", "Could not send message, not connected. MSG="+message);
			}
			return;
		}

		try {
			if(writerSocket!=null && writer!=null) {

				// Matching on the lower-cased text also silences TPPING2 and any other message
				// containing tpping.
				if (!message.toLowerCase().contains("tpping")) {
					Logger.getInstance().logInfo("Lightroom", "WRITING! MSG=" + message);
				}

				//really send the data now
				writer.println(message);

				// flush pushes the line out at once instead of leaving it in the PrintWriter's
				// buffer.
				writer.flush();
			}else {
				Logger.getInstance().logError("Lightroom", "Could not send message because the socket is null.");
			}
		}catch(Exception e) {
			Logger.getInstance().logError("Lightroom", "Could not send message: "+e.getMessage());
		}
	}

	public final void queueMessage(String message) {
		// offer on this unbounded queue does not block, so callers on any thread return at once
		// and the run thread sends the message later.
		pendingMessages.offer(message);
	}


	/**
	 * Same teardown as disconnect but without reconnecting; clearing running ends the loop after
	 * its current pass, and cancelling the timer stops further KeepAliveTask runs.
	 */
	public final void shutdown() {
		try{reader.close(); reader = null;}catch(Exception ex) {}
		try{writer.close(); writer = null;}catch(Exception ex) {}
		try{writerSocket.close(); writerSocket = null;}catch(Exception ex) {}
		try{readerSocket.close(); readerSocket = null;}catch(Exception ex) {}
		writerConnecting.set(false);
		readerConnecting.set(false);
		writerConnected = false;
		readerConnected = false;
		connectionStage = 0;
		running = false;
		timer.cancel();
	}
}
