/*
 * Runs a background thread that opens a TCP socket to Photoshop on the manager's host, confirms
 * the link with a handshake script, and then queues event-subscription and query scripts. Outgoing
 * scripts pass through one pending queue keyed by action id. enqueueAction adds or replaces an
 * entry, sendNextAction takes the head, and sendAction sends it, handles the reply through
 * handleResponse and then pulls the next entry. The run loop and the queue methods share the
 * object's monitor and the busy flag, so a poll read never interleaves with a send. Replies update
 * StateManager values and may queue follow-up queries, while a failed send or read closes the
 * streams so the loop reconnects.
 */
package app.photoshop.tools;

import app.photoshop.tools.protocol.PhotoshopProtocol;
import app.photoshop.tools.events.PhotoshopConnectedMsg;
import app.core.log.Logger;
import app.core.model3.OptionItem;
import app.core.state.StateManager;
import app.core.utilities.Pref;
import app.events2.EventBus2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Responsible for connecting to Photoshop through a TCP Socket, handling the incoming responses and sending any commands to the connected Photoshop program */

public final class PhotoshopConnection extends Thread {

	/**
	 * Raw socket streams, wrapped by dataOut and dataIn; closeStreams nulls all four, and each
	 * connect attempt creates them again.
	 */
	private OutputStream outputStream;
	private InputStream inputStream;
	private DataOutputStream dataOut = null;
	private DataInputStream dataIn = null;
	private Socket socket;
	/**
	 * Cleared only by shutdown; the run loop checks it once per pass, so the thread ends after
	 * finishing its current step and sleep.
	 */
	private boolean running = true;
	/**
	 * Set after a successful handshake and cleared by closeStreams or shutdown; it decides whether
	 * the loop polls for replies or tries to connect.
	 */
	private boolean connected = false;
	/**
	 * True while sendAction is using the streams, so the run loop skips polling and sendNextAction
	 * does not start a second send.
	 */
	private AtomicBoolean busy = new AtomicBoolean(false);
	private PhotoshopProtocol protocol;
	/**
	 * Lets the reconnect message be logged once per run of failing sends; the next good reply
	 * resets it.
	 */
	private AtomicBoolean warnOnError = new AtomicBoolean(true);
	/**
	 * Scripts waiting to be sent, in order, with at most one entry per action id (see
	 * enqueueAction); guarded by this object's monitor.
	 */
	private ArrayList<OptionItem> pendingActions = new ArrayList<OptionItem>();
	

	public PhotoshopConnection() {
		Logger.getInstance().logInfo("Photoshop", "Photoshop communication thread has been created.");
	}
	
	/**
	 * Builds the protocol from the manager's current password. If construction throws, the error
	 * is logged and protocol keeps its previous value, which is null before the first success.
	 */
	private void createProtocol() {
		try {
			
			protocol = new PhotoshopProtocol(PhotoshopManager.getInstance().getPassword());
			
		} catch (Exception x) {
			Logger.getInstance().logError("Photoshop", "Could not create a valid PhotoShop communication object. Photoshop cannot be used. Please FULLY Restart Control Deck to try again.");
			x.printStackTrace();
		}
	}

	/** Connects to Photoshop and, once connected, keeps reading its responses in a loop */

