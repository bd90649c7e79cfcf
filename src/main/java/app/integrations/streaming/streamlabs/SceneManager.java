/*
 * Single shared owner of the connection thread and of cached lists of scene collections, scenes
 * and audio sources, plus their display names; ConnectionThread fills these lists from replies.
 * Outgoing calls build StreamlabsCommand requests and hand them to the connection, which drops
 * them while it is not connected. On each ConnectedEvent it subscribes to change events and
 * requests every list again, and those events then trigger partial refreshes. Status constants and
 * registerActions expose the current scene, collection, streaming and recording status to the
 * action system.
 */
package app.integrations.streaming.streamlabs;

import app.integrations.streaming.streamlabs.events.ConnectedEvent;
import app.core.actions.ActionCategory;
import app.core.actions.ActionManager;
import app.core.actions.DynamicTextBuilder;
import app.core.actions.StateTextFormatter;
import app.core.state.Channels;
import app.core.state.StateManager;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.frames.Messages;

import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class SceneManager {
	private ConnectionThread connection;
	/**
	 * The getters hand out these lists themselves, not copies; each setter clears and refills them
	 * in place, so a held reference sees updates and edits by a caller change the cache.
	 */
	private ArrayList<SceneCollectionRef> sceneCollections = new ArrayList<>();
	private ArrayList<String> sceneCollectionNames = new ArrayList<>();
	private ArrayList<SceneRef> scenes = new ArrayList<>();
	private ArrayList<String> sceneNames = new ArrayList<>();
	private ArrayList<SourceRef> sources = new ArrayList<>();

	/**
	 * Starts from the stored preference; ConnectionThread sets it, and marks the preference, when
	 * the first scenes reply arrives.
	 */
	public AtomicBoolean scenesLoaded = new AtomicBoolean(Pref.getInstance().isStreamlabsScenesLoaded());

	/**
	 * Ids put on list requests; ConnectionThread matches reply ids against these same fields to
	 * choose setScenes, setSources or setSceneCollections, so the three must stay distinct.
	 */
	public static int SCENES_REQUEST_ID = 2;
	public static int SOURCES_REQUEST_ID = 5;
	public static int COLLECTIONS_REQUEST_ID = 7;
	
	/**
	 * Streaming status values as held in state; isStreamingActive compares against them without
	 * case, and registerActions offers them as selectable values.
	 */
	public static String STREAM_OFFLINE = "offline";
	public static String STREAM_LIVE = "live";
	public static String STREAM_STARTING = "starting";
	public static String STREAM_ENDING = "ending";
	public static String STREAM_RECONNECTING = "reconnecting";
	
	/**
	 * Recording status values, used the same way by isRecordingActive and registerActions.
	 */
	public static String RECORDING_OFFLINE = "offline";
	public static String RECORDING_RECORDING = "recording";
	public static String RECORDING_STARTING = "starting";
	public static String RECORDING_STOPPING = "stopping";
	
	private static SceneManager instance;
	/**
	 * Creates the instance lazily, once; that first call also registers it on the event bus and
	 * starts the connection thread.
	 */
	public static SceneManager getInstance() {
		if(instance == null) {
			synchronized (SceneManager.class) {
				if(instance == null) {
					instance = new SceneManager();
				}
			}
		}

		return instance;
	}

	private SceneManager() {
		// Registered before the thread starts, so the ConnectedEvent from its first connection
		// already has a handler.
		EventBus2.getInstance().register(this);

		connection = new ConnectionThread();
		connection.start();
	}
	
	/*
	 * Refresh all obs properties.
	 */
	public final void refreshAll() {
		// Only the three requests that carry ids can have their replies matched to setScenes,
		// setSources and setSceneCollections.
		connection.send(new StreamlabsCommand(SCENES_REQUEST_ID, "getScenes", "ScenesService"));
		connection.send(new StreamlabsCommand("getModel", "StreamingService", new String[0]));
		connection.send(new StreamlabsCommand("activeScene", "ScenesService", new String[0]));
		connection.send(new StreamlabsCommand(SOURCES_REQUEST_ID, "getSources", "AudioService"));
		connection.send(new StreamlabsCommand(COLLECTIONS_REQUEST_ID, "collections", "SceneCollectionsService"));
	}
	
	/*
	 * Receive a new scene collections list.
	 */
	public final void refreshCollections() {
		connection.send(new StreamlabsCommand(COLLECTIONS_REQUEST_ID, "collections", "SceneCollectionsService"));
	}
	
	/*
	 * Refresh all stream scenes.
	 */
	public final void refreshScenes() {
		connection.send(new StreamlabsCommand(SCENES_REQUEST_ID, "getScenes", "ScenesService"));
	}
	
	/*
	 * Get all scene collection refs.
	 */
	public final ArrayList<SceneCollectionRef> getSceneCollections() {
		return sceneCollections;
	}
	
	/*
	 * Set ALL stream scene collections refs.
	 */
	public final void setSceneCollections(ArrayList<SceneCollectionRef> list) {
		// list must not be this manager's own list: clear would empty it before addAll and leave
		// the cache empty. Names are rebuilt in the same order, one per ref.
		sceneCollections.clear();
		sceneCollections.addAll(list);

		sceneCollectionNames.clear();
		
		for(SceneCollectionRef ref : sceneCollections) {
			sceneCollectionNames.add(ref.getName());
		}
	}
	
	/*
	 * Get all scene collection names.
	 */
	public final ArrayList<String> getSceneCollectionNames() {
		return sceneCollectionNames;
	}
	
	/*
	 * Get all scene refs.
	 */
	public final ArrayList<SceneRef> getScenes() {
		return scenes;
	}
	
	/*
	 * Get all scene names.
	 */
	public final ArrayList<String> getSceneNames() {
		return sceneNames;
	}
	
	/*
	 * Find scene by name.
	 */
	public final SceneRef findSceneByName(String name) {
		// Returns the first scene whose name matches without case, or null when none matches.
		for(SceneRef ref : scenes) {
			if(ref.getName().equalsIgnoreCase(name)) {
				return ref;
			}
		}
		
		return null;
	}
	
	/*
	 * Get all audio source refs.
	 */
	public final ArrayList<SourceRef> getSources() {
		return sources;
	}
	
	/*
	 * Find a scene item by its ID AND its name.
	 */
	public final SceneItem findSceneItemByIdAndName(String id, String name) {
		// Scans the scenes in order and returns the first item whose id and name both match
		// without case, or null.
		for(SceneRef item : scenes) {
			for(SceneItem sceneItem : item.getSceneItems()) {
				if(!sceneItem.getId().equalsIgnoreCase(id) || !sceneItem.getName().equalsIgnoreCase(name)) {
					continue;
				}
				
				return sceneItem;
			}
		}
		
		return null;
	}
	
	/*
	 * Find a scene item by id.
	 */
	public final SceneItem findSceneItemById(String id) {
		// Unlike setSceneItemVisible, this matches only id and not sceneItemId.
		for(SceneRef item : scenes) {
			for(SceneItem sceneItem : item.getSceneItems()) {
				if(!sceneItem.getId().equalsIgnoreCase(id)) {
					continue;
				}
				
				return sceneItem;
			}
		}
		
		return null;
	}
	
	/*
	 * Is streaming active?
	 */
	public static boolean isStreamingActive() {
		// Live, starting and reconnecting count as active; for example, ending or offline give
		// false. The cast expects the state to hold a String.
		String streamingState = (String) StateManager.getInstance().getState(Channels.STREAMING_STATUS.id).getValue();
		
		return streamingState.equalsIgnoreCase(STREAM_LIVE) || streamingState.equalsIgnoreCase(STREAM_STARTING) || streamingState.equalsIgnoreCase(STREAM_RECONNECTING) ? true : false;
	}
	
	/*
	 * Is recording active?
	 */
	public static boolean isRecordingActive() {
		// Recording and starting count as active; stopping and offline do not.
		String recordingState = (String) StateManager.getInstance().getState(Channels.RECORDING_STATUS.id).getValue();
		return recordingState.equalsIgnoreCase(RECORDING_RECORDING) || recordingState.equalsIgnoreCase(RECORDING_STARTING) ? true : false;
	}
	
	/*
	 * Save all scene refs.
	 */
	public final void setScenes(ArrayList<SceneRef> list) {
		scenes.clear();
		scenes.addAll(list);

		sceneNames.clear();
		
		// Walks the new list and publishes a Shown or Hidden state for each item, so every loaded
		// item has a state even before any item-update event.
		for(SceneRef current : list) {
			sceneNames.add(current.getName());
			
			for(SceneItem item : current.getSceneItems()) {
				String visibilityString = (item.isVisible() ? "Shown" : "Hidden");
				
				StateManager.getInstance().setState(Channels.SCENE_ITEM_VISIBILITY.id + "" + item.getId(), visibilityString, false);
			}
		}
	}
	
	/*
	 * Set all source refs.
	 */
	public final void setSources(ArrayList<SourceRef> list) {
		sources.clear();
		sources.addAll(list);
	}
	
	/*
	 * Set scene item visibility.
	 */
	public final void setSceneItemVisible(String id, boolean visible) {
		for(SceneRef scene : scenes) {
			for(SceneItem item : scene.getSceneItems()) {
				// Matches either id form and updates every match, not just the first; id is
				// dereferenced, so it must not be null.
				if(!id.equalsIgnoreCase(item.getId()) && !id.equalsIgnoreCase(item.getSceneItemId())) {
					continue;
				}
				
				item.setVisible(visible);
			}
		}
	}
	
	/*
	 * Make scene the active scene
	 */
	public final void makeSceneActive(SceneRef scene) {
		// A scene saved by name only (the plain-string form) takes its id from the loaded scenes.
		if(scene != null && scene.getId() == null) {
			scene = findSceneByName(scene.getName());
		}
		if(scene == null) {
			return;
		}
		// A null scene, or a name with no loaded match, sends nothing.
		connection.send(new StreamlabsCommand("makeSceneActive", "ScenesService", new String[] {scene.getId()}));
	}
	
	/*
	 * Toggle streaming
	 */
	public final void toggleStreaming() {
		connection.send(new StreamlabsCommand("toggleStreaming", "StreamingService"));
	}
	
	/*
	 * Toggle recording
	 */
	public final void toggleRecording() {
		connection.send(new StreamlabsCommand("toggleRecording", "StreamingService"));
	}
	
	/*
	 * Start replay buffer
	 */
	public final void startReplayBuffer() {
		connection.send(new StreamlabsCommand("startReplayBuffer", "StreamingService"));
	}
	
	/*
	 * Stop replay buffer
	 */
	public final void stopReplayBuffer() {
		connection.send(new StreamlabsCommand("stopReplayBuffer", "StreamingService"));
	}
	
	/*
	 * Save replay
	 */
	public final void saveReplay() {
		connection.send(new StreamlabsCommand("saveReplay", "StreamingService"));
	}
	
	/*
	 * Enable studio mode
	 */
	public final void enableStudioMode() {
		connection.send(new StreamlabsCommand("enableStudioMode", "TransitionsService"));
	}
	
	/*
	 * Disable studio mode
	 */
	public final void disableStudioMode() {
		connection.send(new StreamlabsCommand("disableStudioMode", "TransitionsService"));
	}
	
	/*
	 * Execute transition.
	 */
	public final void executeStudioModeTransition() {
		connection.send(new StreamlabsCommand("executeStudioModeTransition", "TransitionsService"));
	}
	
	/*
	 * Set muted.
	 */
	public final void setMuted(String source, boolean muted) {
		// The source resource id goes in the slot where other calls pass a service name, so the
		// command targets that source; the flag is sent as its single argument.
		connection.send(new StreamlabsCommand("setMuted", source, new Boolean[] {muted}));
	}
	
	/*
	 * Set visibility.
	 */
	public final void setVisibility(String source, boolean visible) {
		connection.send(new StreamlabsCommand("setVisibility", source, new Boolean[] {visible}));
	}
	
	/*
	 * Load specific scene collection.
	 */
	public final void loadSceneCollection(SceneCollectionRef ref) {
		// A null ref is ignored; the collection is identified by its id alone.
		if(ref == null) {
			return;
		}
		connection.send(new StreamlabsCommand("load", "SceneCollectionsService", new String[] {ref.getId()}));
	}

	/**
	 * Runs on every connection: it subscribes, by event name, to the change events that
	 * ConnectionThread.handleMessage handles, then requests all lists so the cache matches the
	 * app's current state.
	 */
	@Subscribe
	public void onStreamlabsConnectionEstablishedMsg(ConnectedEvent connectionEstablishedMsg) {
		this.connection.send(new StreamlabsCommand("sceneSwitched", "ScenesService", new String[0]));
		this.connection.send(new StreamlabsCommand("sceneAdded", "ScenesService", new String[0]));
		this.connection.send(new StreamlabsCommand("sceneRemoved", "ScenesService", new String[0]));
		this.connection.send(new StreamlabsCommand("itemAdded", "ScenesService", new String[0]));
		this.connection.send(new StreamlabsCommand("itemRemoved", "ScenesService", new String[0]));
		this.connection.send(new StreamlabsCommand("itemUpdated", "ScenesService", new String[0]));
		this.connection.send(new StreamlabsCommand("streamingStatusChange", "StreamingService", new String[0]));
		this.connection.send(new StreamlabsCommand("itemUpdated", "ScenesService", new String[0]));
		this.connection.send(new StreamlabsCommand("recordingStatusChange", "StreamingService", new String[0]));
		this.connection.send(new StreamlabsCommand("collectionSwitched", "SceneCollectionsService", new String[0]));
		this.connection.send(new StreamlabsCommand("collectionUpdated", "SceneCollectionsService", new String[0]));
		this.connection.send(new StreamlabsCommand("collectionAdded", "SceneCollectionsService", new String[0]));
		this.connection.send(new StreamlabsCommand("collectionRemoved", "SceneCollectionsService", new String[0]));
		this.refreshAll();
	}

	/**
	 * Reads the stored preference directly rather than the scenesLoaded field.
	 */
	public static boolean isScenesLoadedSaved() {
		return Pref.getInstance().isStreamlabsScenesLoaded();
	}

	/*
	 * Register the Streamlabs states in the action system.
	 */
	public static void registerActions() {
		// The two text entries bind variables to the ids ConnectionThread sets through
		// VariableResolver, so these id strings must stay identical on both sides. The two status
		// entries use the channel ids that handleMessage writes and offer the status constants for
		// comparison.
		ActionCategory category = new ActionCategory(Messages.getString("ActionCat.nornetix"));
		category.add(new DynamicTextBuilder().setId("STATE_ID_ON_NORNETIX_SCENE_COLLECTION_CHANGED").setName(Messages.getString("NornetixStates.if_statement_option_scene_collection_changed")).setVariable("$obs_cur_scene_collection").addVariableBinding(new StateTextFormatter("$obs_cur_scene_collection", "STATE_ID_ON_NORNETIX_SCENE_COLLECTION_CHANGED")).build());
		category.add(new DynamicTextBuilder().setId("STATE_ID_ON_NORNETIX_SCENE_CHANGED").setName(Messages.getString("NornetixStates.if_statement_option_scene_changed")).setVariable("$obs_current_scene").addVariableBinding(new StateTextFormatter("$obs_current_scene", "STATE_ID_ON_NORNETIX_SCENE_CHANGED")).build());

		category.add(new DynamicTextBuilder().setType(2)
			.setId(Channels.STREAMING_STATUS.id)
			.setName(Channels.STREAMING_STATUS.label)
			.setValueType(String.class)
			.setValues(Arrays.asList(new Object[]{
				STREAM_STARTING,
				STREAM_LIVE,
				STREAM_ENDING,
				STREAM_OFFLINE,
				STREAM_RECONNECTING
			})).setSelectable().setComparable().build());
		category.add(new DynamicTextBuilder().setType(2).setId(Channels.RECORDING_STATUS.id).setName(Channels.RECORDING_STATUS.label).setValueType(String.class).setValues(Arrays.asList(new Object[]{RECORDING_STARTING, RECORDING_RECORDING, RECORDING_STOPPING, RECORDING_OFFLINE})).setSelectable().setComparable().build());
		ActionManager.getInstance().registerCategory(category);
	}
}
