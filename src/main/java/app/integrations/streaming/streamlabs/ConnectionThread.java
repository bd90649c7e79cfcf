/*
 * Keeps a line-based socket link to a local streaming app, reconnecting four seconds after each
 * failure or closed stream, and turns every received line into state values, text variables or
 * SceneManager refreshes. The run loop owns the connection: it rebuilds the reader and writer on
 * each connect, then posts ConnectedEvent so subscribers can send setup commands. Outgoing
 * commands go through send or the CommandEvent handler, and both write to whatever writer the loop
 * made last. Incoming lines are dispatched first by message type and, for list replies, by the
 * request ids SceneManager assigns.
 */
package app.integrations.streaming.streamlabs;

import app.integrations.streaming.streamlabs.events.CommandEvent;
import app.integrations.streaming.streamlabs.events.ConnectedEvent;
import app.core.log.Logger;
import app.core.state.Channels;
import app.core.state.StateManager;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.events2.VariableResolver;

import com.google.common.eventbus.Subscribe;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConnectionThread extends Thread {
	private Socket socket;
	private OutputStream outputStream;
	private InputStream inputStream;
	private BufferedReader reader;
	/**
	 * Stays null until the first connect, so both sending methods drop messages until then; after
	 * a disconnect it still refers to the old socket's stream until the next connect.
	 */
	private BufferedWriter writer;
	private boolean running = true;

	public ConnectionThread() {
		Logger.getInstance().logInfo("Streamlabs Desktop", "Streamlabs communication thread has been created.");
	}

	@Override
	public final void run() {
		// Each pass makes one connection attempt, reads until the stream ends or something throws,
		// then sleeps before the next attempt.
		while(running) {
			try {
				socket = new Socket("127.0.0.1", 28194);

				this.outputStream = this.socket.getOutputStream();
		        this.inputStream = this.socket.getInputStream();

		        // No charset is given, so the platform default applies in both directions.
		        reader = new BufferedReader(new InputStreamReader(inputStream));
		        writer = new BufferedWriter(new OutputStreamWriter(outputStream));

		        Logger.getInstance().logInfo("Streamlabs Desktop", "Streamlabs communication thread is connected.");

				// Posted only after the writer exists, so handlers such as SceneManager's can send
				// at once.
				EventBus2.getInstance().post(new ConnectedEvent());

				boolean stop = false;
		        // Counts null reads and is never reset; stop is set on the fourth null, because
		        // the first three take count from 0 to 3 and the fourth finds it at 3.
		        int count = 0;

		        while(!stop) {
		        	String message;

		            // A null read means the peer closed the stream; an IOException here, or any
		            // exception thrown by handleMessage, leaves through the catch and ends this
		            // connection.
		            if((message = reader.readLine()) != null) {
						handleMessage(message);
		            }
		            else {
		                if(count == 3) {
		                	stop = true;
		                }

		                count ++;
		            }
		        }
			}
			catch(Exception ioExc2) {
				// Refused connections are expected while Streamlabs is closed and are not logged.
				// The German text covers a localized OS message.
				String text = String.valueOf(ioExc2.getMessage());
				if (!text.contains("Connection refused: connect") && !text.contains("Connection refused") && !text.contains("Verbindungsaufbau abgelehnt")) {
					Logger.getInstance().logError("Streamlabs Desktop", "Could not connect: " + text);
				}
			}
			
			// Runs after a clean end and after a failure alike, which paces the reconnects; an
			// interrupt is only printed and the loop goes on.
			try {
				sleep(4000L);
			}
			catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dispatches one parsed line on its type, compared without case; list replies are recognised
	 * by id instead, and anything not consumed by an early return is logged at the bottom.
	 */
	private static void handleMessage(String message) {
		StreamlabsMessage command = new StreamlabsMessage(message);

		if(command.getType().equalsIgnoreCase("SUBSCRIPTION")) {
			Logger.getInstance().logInfo("Streamlabs Desktop", "Subscribed to event: " + command.getEventName());
			
			return;
		}
		else if(command.getType().equalsIgnoreCase("TYPE_RESULT_STREAMING_SERVICE_STATE")) {
			String recordingStatus = command.getResultString("recordingStatus");
			String streamingStatus = command.getResultString("streamingStatus");
			
			StateManager.getInstance().setState(Channels.STREAMING_STATUS.id, streamingStatus, false);
			StateManager.getInstance().setState(Channels.RECORDING_STATUS.id, recordingStatus, false);
			
			return;
		}
		else if(command.getType().equalsIgnoreCase("RESULT")) {
			if(!command.isSuccessful()) {
				Logger.getInstance().logError("Streamlabs Desktop", "Command with id (" + command.getId() + ") failed.");
			}
			
			return;
		}
		else if(command.getType().equalsIgnoreCase("EVENT")) {
			// Cases ending in break, and event names with no case, fall through to the HELPER
			// check, then the id matching, and finally the log line.
			switch(command.getEventName()) {
				case "ScenesService.sceneSwitched":
					String sceneName = command.getEventDataString("name");
					// Must equal the id used in SceneManager.registerActions for the bound text
					// variable.
					VariableResolver.getInstance().setValue("STATE_ID_ON_NORNETIX_SCENE_CHANGED", sceneName);
					
					return;
				case "SceneCollectionsService.collectionSwitched":
					String sceneCollectionName = command.getEventDataString("name");
					VariableResolver.getInstance().setValue("STATE_ID_ON_NORNETIX_SCENE_COLLECTION_CHANGED", sceneCollectionName);
					
					// A new collection brings a different scene set, so every list is requested
					// again.
					SceneManager.getInstance().refreshAll();
					
					return;
				case "SceneCollectionsService.collectionUpdated":
					SceneManager.getInstance().refreshCollections();
					
					break;
				case "SceneCollectionsService.collectionAdded":
					SceneManager.getInstance().refreshCollections();
					
					break;
				case "SceneCollectionsService.collectionRemoved":
					SceneManager.getInstance().refreshCollections();
					
					break;
				case "ScenesService.sceneAdded":
					SceneManager.getInstance().refreshScenes();
					
					break;
				case "ScenesService.sceneRemoved":
					SceneManager.getInstance().refreshScenes();
					
					break;
				case "ScenesService.itemAdded":
					SceneManager.getInstance().refreshScenes();
					
					break;
				case "ScenesService.itemRemoved":
					SceneManager.getInstance().refreshScenes();
					
					break;
				case "ScenesService.itemUpdated":
					String id = command.getEventDataString("id");
					boolean visible = command.getEventDataBoolean("visible");
					String visibilityString = (visible ? "Shown" : "Hidden");
					
					// Updates the cached item too, so later lookups see the new visibility.
					SceneManager.getInstance().setSceneItemVisible(id, visible);
					// One state per item, keyed as the channel id followed by the item id, in the
					// same form SceneManager.setScenes writes.
					StateManager.getInstance().setState(Channels.SCENE_ITEM_VISIBILITY.id + "" + id, visibilityString, false);
					
					return;
				case "StreamingService.streamingStatusChange":
					String streamingStatus = command.getEventDataString(null);
					StateManager.getInstance().setState(Channels.STREAMING_STATUS.id, streamingStatus, false);
					
					return;
				case "StreamingService.recordingStatusChange":
					String recordingStatus = command.getEventDataString(null);
					StateManager.getInstance().setState(Channels.RECORDING_STATUS.id, recordingStatus, false);
					
					return;
			}
		}
		
		if(command.getType().equalsIgnoreCase("HELPER")) {
			String sceneName = command.getResultString("name");
			VariableResolver.getInstance().setValue("STATE_ID_ON_NORNETIX_SCENE_CHANGED", sceneName);
			
			return;
		}
		else {
			// These are the ids the refresh methods put on their requests; each reply list
			// replaces the matching cached list as a whole.
			if(command.getId() == SceneManager.COLLECTIONS_REQUEST_ID) {
				JSONArray resources = command.getJSONArray("result");
				ArrayList<SceneCollectionRef> refs = new ArrayList<>();

				for (int i = 0; i < resources.length(); i ++) {
					JSONObject resourceObject = resources.getJSONObject(i);
					SceneCollectionRef ref = SceneCollectionRef.fromJsonObject(resourceObject);

					refs.add(ref);
				}

				SceneManager.getInstance().setSceneCollections(refs);

				Logger.getInstance().logInfo("Streamlabs Desktop", "Succesfully retrieved Streamlabs Desktop Scene Collections");

				return;
			}
			else if(command.getId() == SceneManager.SCENES_REQUEST_ID) {
				JSONArray resources = command.getJSONArray("result");
				ArrayList<SceneRef> refs = new ArrayList<>();

				for (int i = 0; i < resources.length(); i ++) {
					JSONObject resourceObject = resources.getJSONObject(i);
					SceneRef ref = SceneRef.fromJsonObject(resourceObject);

					refs.add(ref);
				}

				SceneManager.getInstance().setScenes(refs);

				Logger.getInstance().logInfo("Streamlabs Desktop", "Succesfully retrieved Streamlabs Desktop Scenes");

				SceneManager manager = SceneManager.getInstance();
				
				// Runs only on the first scenes reply while the flag is false; SceneManager seeds
				// scenesLoaded from Pref when it is created.
				if(!manager.scenesLoaded.get()) {
					manager.scenesLoaded.set(true);
					Pref.getInstance().markStreamlabsScenesLoaded();
				}
				
				return;
			}
			else if(command.getId() == SceneManager.SOURCES_REQUEST_ID) {
				JSONArray resources = command.getJSONArray("result");
				ArrayList<SourceRef> refs = new ArrayList<>();

				for (int i = 0; i < resources.length(); i ++) {
					JSONObject resourceObject = resources.getJSONObject(i);
					SourceRef ref = SourceRef.fromJsonObject(resourceObject);

					refs.add(ref);
				}

				SceneManager.getInstance().setSources(refs);

				Logger.getInstance().logInfo("Streamlabs Desktop", "Succesfully retrieved Streamlabs Desktop Audio sources");

				return;
			}
		}

		Logger.getInstance().logInfo("Streamlabs Desktop", "Incoming communication: " + command.toString());
	}

	/**
	 * Writes the message text as given, adding no line ending, and flushes so it leaves at once;
	 * write errors are printed and the message is lost.
	 */
	@Subscribe
	public final void onNewStreamlabsObsCommand(CommandEvent command) {
		try {
			if(this.writer == null) {
				return;
			}
			
			this.writer.write(command.message);
            this.writer.flush();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Path for every SceneManager request; while writer is null the command is dropped, not
	 * queued.
	 */
	public final void send(StreamlabsCommand command) {
		try {
			if(this.writer == null) {
				return;
			}
			
			this.writer.write(command.toString());
            this.writer.flush();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
}