	@Override
	public final void run() {
		// An empty password makes the thread exit at once without connecting; only a later restart
		// creates a new thread.
		if (PhotoshopManager.getInstance().getPassword().isEmpty()) {
			Logger.getInstance().logInfo("Photoshop", "Photoshop initialisation canceled, not setup.");
			return;
		}

		createProtocol();
				
		while (running) {
			try {
				if (connected) {
					// Holding the monitor keeps enqueueAction and sendAction off the streams while
					// a reply is being read.
					synchronized (this) {
						if (!busy.get()) {
							// Checking available() keeps the poll from blocking, so the monitor is
							// released between checks and queued actions can run.
							if (dataIn.available() > 0) {
								String response = protocol.readResponse(dataIn);
								handleResponse(response);
							}
						}
					}
					// Polls every 10 ms; the continue skips the 4 s retry sleep at the bottom,
					// which applies only while disconnected.
					sleep(10);
					continue;
				} else {
					
					// Each attempt opens a fresh socket on the fixed port; a refused connection
					// throws here, lands in the catch, and the loop waits 4 s before trying again.
					socket = new Socket(PhotoshopManager.getInstance().getHost(), 49494);
					outputStream = socket.getOutputStream();
					inputStream = socket.getInputStream();

					dataOut = new DataOutputStream(outputStream);
					dataIn = new DataInputStream(inputStream);
					
					// Handshake: evaluate returns null for no reply, an empty or "null" reply, or
					// one containing "disconnecting", so only a real script result counts as
					// connected.
					if (evaluate("var build = app.build;'layerInfo' + String.fromCharCode(13) + build;") != null) {
						connected = true;
						// Nothing is in flight here, so each enqueueAction sends at once on this
						// thread and waits for its reply before the next line runs.
						enqueueAction(501, PhotoshopScripts.eventScript("toolChanged"));
						enqueueAction(502, PhotoshopScripts.eventScript("foregroundColorChanged"));
						enqueueAction(503, PhotoshopScripts.eventScript("backgroundColorChanged"));
						enqueueAction(506, PhotoshopScripts.eventScript("set"));
						enqueueAction(507, PhotoshopScripts.eventScript("toggleBrushesFlyout"));
						
						//query the currently selected tool
						enqueueAction(504, "var ref = new ActionReference();ref.putProperty( charIDToTypeID( 'Prpr' ), charIDToTypeID( 'Tool' ) );ref.putEnumerated( charIDToTypeID( 'capp' ),  charIDToTypeID( 'Ordn' ), charIDToTypeID( 'Trgt' ) );var desc = executeActionGet( ref );var theTool = desc.getEnumerationType( charIDToTypeID( 'Tool' ) );'toolChanged' + String.fromCharCode(13) + typeIDToStringID( theTool );");
						enqueueAction(605, PhotoshopScripts.eventScript("select"));
						enqueueAction(606, PhotoshopScripts.eventScript("add"));
						enqueueAction(607, PhotoshopScripts.eventScript("canvasSize"));
						enqueueAction(608, PhotoshopScripts.eventScript("imageSize"));
						
						//query the current selected layer details
						enqueueAction(508, "var opac = app.activeDocument.activeLayer.opacity;var fill = app.activeDocument.activeLayer.fillOpacity;var visible = app.activeDocument.activeLayer.visible;var locked = app.activeDocument.activeLayer.allLocked || app.activeDocument.activeLayer.isBackgroundLayer;var layername = app.activeDocument.activeLayer.name;'layerInfo' + String.fromCharCode(13) + opac + String.fromCharCode(13) + fill + String.fromCharCode(13) + visible + String.fromCharCode(13) + locked + String.fromCharCode(13) + layername;");
						//remember that the setup has been done
						PhotoshopManager manager = PhotoshopManager.getInstance();
						// The setup flag is set and persisted only on the first successful
						// connection.
						if (!manager.setupDone.get()) {
							manager.setupDone.set(true);
							Pref.getInstance().markPhotoshopSetupDone();
						}
						
						EventBus2.getDefault().post(new PhotoshopConnectedMsg());
						
						// Sends anything still queued, such as follow-ups that handleResponse
						// added while busy was set.
						sendNextAction();
					} else {
						// Close this try's socket before the next one (a wrong password repeats every 4 s).
						closeStreams();
						// A fresh protocol is built so the next try uses the manager's current
						// password.
						createProtocol();
					}
				}
			} catch (Exception x) {
				// Only an I/O error on a live link tears it down, and the loop reconnects after
				// the 4 s sleep; other errors while connected leave the socket open.
				if (connected && x instanceof IOException) closeStreams();
				// Refused connections, the usual result while Photoshop is not listening, are not
				// logged, so retries every 4 s do not fill the log.
				if (x.getMessage() == null || (!x.getMessage().contains("Connection refused: connect") && !x.getMessage().contains("Connection refused")))
					Logger.getInstance().logError("Photoshop", "Could not connect: " + x.getMessage());
			}
			try { sleep(4000); } catch (InterruptedException e) { e.printStackTrace(); }
		}
	}

	/** Processes the incoming responses from the Photoshop program
	 * @param responseString response from Photoshop
	 */
	
