/*
 * Handles protocol v5 traffic for an ObsConnection2. onConnected posts a connected message and
 * initializes the owner. onResponse dispatches each reply by request type, or by opcode 9 for
 * batches, into resolver variables, state channels, model updates, listener callbacks and
 * follow-up batch requests. After every reply it clears owner.sending and calls flushQueue.
 * onEvent translates pushed events into owner.listener calls. The owner's initializing flag ties
 * these together: status replies report output state only while it is set, and a
 * GetStudioModeEnabled reply or an ExitStarted event clears it.
 */
package app.obs;

import app.integrations.obs.protocol.ObsMessageV5;
import app.integrations.obs.protocol.ObsPacket;
import app.plugins.obs.ObsKeys;
import app.plugins.obs.client.ObsConnectionListener;
import app.plugins.obs.v5.ObsSceneV5;
import app.plugins.obs.messages.ObsConnectedMsg;
import app.plugins.obs.messages.ObsCustomRequestTrigger;
import app.plugins.obs.messages.ObsDoneMsg;
import app.plugins.obs.v5.ObsInputV5;
import app.core.log.Logger;
import app.core.model3.ObsResponse;
import app.core.model3.StringStore;
import app.core.state.Channels;
import app.core.state.StateManager;
import app.events2.EventBus2;
import app.events2.VariableResolver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * ObsRequestHandler which handles all types of ObsRequests, events and messages.
 *
 */
final class ObsRequestHandler implements ObsConnectionListener {
	
	/**
	 * Connection whose listener, flags, byte counter and timers this handler drives; it is fixed
	 * at construction.
	 */
	private ObsConnection2 owner;
	                                                       
	ObsRequestHandler(ObsConnection2 obsConnection2) {
		owner = obsConnection2;
	}
	
	/**
	 * Is called when the connection with the v5 plugin has been established.
	 */
	@Override
	public void onConnected() {
		Logger.getInstance().logInfo("OBS", "Connected with plugin v5.");
		// The connected message is posted before initialize, and listener.onConnected runs last.
		EventBus2.getInstance().post(new ObsConnectedMsg());
		
		owner.initialize();
		owner.listener.onConnected();
	}

	
	/**
	 * The onResponse method does whatever should be done with every response from OBS. 
	 * Afterwards the next queued request is sent.
	 * 
	 * @param msg the response packet
	 */
	@Override
	public void onResponse(ObsPacket msg) {
		// Branches are tested from top to bottom. A tpc_ request id and the stats and status types
		// are handled before the opcode 9 batch check and before the isOk check, so failures of
		// those are never logged as failed requests.
		String requestType = msg.getRequestType();
		
		// A request id starting with tpc_ marks a custom request of any type. RESULT is 1 or 0
		// from requestStatus.result. ERROR_CODE is 0 on success, otherwise requestStatus.code, or
		// 998 if the code is missing. A missing requestStatus gives RESULT 0 and ERROR_CODE 999.
		// Example: {result:false, code:600} stores "0" and "600".
		if (msg.getRequestId().startsWith("tpc_"))
		{
			StringStore store = new StringStore();
			store.setValue(ObsKeys.REQUEST_ID.key, msg.getId());
			
			JSONObject msgData = msg.getJSONObject("d");
			store.setValue(ObsKeys.REQUEST_TYPE.key, msgData != null ?  msgData.optString("requestType") : "");			
			JSONObject request =  msg.getJSONObject("d");			
			JSONObject requestStatus = request != null ?  request.optJSONObject("requestStatus") : null;

			if (requestStatus != null)
			{
				int result = requestStatus.optBoolean("result", false) ? 1 : 0; 
				store.setValue(ObsKeys.RESULT.key, ""+result);
				if (result == 1)
					store.setValue(ObsKeys.ERROR_CODE.key, "0");
				else
					store.setValue(ObsKeys.ERROR_CODE.key, requestStatus.optInt("code", 998)+"");
			}
			else
			{
				store.setValue(ObsKeys.RESULT.key, "0");
				store.setValue(ObsKeys.ERROR_CODE.key, "999");
			}
			
			// Missing response data is stored as the text {} so that the DATA key is always set
			// before the trigger is posted.
			JSONObject responseData = msg.getDataObject();
			if (responseData == null)
				store.setValue(ObsKeys.DATA.key, "{}");
			else
				store.setValue(ObsKeys.DATA.key, responseData.toString());
			
			ObsCustomRequestTrigger msgOut = new ObsCustomRequestTrigger(msg.getId());
			msgOut.setTarget(store);
			EventBus2.getInstance().post(msgOut);
		}
		else if (requestType.equalsIgnoreCase("GetVersion")) {
    		String obsVersion = msg.getNestedString("d", "responseData", "obsVersion");
    		String palakisVersion = msg.getNestedString("d", "responseData", "obsWebSocketVersion");
    		Logger.getInstance().logInfo("OBS", "Using OBS version: " + obsVersion);
    		Logger.getInstance().logInfo("OBS", "Using Palakis version: " + palakisVersion);
    	}
		else if (requestType.equalsIgnoreCase("GetStats")) {
    		// Each statistic is written only when it is present and not JSON null, as the double's
    		// string form, so a CPU usage of 3.5 becomes "3.5"; variables for absent values are
    		// not touched.
    		JSONObject data = msg.getDataObject();
    		if (data != null) {
	    		if (data.has("cpuUsage") && !data.isNull("cpuUsage")) {
		    		   double cpu = data.getDouble("cpuUsage");
		        	   VariableResolver.getInstance().setVariable("STATE_OBS_CPU", cpu+"");
	    		}
	        	
		        if (data.has("activeFps") && !data.isNull("activeFps")) {
		        	   double fps = data.getDouble("activeFps");
	        		   VariableResolver.getInstance().setVariable("STATE_OBS_FPS", fps+"");
		        }
		       
				if (data.has("memoryUsage") && !data.isNull("memoryUsage")) {
	        		   double mem = data.getDouble("memoryUsage");
	        		   VariableResolver.getInstance().setVariable("STATE_OBS_MEMORY_USAGE", mem+"");
				}
	        	
				if (data.has("availableDiskSpace") && !data.isNull("availableDiskSpace")) {
		        	   double disc = data.getDouble("availableDiskSpace");
	        		   VariableResolver.getInstance().setVariable("STATE_OBS_FREE_DISC", disc+"");
				}
    		}
    	}
        else if (requestType.equalsIgnoreCase("GetRecordStatus")) {
        	JSONObject data = msg.getDataObject();
       		if (data != null) {
	        	if (data.has("outputDuration") && !data.isNull("outputDuration")) {
	        		// The duration is multiplied by 0.001 and rounded, so 125400 becomes "125".
	        		double secs = data.getDouble("outputDuration");
	      		   	VariableResolver.getInstance().setVariable("STATE_OBS_TOTAL_RECORDING_TIME", Math.round(secs * 0.001)+"");
	       		}
	       		
	       		// Recording state is reported from this reply only while initializing; after that,
	       		// state changes come through RecordStateChanged events.
	       		if (owner.initializing.get()) {
		            boolean active = msg.isOutputActive();
		            owner.listener.onRecordingStateChanged(active ? "RecordingStarted" : "RecordingStopped");
	       		}
       		}
    	}
        else if (requestType.equalsIgnoreCase("GetStreamStatus")) {
        	JSONObject data = msg.getDataObject();
       		if (data != null) {
				if (data.has("outputBytes") && !data.isNull("outputBytes")) {
					// Example: lastActivity 1000000 and outputBytes 1250000 give 250000 × 0.5 ×
					// 0.001 × 8 = 1000.0. lastActivity is updated afterwards, so the next reply
					// measures from this count.
					long byts = data.getLong("outputBytes");
					// bytes sent since the previous status request, converted to kilobits
					double kbits = (byts - owner.lastActivity) * 0.5 * 0.001 * 8;
					    VariableResolver.getInstance().setVariable("STATE_OBS_KILOBITS_PER_SEC", kbits+"");
	        		owner.lastActivity = byts;
	
				}
		           		   
				if (data.has("outputDuration") && !data.isNull("outputDuration")) {
					double secs = data.getDouble("outputDuration");
		       		   VariableResolver.getInstance().setVariable("STATE_OBS_TOTAL_STREAM_TIME", Math.round(secs * 0.001)+"");
				}
				
				if (data.has("outputTotalFrames") && !data.isNull("outputTotalFrames") 
						&& data.has("outputSkippedFrames") && !data.isNull("outputSkippedFrames")) {
					long total = data.getLong("outputTotalFrames");
					long skipped = data.getLong("outputSkippedFrames");
		        		// Skipped frames as a percentage of total frames: 30 of 1200 gives 2.5.
		        		// With 0 total frames, the double division yields NaN, or Infinity if
		        		// frames were skipped, and that text is stored.
		        		double value = ((double)skipped / (double)total) * 100;
		        		VariableResolver.getInstance().setVariable("STATE_OBS_STRAIN", value+"");
		        }
	      		
	       		// The same initialization-only rule applies to the stream state.
	       		if (owner.initializing.get()) {
		            boolean active = msg.isOutputActive();
		            owner.listener.onCurrentSceneChanged(active ? "StreamStarted" : "StreamStopped");
	       		}
       		}
    	}
		else if (msg.getOpCode() == 9) {
			// Opcode 9 marks a batch reply. Each item carries its own requestType and requestId,
			// and the requestId is used directly as the scene or input name. Items with a blank
			// type are skipped.
			List<ObsResponse> list = msg.getResponseItems();
			for(ObsResponse d : list) {
				requestType = d.optString("requestType");
				if (requestType.isBlank()) {
					continue;
				}
			
				if (requestType.equalsIgnoreCase("GetSourceFilterList")) {
					
					String scene = d.optString("requestId");
					owner.listener.onSceneItemsFor(d.getFilterList(), scene);
			    	// ObsDoneMsg is posted once per filter-list item in the batch.
			    	EventBus2.getInstance().post(new ObsDoneMsg());
					continue;
				}
				
				if (requestType.equalsIgnoreCase("GetSceneItemList")) {
					String scene = d.optString("requestId");
	   				owner.listener.onSceneItemsUpdated(scene, d.getSceneItems(scene));
	   				continue;
				}
				
				if (requestType.equalsIgnoreCase("GetInputMute")) {
					String id = d.optString("requestId");
		    		
					String name = "inputMuted";
					boolean  value = false;
					// A missing responseData or a missing inputMuted field leaves the value false.
					if (d.has("responseData") && d.getJSONObject("responseData").has(name)) {
						value = d.getJSONObject("responseData").optBoolean(name, false);
					}
					
					owner.listener.onSourceMuteChanged(id, value);
		    	
		    		continue;
				}

				if (requestType.equalsIgnoreCase("GetInputVolume")) {
					String id = d.optString("requestId");
		    		
					String name = "inputVolumeDb";
					// A missing responseData or a missing inputVolumeDb field leaves the value
					// 0.0.
					double  value = 0.0;
					if (d.has("responseData") && d.getJSONObject("responseData").has(name)) {
						value = d.getJSONObject("responseData").optDouble(name, 0.0);
					}
		    		owner.listener.onSourceVolumeChanged(id, value);
		    		
		    		continue;
				}
				
				// Input settings replies are consumed without action.
				if (requestType.equalsIgnoreCase("GetInputSettings")) {
		    		continue;
				}

				// Initial item visibility: the listener batches one GetSceneItemEnabled per item
				// with the request id reqVisibility-<itemId>-<sceneName>.
				if (requestType.equalsIgnoreCase("GetSceneItemEnabled")) {
					// Only the first '-' splits the id from the scene, so
					// reqVisibility-12-Main-Cam gives id 12 and scene Main-Cam. A non-numeric id
					// stays 0, and an item with no '-' or no responseData is dropped.
					String query = d.optString("requestId").replace("reqVisibility-", "");
					int index = query.indexOf("-");
					JSONObject responseData = d.optJSONObject("responseData");
					if (index != -1 && responseData != null) {
						int id = 0;
						try { id = Integer.parseInt(query.substring(0, index)); } catch(Exception ex) {}
						owner.listener.onSceneItemVisibility(query.substring(index + 1), id, responseData.optBoolean("sceneItemEnabled", false));
					}
					continue;
				}
			}
		}
		else if (msg.isOk() == false)
		{
			// Reached only by request types that no earlier branch claimed; the failure is logged
			// and flushQueue still runs at the end.
			Logger.getInstance().logError("OBS", "Request failed: " + msg.getErrorText() );
		}
		else if (requestType.equalsIgnoreCase("GetSourceScreenShot")) {
			// The request id serves as the source name, and the image data text, empty when
			// missing, is passed on as given.
			String name = msg.getRequestId();
			
    		JSONObject data = msg.getDataObject();
    		
    		String uri = "";
    		
    		if (data != null && data.has("imageData")) {
    			uri = data.optString("imageData", "");
    		}
    		owner.listener.onTransitionChanged(name, uri);
		}
		else if (requestType.equalsIgnoreCase("SetCurrentProgramScene")
				|| requestType.equalsIgnoreCase("SetCurrentSceneCollection")
				|| requestType.equalsIgnoreCase("SetSceneItemEnabled")
				|| requestType.equalsIgnoreCase("SetSourceFilterEnabled")
				|| requestType.equalsIgnoreCase("StartRecord")
				|| requestType.equalsIgnoreCase("ToggleRecord")
				|| requestType.equalsIgnoreCase("ResumeRecord")
				|| requestType.equalsIgnoreCase("PauseRecord")
				|| requestType.equalsIgnoreCase("StopRecord")
				|| requestType.equalsIgnoreCase("StartStream")
				|| requestType.equalsIgnoreCase("StopStream")
				|| requestType.equalsIgnoreCase("ToggleInputMute")
				|| requestType.equalsIgnoreCase("SetInputMute")
				|| requestType.equalsIgnoreCase("SetInputVolume")
				|| requestType.equalsIgnoreCase("SetStudioModeEnabled")
				|| requestType.equalsIgnoreCase("SetCurrentPreviewScene") 
				|| requestType.equalsIgnoreCase("TriggerStudioModeTransition")
				|| requestType.equalsIgnoreCase("SetCurrentSceneTransition")
				|| requestType.equalsIgnoreCase("TriggerMediaInputAction")
				|| requestType.equalsIgnoreCase("StartReplayBuffer") 
				|| requestType.equalsIgnoreCase("SaveSourceScreenshot")
				|| requestType.equalsIgnoreCase("SetInputSettings")
				|| requestType.equalsIgnoreCase("SetCurrentSceneTransitionDuration")
				) // No response
		{
		} 
		else if (requestType.equalsIgnoreCase("GetSpecialInputs")) {
			Logger.getInstance().logInfo("OBS", "Received special inputs.");
			ArrayList<String> inputs = new ArrayList<String>();
			
    		JSONObject data = msg.getDataObject();
    		if (data != null) {
				// Keys desktop1 to desktop9 and mic1 to mic9 are checked in interleaved order, so
				// the list reads desktop1, mic1, desktop2 and so on, keeping only present non-null
				// entries. No data gives an empty list.
				for (int i = 1; i < 10; i++) {
					if (data.has("desktop" + i) &&  !data.isNull("desktop" + i))
					{
						inputs.add(data.getString("desktop" + i));
					}
					
					if (data.has("mic" + i)&&  !data.isNull("mic" + i))
					{
						inputs.add(data.getString("mic" + i));
					}
				}
			}
			owner.listener.onSceneListReceived(inputs);
		}
		else if (requestType.equalsIgnoreCase("GetSceneList")) {
			Logger.getInstance().logInfo("OBS", "Received list of Scenes.");

			owner.listener.onScenesReceived(msg.getSceneList());

	    	JSONObject data = msg.getDataObject();
    		// The program and preview scene names are passed as null when the data or the key is
    		// missing.
    		owner.listener.onStatusChanged(data != null && data.has("currentProgramSceneName") ? data.optString("currentProgramSceneName", null) : null);
    		
	    	data = msg.getDataObject();
    		owner.listener.onProfileListReceived(data != null && data.has("currentPreviewSceneName") ? data.optString("currentPreviewSceneName", null) : null);
			
    		// Two batches are built from the model's scenes: one GetSceneItemList and one
    		// GetSourceFilterList per scene, each tagged with the scene name. Those request types
    		// are handled in the opcode 9 branch, which reads the request id as the scene name.
    		// The filter batch is submitted first.
    		ObsMessageV5 client_items = new ObsMessageV5();
    		ObsMessageV5 client_filters = new ObsMessageV5();
			
			// Request the items and the filters of every scene
			for(ObsScene item : ObsConnection.getModel().getScenes())
			{
				// Entries of any other scene type are skipped, since the casts below need an
				// ObsSceneV5.
				if (item instanceof ObsSceneV5 == false)
					continue;

				JSONObject options = new JSONObject();
				options.put("sceneName",((ObsSceneV5)item).getSceneName());
				ObsPacket pkg = new ObsPacket("GetSceneItemList", options, ((ObsSceneV5)item).getSceneName());
				
				client_items.add(pkg);
				
				// Also get the filters
				JSONObject soptions = new JSONObject();
				soptions.put("sourceName", ((ObsSceneV5)item).getSceneName());
				ObsPacket sp = new ObsPacket("GetSourceFilterList", soptions, ((ObsSceneV5)item).getSceneName());					
				client_filters.add(sp);
			}
			client_filters.finalize();
			ObsConnection.getModel().submitBatch(client_filters);
			
			
			client_items.finalize();
			ObsConnection.getModel().submitBatch(client_items);
		}
		else if (requestType.equalsIgnoreCase("GetSceneItemList"))
		{
			// Only the scene whose pending request id matches this reply is updated and its id
			// cleared. If the scene is valid, a GetSourceFilterList request is submitted, and its
			// id is stored on the scene so the next reply can be matched.
			for(ObsScene item : ObsConnection.getModel().getScenes())
			{
				if (item.getRequestId().equalsIgnoreCase(msg.getRequestId()) == false)
					continue;
				
				((ObsSceneV5)item).setSceneItems( msg.getSceneItemsFor( item.getSceneName()) );
				item.setRequestId(""); // Clear it again..

				// Only start filter requests for valid scene...
				if (((ObsSceneV5)item).isSceneValid())
				{
					JSONObject options = new JSONObject();
					options.put("sourceName", ((ObsSceneV5)item).getSceneName());
					ObsPacket p = new ObsPacket("GetSourceFilterList", options);
					((ObsSceneV5)item).setRequestId(p.getRequestId());
				
					ObsConnection.getModel().submit(p);
				}
				else
				{
					Logger.getInstance().logError("OBS", "Could not retrieve filters for this scene. The scene is not a valid scene.");
				}
			}			
		}
		else if (requestType.equalsIgnoreCase("GetGroupSceneItemList"))
		{
			// The items are tagged with the group name (request id grouplist-<group>), so their
			// visibility requests address the group.
			owner.listener.onSourceListUpdated (msg.getId(), msg.getSceneItemsFor(msg.getId().replace("grouplist-", "")));
		}
		else if (requestType.equalsIgnoreCase("GetSceneItemEnabled"))
		{
    		// Missing data counts as disabled.
    		JSONObject data = msg.getDataObject();
    		boolean enabled = data != null ? data.optBoolean("sceneItemEnabled", false) : false;
    		
			// sourceToggle ids ask for the current state in order to flip it. For
			// sourceToggle-7-Main with enabled true, SetSceneItemEnabled is sent with sceneName
			// Main, sceneItemId 7 and sceneItemEnabled false. The split uses the first '-', and a
			// non-numeric id becomes 0.
			if (msg.getRequestId().startsWith("sourceToggle-"))
			{
				String query = msg.getRequestId().replace("sourceToggle-", "");
				int index = query.indexOf("-");
				
				if (index != -1) 
				{
					int id = 0;
					try { id = Integer.parseInt(query.substring(0, index)); } catch(Exception ex) {}
					String scene = query.substring(index + 1); 
					
					JSONObject options = new JSONObject();
					options.put("sceneName", scene);
					options.put("sceneItemId", id);
					options.put("sceneItemEnabled", !enabled);
					
					ObsConnection.getModel().send(new ObsPacket("SetSceneItemEnabled", options));
				}
				else
				{
					Logger.getInstance().logError("OBS", "Could not toggle scene item as the result is corrupted: " + msg.toString());
				}
			} 
			else if (msg.getRequestId().startsWith("reqVisibility-"))
			{
				// Format: reqVisibility-id-scene_name				
				String query = msg.getRequestId().replace("reqVisibility-", "");
				// Parsed the same way as the batched visibility replies, and reported to the
				// listener rather than toggled.
				int index = query.indexOf("-");
				
				if (index != -1) 
				{
					int id = 0;
					try { id = Integer.parseInt(query.substring(0, index)); } catch(Exception ex) {}
					String sceneName = query.substring(index + 1); 
					owner.listener.onSceneItemVisibility(sceneName, id, msg.getDataObject().optBoolean("sceneItemEnabled", false));
				}
				else
				{
					Logger.getInstance().logError("OBS", "Could not get scene item visibility as the result is corrupted: " + msg.toString());
				}
			} 
			else 
			{
				Logger.getInstance().logError("OBS", "Trying to retrieve scene item states incorrectly: " + msg.toString());
			}
		}
		else if (requestType.equalsIgnoreCase("GetSourceFilterList"))
		{
			Logger.getInstance().logError("OBS", "GetSourceFilterList has not been implemented!");
		}
		else if (requestType.equalsIgnoreCase("GetInputVolume"))
		{
			// Volume replies are matched to model inputs by pending request id. The volume
			// defaults to 0.00 when absent, then the id is cleared and requestVolume is called on
			// the input.
			for( ObsAudioSource item : ObsConnection.getModel().getInputs())
			{
				if (item.getRequestId().equalsIgnoreCase(msg.getRequestId()) == false)
					continue; 

	    		JSONObject data = msg.getDataObject();
	    		((ObsAudioSource)item).setVolume(data != null && data.has("inputVolumeDb") ? data.optDouble("inputVolumeDb", 0.00) : 0.00);
	    		((ObsAudioSource)item).setRequestId("");
	    		((ObsAudioSource)item).requestVolume();
			}
		}
		else if (requestType.equalsIgnoreCase("GetInputMute"))
		{
			for( ObsAudioSource item : ObsConnection.getModel().getInputs())
			{
				if (item.getRequestId().equalsIgnoreCase(msg.getRequestId()) == false)
					continue; 

	    		JSONObject data = msg.getDataObject();
	    		if (data != null && data.has("inputMuted"))
	    		{
	    			data.optBoolean("inputMuted", false);
	    		}
	    		((ObsAudioSource)item).setRequestId("");
			}
		}
		else if (requestType.equalsIgnoreCase("GetInputList"))
		{
			Logger.getInstance().logInfo("OBS", "Received list of Sources.");
			// Inputs are reported first. Then prepareRequests is called on every model input, and
			// its volume, mute and filter requests go into one batch.
			owner.listener.onTransitionsReceived(msg.getInputList());

			ObsMessageV5 audio = new ObsMessageV5();
			
		    for( ObsAudioSource i : ObsConnection.getModel().getInputs()){
		    	i.prepareRequests();
		    	audio.add(((ObsInputV5)i).getVolumeRequest());
		    	audio.add(((ObsInputV5)i).getMuteRequest());
		    	audio.add(((ObsInputV5)i).getFilterRequest());
	    	}
		    
		    audio.finalize();
		    ObsConnection.getModel().submitBatch(audio);
		   
		}
		else if (requestType.equalsIgnoreCase("GetSceneCollectionList"))
		{
			Logger.getInstance().logInfo("OBS", "Received list of Scene Collections.");  
			owner.listener.onFiltersReceived(msg.getSceneCollections());
			
		}
		else if (requestType.equalsIgnoreCase("GetProfileList"))
		{
			Logger.getInstance().logInfo("OBS", "Received list of Profiles.");
			owner.listener.onInputsReceived(msg.getProfiles()); //GetProfileList
		}
		else if (requestType.equalsIgnoreCase("GetSceneTransitionList"))
		{
			Logger.getInstance().logInfo("OBS", "Received lost if Transitions");
			owner.listener.onAudioSourcesReceived(msg.getTransitions()); // GetSceneTransitionList
		}
		else if (requestType.equalsIgnoreCase("GetRecordStatus"))
		{
	        boolean active = msg.isOutputActive();
	        owner.listener.onRecordingStateChanged(active ?  "RecordingStarted" : "RecordingStopped"); // GetRecordStatus
		}
		else if (requestType.equalsIgnoreCase("GetStreamStatus"))
		{
	        boolean active = msg.isOutputActive();
	        owner.listener.onCurrentSceneChanged(active ?  "StreamStarted" : "StreamStopped");  // GetStreamStatus
		}
		else if (requestType.equalsIgnoreCase("GetRecordStatus"))
		{
	        boolean active = msg.isOutputActive();
	        owner.listener.onRecordingStateChanged(active ? "RecordingStarted" : "RecordingStopped");  // GetRecordStatus
		}
		else if (requestType.equalsIgnoreCase("GetStudioModeEnabled"))
		{
			Logger.getInstance().logError("OBS", "getstudiomodeenabled" + " - isInitializing = false");
			// Clearing initializing stops GetRecordStatus and GetStreamStatus replies from
			// reporting output state to the listener.
			owner.initializing.set(false);


    		JSONObject data = msg.getDataObject();
    		boolean state = (data != null && data.has("studioModeEnabled")) ? data.optBoolean("studioModeEnabled", false) : false;

			// The state is kept both on the model and in the STUDIO_MODE channel, as On or Off.
			ObsConnection.getModel().studioMode = state;
			StateManager.getInstance().setState(Channels.STUDIO_MODE.id, state ? "On" : "Off", false);
		}
		else if (requestType.equalsIgnoreCase("GetVirtualCamStatus"))
		{
    		JSONObject data = msg.getDataObject();
    		boolean state = data.optBoolean("outputActive", false);

			// The virtual camera state is published as On or Off in the VIRTUAL_CAM channel.
			StateManager.getInstance().setState(Channels.VIRTUAL_CAM.id, state ? "On" : "Off", false);
		}
		else if (requestType.equalsIgnoreCase("SetCurrentProfile"))
		{
		}
		else
		{
			Logger.getInstance().logError("OBS", "Unhandled Message: " + msg.toString());
		}
		// Runs after every response that returns normally, whether handled, failed or unknown, so
		// sending is cleared and flushQueue is called once per response.
		owner.sending.set(false);
		owner.flushQueue();
	}
	