	private void handleResponse(String responseString) {
		// Dispatch goes by substring or prefix, tested in this order, and any reply that matches
		// no branch triggers a brush info query. For example, "SUCCESS brushSizeSet 25 false"
		// splits on spaces, and its third token, 25, becomes both the radius text state and the
		// integer value.
		if (responseString.contains("SUCCESS")) {
			if (responseString.contains("brushSizeSet")) {
				String[] split = responseString.split(" ");
				if (split.length > 2) {
					String size = split[2];
					StateManager.getInstance().setStateValue("ps_brush_radius_value", size, false);
					// A non-numeric size throws NumberFormatException to the caller's catch, after
					// the text state above has already been set.
					int brushSize = Integer.parseInt(size);
					boolean isFromTP = true;
					
					// The optional fourth token chooses the store: only a literal "false" (any
					// case) selects storeValue, and any other token or no token selects
					// updateValue.
					if (split.length > 3) {
						if (split[3].equalsIgnoreCase("false")) {
							isFromTP = false;
						} else {
							isFromTP = true;
						}
					}
					if (!isFromTP) StateManager.getInstance().storeValue("ps_brush_radius", brushSize);
					else StateManager.getInstance().updateValue("ps_brush_radius", brushSize);
				}
			} else if (responseString.contains("brushHardnessSet")) {
				String[] split = responseString.split(" ");
				if (split.length > 2) {
					String size = split[2];
					StateManager.getInstance().setStateValue("ps_brush_hardness_value", size, false);
					int brushHardness = Integer.parseInt(size);
					boolean isFromTP = true;
					
					if (split.length > 3) {
						if (split[3].equalsIgnoreCase("false")) {
							isFromTP = false;
						} else {
							isFromTP = true;
						}
					}
					if (!isFromTP) StateManager.getInstance().storeValue("ps_brush_hardness", brushHardness);
					else StateManager.getInstance().updateValue("ps_brush_hardness", brushHardness);
				}
			}
		} else if (responseString.startsWith("toolChanged")) { //selectedTool has changed
			// Skips the 11 characters of "toolChanged"; trim removes the separator whether it is
			// still a carriage return or already a space, so "toolChanged paintbrushTool" gives
			// "paintbrushTool".
			String selectedTool = responseString.substring(11);
			String registerTool = selectedTool.trim();
			
			// Brush-type tools also queue a brush info query so the size and hardness states
			// follow the new tool; other tools only update the current-tool state.
			switch (registerTool) {
				case "patternStampTool":
				case "artBrushTool":
				case "dodgeTool":
				case "eraserTool":
				case "backgroundEraserTool":
				case "pencilTool":
				case "magicStampTool":
				case "colorReplacementBrushTool":
				case "paintbrushTool":
				case "blurTool":
				case "saturationTool":
				case "spotHealingBrushTool":
				case "burnInTool":
				case "smudgeTool":
				case "cloneStampTool":
				case "historyBrushTool":
				case "wetBrushTool":
				case "sharpenTool":
					enqueueAction(505, PhotoshopScripts.brushInfoScript());
					break;
			}
			
			StateManager.getInstance().setStateValue("ps_current_tool", registerTool, false);
			Logger.getInstance().logInfo("Photoshop", "Switched to tool: " + PhotoshopTool.labelFor(registerTool));
		} else if (responseString.startsWith("brushInfo")) { //brush size & hardness values
			String selectedTool = responseString.substring(9);
			selectedTool = selectedTool.trim();
			String[] split = selectedTool.split(" ");
			// Exactly five fields are required, but only the first two are read, as size and
			// hardness; a non-numeric value throws to the caller.
			if (split.length == 5) {
				int size = Integer.parseInt(split[0]);
				int hardness = Integer.parseInt(split[1]);
				System.err.println("Brush size: " + size);
				
				StateManager.getInstance().storeValue("ps_brush_radius", size);
				StateManager.getInstance().storeValue("ps_brush_hardness", hardness);
				
				StateManager.getInstance().setStateValue("ps_brush_radius_value", size+"", false);
				StateManager.getInstance().setStateValue("ps_brush_hardness_value", hardness+"", false);
			}
		} else if (responseString.startsWith("setd")) { //query the details of the current layer
			// A "setd" event queries layer details and brush info again; ids 508 and 505 merge
			// with any copies already pending.
			enqueueAction(508, "var opac = app.activeDocument.activeLayer.opacity;var fill = app.activeDocument.activeLayer.fillOpacity;var visible = app.activeDocument.activeLayer.visible;var locked = app.activeDocument.activeLayer.allLocked || app.activeDocument.activeLayer.isBackgroundLayer;var layername = app.activeDocument.activeLayer.name;'layerInfo' + String.fromCharCode(13) + opac + String.fromCharCode(13) + fill + String.fromCharCode(13) + visible + String.fromCharCode(13) + locked + String.fromCharCode(13) + layername;");
			enqueueAction(505, PhotoshopScripts.brushInfoScript());
		} else if (responseString.startsWith("layerInfo")) {
			// A reply whose carriage returns became spaces reads "layerInfo 50 100 true false My
			// Layer"; after skipping 9 characters and trimming, the split gives 50, 100, true,
			// false, My, Layer.
			String info = responseString.substring(9);
			info = info.trim();
			String[] args = info.split(" ");
			
			// Each field is parsed in its own try, so a bad or missing value (an index past the
			// end included) is logged and the rest still apply; opacity and fill are truncated to
			// int.
			try {
				Double opacity = Double.parseDouble(args[0]);
				StateManager.getInstance().storeValue("ps_current_layer_opacity", opacity.intValue());
			} catch (Exception x) {
				Logger.getInstance().logError("Photoshop", "Could not parse layer Opacity: " + x.getMessage());
			}
			
			try {
				Double fillOpacity = Double.parseDouble(args[1]);
				StateManager.getInstance().storeValue("ps_current_layer_fill", fillOpacity.intValue());
			} catch (Exception x) {
				Logger.getInstance().logError("Photoshop", "Could not parse layer Fill: " + x.getMessage());
			}
			
			try {
				if (args[2].equalsIgnoreCase("false")) {
					StateManager.getInstance().setStateValue("ps_current_layer_visibility", "Hidden", false);
				} else if (args[2].equalsIgnoreCase("true")) {
					StateManager.getInstance().setStateValue("ps_current_layer_visibility", "Visible", false);
				} else {
					Logger.getInstance().logError("Photoshop", "Invalid layer Visibility attribute, could not parse");
				}
			} catch (Exception x) {
				Logger.getInstance().logError("Photoshop", "Could not parse layer Visibility attribute: " + x.getMessage());
			}
			
			try {
				if (args[3].equalsIgnoreCase("false")) {
					StateManager.getInstance().setStateValue("ps_current_layer_lockedstate", "Not Locked", false);
				} else if (args[3].equalsIgnoreCase("true")) {
					StateManager.getInstance().setStateValue("ps_current_layer_lockedstate", "Locked", false);
				} else {
					Logger.getInstance().logError("Photoshop", "Invalid layer locked state attribute, could not parse");
				}
			} catch (Exception x) {
				Logger.getInstance().logError("Photoshop", "Could not parse layer Locked State attribute: " + x.getMessage());
			}
			
			// The name was split on spaces too, so tokens from index 4 on are joined back with
			// single spaces, and My plus Layer gives "My Layer"; doubled inner spaces leave empty
			// tokens that join back unchanged.
			if (args.length > 4) {
				String layerName = args[4];
				for (int loop = 5; loop < args.length; loop++) {
					layerName += " " + args[loop];
				}
				StateManager.getInstance().setStateValue("ps_current_layer_name", layerName, false);
			}
		} else if (responseString.startsWith("slct")) {
			enqueueAction(508, "var opac = app.activeDocument.activeLayer.opacity;var fill = app.activeDocument.activeLayer.fillOpacity;var visible = app.activeDocument.activeLayer.visible;var locked = app.activeDocument.activeLayer.allLocked || app.activeDocument.activeLayer.isBackgroundLayer;var layername = app.activeDocument.activeLayer.name;'layerInfo' + String.fromCharCode(13) + opac + String.fromCharCode(13) + fill + String.fromCharCode(13) + visible + String.fromCharCode(13) + locked + String.fromCharCode(13) + layername;");
		} else if (responseString.startsWith("subSuccess")) {
			
		} else if (responseString.startsWith("backgroundColorChanged") || responseString.startsWith("foregroundColorChanged")) {
			
		} else if (responseString.startsWith("ImgS") || responseString.startsWith("CnvS")) {
			
		} else {
			// Any other reply refreshes brush info; the empty branches above exist so those known
			// events do not trigger it.
			enqueueAction(505, PhotoshopScripts.brushInfoScript());
		}
	}
	