	/**
	 * Is notified when the websocket fails to send a request to OBS.
	 * 
	 * 
	 * @param failure the failure message
	 */
	@Override
	public void onSendFailed(String failure) {
		// Only printed; sending and the queue are left unchanged.
		System.err.println("(Send failed) " + failure);
	}


	/**
	 * Pushed events are matched by name in order and forwarded to owner.listener. Events listed
	 * with empty bodies are consumed silently, and anything else is logged as unhandled.
	 */
	@Override
	public void onEvent(ObsPacket packet) {
		if (packet.isEvent("CurrentSceneChanged"))
		{
			owner.listener.onStatusChanged(packet.getSceneName());
		}
		else if (packet.isEvent("CurrentProfileChanged"))
		{					
			owner.listener.onSceneSelected(packet.getProfileName());
		}
		else if (packet.isEvent("CurrentProfileChanging"))
		{
			// ignore this 
		}
		else if (packet.isEvent("CurrentSceneCollectionChanged"))
		{
			// A scene collection change reloads everything through initialize.
			owner.initialize();
		}
		else if (packet.isEvent("CurrentProgramSceneChanged"))
		{
			owner.listener.onStatusChanged(packet.getSceneName());
		}
		else if (packet.isEvent("SceneItemEnableStateChanged"))
		{
			String sceneName = packet.getStringValue("sceneName");
			int id = packet.getIntValue("sceneItemId");
			boolean enabled = packet.getBoolValue("sceneItemEnabled");
			owner.listener.onSceneItemVisibility(sceneName, id, enabled);
		}
		else if (packet.isEvent("SourceFilterEnableStateChanged"))
		{
			String sourceName = packet.getStringValue("sourceName");
			String filterName = packet.getStringValue("filterName");
				
			boolean enabled = packet.getBoolValue("filterEnabled");
			owner.listener.onSourceSettingChanged(sourceName, filterName, enabled);
		}
		else if (packet.isEvent("RecordStateChanged"))
		{
			// outputState is mapped to the same update names that the v4 parser passes to
			// onRecordingStateChanged. STARTED starts the record timer and STOPPED cancels it;
			// unknown states are ignored.
			switch(packet.getStringValue("outputState"))
			{
			case "OBS_WEBSOCKET_OUTPUT_STARTED":
				owner.listener.onRecordingStateChanged("RecordingStarted");
				owner.startRecordTimer();
				break;
				
			case "OBS_WEBSOCKET_OUTPUT_STARTING":
				owner.listener.onRecordingStateChanged("RecordingStarting");
				break;
				
			case "OBS_WEBSOCKET_OUTPUT_STOPPING":
				owner.listener.onRecordingStateChanged("RecordingStopping");
				break;
				
			case "OBS_WEBSOCKET_OUTPUT_STOPPED":
				owner.listener.onRecordingStateChanged("RecordingStopped");
				owner.cancelRecordTimer();
				break; 
				
			case "OBS_WEBSOCKET_OUTPUT_PAUSED":
				owner.listener.onRecordingStateChanged("RecordingPaused");
				break;
				
			case "OBS_WEBSOCKET_OUTPUT_RESUMED":
				owner.listener.onRecordingStateChanged("RecordingResumed");
				break;
			}
		}
		else if (packet.isEvent("StreamStateChanged"))
		{
			// The same mapping for streaming, which starts and cancels the stream timer.
			switch(packet.getStringValue("outputState"))
			{
			case "OBS_WEBSOCKET_OUTPUT_STARTED":
				owner.listener.onCurrentSceneChanged("StreamStarted");
				owner.startStreamTimer();
				break;
				
			case "OBS_WEBSOCKET_OUTPUT_STARTING":
				owner.listener.onCurrentSceneChanged("StreamStarting");
				break;
				
			case "OBS_WEBSOCKET_OUTPUT_STOPPING":
				owner.listener.onCurrentSceneChanged("StreamStopping");
				break;
				
			case "OBS_WEBSOCKET_OUTPUT_STOPPED":
				owner.listener.onCurrentSceneChanged("StreamStopped");	
				owner.cancelStreamTimer();
				break; 
			}
		}
		else if (packet.isEvent("VirtualcamStateChanged"))
		{
			// Only STARTED and STOPPED change the reported state; all other output states are
			// ignored.
			switch(packet.getStringValue("outputState"))
			{
			case "OBS_WEBSOCKET_OUTPUT_STARTED":
				owner.listener.onStudioModeChanged(true);
				break;
				
			case "OBS_WEBSOCKET_OUTPUT_STOPPED":
				owner.listener.onStudioModeChanged(false);	
				break; 
			  
			}
		}
		else if (packet.isEvent("InputMuteStateChanged"))
		{
			String id = packet.getStringValue("inputName");
			boolean state = packet.getBoolValue("inputMuted");
    		owner.listener.onSourceMuteChanged(id, state);
    			
		}
		else if (packet.isEvent("InputVolumeChanged"))
		{
			String id = packet.getStringValue("inputName");
			double state = packet.getDoubleValue("inputVolumeDb");
    		owner.listener.onSourceVolumeChanged(id, state);
		}
		else if (packet.isEvent("StudioModeStateChanged"))
		{
        	boolean studioMode = packet.getBoolValue("studioModeEnabled");
        	owner.listener.onRecordingChanged(studioMode);
		}
		else if (packet.isEvent("CurrentPreviewSceneChanged"))
		{							
			String sceneName = packet.getStringValue("sceneName");
	  		owner.listener.onProfileListReceived(sceneName); // CurrentPreviewSceneChanged
		}
		else if (packet.isEvent("CurrentSceneTransitionChanged"))
		{							
			String transitionName = packet.getStringValue("transitionName");
			owner.listener.onSceneSwitched(transitionName);
		}
		else if (packet.isEvent("MediaInputPlaybackStarted"))
		{							

		}
		else if (packet.isEvent("MediaInputPlaybackEnded"))
		{							

		}
		else if (packet.isEvent("MediaInputActionTriggered"))
		{							

		}
		else if (packet.isEvent("ReplayBufferStateChanged"))
		{
			// Replay buffer states are mapped to the Replay update names that the v4 parser also
			// forwards to onStreamingChanged.
			switch(packet.getStringValue("outputState"))
			{
			case "OBS_WEBSOCKET_OUTPUT_STARTED":
				owner.listener.onStreamingChanged("ReplayStarted");
				break;
				
			case "OBS_WEBSOCKET_OUTPUT_STARTING":
				owner.listener.onStreamingChanged("ReplayStarting");
				break;
				
			case "OBS_WEBSOCKET_OUTPUT_STOPPING":
				owner.listener.onStreamingChanged("ReplayStopping");
				break;
				
			case "OBS_WEBSOCKET_OUTPUT_STOPPED":
				owner.listener.onStreamingChanged("ReplayStopped");	
				break; 
			}
		}
		else if (packet.isEvent("ReplayBufferSaved"))
		{							
		}
		else if (packet.isEvent(""))
		{							
		}
		else if (packet.isEvent("SceneTransitionStarted"))
		{							
		}
		else if (packet.isEvent("SceneTransitionEnded"))
		{							
		}
		else if (packet.isEvent("SceneTransitionVideoEnded"))
		{							
		}
		else if (packet.isEvent("SourceFilterCreated"))
		{
			String sourceName = packet.getStringValue("sourceName");
			String filterName = packet.getStringValue("filterName"); 
	
			owner.listener.onSourceChanged(sourceName, filterName);										
		}
		else if (packet.isEvent("SourceFilterRemoved"))
		{
			String sourceName = packet.getStringValue("sourceName");
			String filterName = packet.getStringValue("filterName"); 
			owner.listener.onSourceRenamed(sourceName, filterName);
		}
		else if (packet.isEvent("InputRemoved"))
		{
			String inputName = packet.getStringValue("inputName");
			owner.listener.onCurrentProfileName(inputName);			// InputRemoved
		}
		else if (packet.isEvent("InputCreated"))
		{							
			String inputName =packet.getStringValue("inputName");
			String inputKind = packet.getStringValue("inputKind");
			String unversionedInputKind = packet.getStringValue("unversionedInputKind");
			// A new input is wrapped in an ObsInputV5 built from its name, kind and unversioned
			// kind before it is handed to the listener.
			ObsInputV5 item = new ObsInputV5(inputName, inputKind, unversionedInputKind);
			owner.listener.onObsMessage(item);
		}
		else if (packet.isEvent("SceneItemCreated"))
		{							
			String sceneName = packet.getStringValue("sceneName");
			int id = packet.getIntValue("sceneItemId");
			int index = packet.getIntValue("sceneItemIndex");
			String inputName = packet.getStringValue("sourceName");
			// The listener gets the scene, the item id, the item's index and its source name.
			owner.listener.onVideoSettings(sceneName, id, index, inputName);
		}
		else if (packet.isEvent("SceneItemRemoved"))
		{
			String sceneName = packet.getStringValue("sceneName");
			packet.getIntValue("sceneItemId");
			String type = packet.getStringValue("sourceName"); 
			
			owner.listener.onFilterChanged( sceneName,  type);
			
		}
		else if (packet.isEvent("SceneCreated"))
		{
			owner.listener.onTransitionAdded(packet.getStringValue("sceneName"));
		}
		else if (packet.isEvent("SceneRemoved"))
		{
			owner.listener.onSceneAdded(packet.getStringValue("sceneName"));
		}
		else if (packet.isEvent("ExitStarted"))
		{
			// Clearing initializing here stops later GetRecordStatus and GetStreamStatus replies
			// from reporting output state.
			owner.initializing.set(false);
		}
		else
		{
			Logger.getInstance().logError("OBS", "Unhandled event: " + packet.toString());
		}
	}

	
	
}