	/** Closes all the streams and the socket */
	private void closeStreams() {
		// closes all streams, sockets and sets their objects to null
		try {
			// Each close has its own try, so a failure, or a field that is already null, does not
			// stop the rest; finally nulls the field either way.
			dataOut.close();
		} catch(Exception e) {
			// nothing to do, not critical
		} finally {
			dataOut = null;
		}
		try {
			dataIn.close();
		} catch(Exception e) {
			// nothing to do, not critical
		} finally {
			dataIn = null;
		}
		try {
			outputStream.close();
		} catch(Exception e) {
			// nothing to do, not critical
		} finally {
			outputStream = null;
		}
		try {
			inputStream.close();
		} catch(Exception e) {
			// nothing to do, not critical
		} finally {
			inputStream = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch(Exception e) {
				// nothing to do, not critical
			} finally {
				socket = null;
			}
		}
		// Clearing connected sends the run loop back to its reconnect branch on the next pass.
		connected = false;
	}

	public final void shutdown() {
		EventBus2.getDefault().unregister(this);
		// The loop only reads running between passes; closing the socket makes a read or send in
		// progress fail instead of waiting.
		running = false;
		if (socket != null) { try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		} }
		connected = false;
	}
	
	/**
	 * Sends a script and returns its reply with carriage returns (byte 13) turned into spaces
	 * (32), or null when there is no reply, the reply is empty or "null" in any case, or it
	 * contains "disconnecting". Only the connect handshake calls it.
	 */
	private String evaluate(String eval) {
		byte[] response = protocol.sendScript(eval, dataOut, dataIn);
		if (response != null) {
			byte[] replaced = new byte[response.length];
			int count = 0;
			for (int i = 0; i < response.length; ++i) {
				if (response[i] != 13) {
					replaced[count++] = response[i];
				} else {
					replaced[count++] = 32;
				}
			}
			
			String returnValue = new String(replaced);
			if (!returnValue.isEmpty() && !returnValue.equalsIgnoreCase("null")) {
				if (returnValue.contains("disconnecting")) {
					return null;
				}
				return returnValue;
			} else {
				return null;
			}
		}
		return null;
	}

	/** Sends an action (command) to Photoshop
	 * @param action the action object with the command options
	 */

	private synchronized void sendAction(OptionItem action) {
		if (busy.get()) {
			sendNextAction();
			return;
		}
		try {
			// busy stays set through the reply handling below, so actions that handleResponse
			// queues wait until this send finishes and sendNextAction runs at the end.
			busy.set(true);
			int actionId = action.getItemId();
			String script = action.getText();
			byte[] response = protocol.sendScript(script, dataOut, dataIn);
			if (response != null) {
				byte[] replaced = new byte[response.length];
				int count = 0;
				for (int i = 0; i < response.length; ++i) {
					if (response[i] != 13) {
						replaced[count++] = response[i];
					} else {
						replaced[count++] = 32;
					}
				}
				
				String returnValue = new String(replaced);
				if (!returnValue.isEmpty() && !returnValue.equalsIgnoreCase("null")) {
					if (returnValue.contains("disconnecting")) {
						// getAndSet logs the reconnect message only for the first failure in a
						// row, and the next good reply sets warnOnError back to true.
						if (warnOnError.getAndSet(false)) {
							Logger.getInstance().logInfo("Photoshop", "Trying to reconnect after connection error (password may be incorrect)...");
						}
						// A disconnecting reply or no reply drops the link so the run loop
						// reconnects; busy is cleared here because these early returns skip the
						// reset at the end.
						closeStreams();
						busy.set(false);
						return;
					}
					warnOnError.set(true);
					handleResponse(returnValue);
				}
			} else {
				closeStreams();
				busy.set(false);
				return;
			}
		} catch (Exception x) {
			// Exceptions whose message names a null protocol field are not logged; every other one
			// is logged with its stack trace, and execution continues on to clear busy.
			if (x.getMessage() == null || !x.getMessage().contains("\"this.photoshopProtocol\" is null")) {
				Logger.getInstance().logError("Photoshop", "Could not send action to Photoshop: " + x.getMessage());
				x.printStackTrace();
			}
		}
		
		// Every send that does not return early advances the queue, so one call drains the whole
		// queue by recursing through sendNextAction.
		busy.set(false);
		sendNextAction();
	}

	/** Enqueues an action for processing. If already is enqueued it will be updated with the new command
	 * @param actionId the id of the action
	 * @param argument the command data
	 */

	private synchronized void enqueueAction(int actionId, String argument) {
		// A pending action with the same id gets its script replaced and keeps its place in the
		// queue, and no send starts; otherwise the new action goes to the tail and a send is
		// tried.
		if (pendingActions.size() > 0) {
			for (OptionItem actionRequest: pendingActions) {
				if (actionRequest.getItemId() == actionId) {
					actionRequest.setText(argument);
					return;
				}
			}
		}
		OptionItem actionRequest = new OptionItem(actionId, argument);
		pendingActions.add(actionRequest);
		sendNextAction();
	}

	/** Sends the next queued action when not busy */

	private synchronized void sendNextAction() {
		// Takes from the head, so actions go out in the order they were first queued.
		if (!busy.get()) {
			if (pendingActions.size() > 0) {
				sendAction(pendingActions.remove(0));
			}
		}
	}
	
	/**
	 * Entry point used by PhotoshopManager; the same replace-by-id rule applies, and when nothing
	 * is in flight the caller's thread sends the script and waits for the reply.
	 */
	public final void sendCommand(int actionId, String data) {
		enqueueAction(actionId, data);
	}


}
