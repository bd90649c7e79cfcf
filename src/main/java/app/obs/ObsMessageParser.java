/*
 * Parses each text message from the v4 websocket into an ObsResponse and routes it by the presence
 * of a message-id. Messages with a message-id are replies to owner.currentRequest: the
 * authentication handshake, error replies, ok replies (split into sub-responses for a batch
 * request) and unmatched replies. Each of these clears owner.sending, and most then call
 * owner.flushQueue. Messages without a message-id are notifications, mapped onto owner.listener
 * callbacks or used to re-initialize, close the legacy socket or switch to protocol v5.
 * onConnected stores the request that the next reply is matched against.
 */
package app.obs;

import app.core.log.Logger;
import app.core.model3.ObsResponse;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.plugins.obs.messages.ObsAuthFailedMsg;
import app.plugins.obs.messages.ObsConnectedMsg;
import app.plugins.obs.messages.ObsRetrievingDataMsg;
import app.integrations.obs.model.ObsSceneCollection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ObsMessageParser which handles all webSocketV4 responses, notifications, and errors.
 *
 */
final class ObsMessageParser implements ObsSocketCallback {
	
	/**
	 * Connection whose currentRequest, sending flag, queue, listener and sockets this parser reads
	 * and updates; it is assigned once in the constructor.
	 */
	private ObsConnection2 owner;

	ObsMessageParser(ObsConnection2 obsConnection2) {
		owner = obsConnection2;
	}
	
	/**
	 * Is called when a the socket has failed to send data.
	 */
	@Override
	public void onSendFailed() {
		// Only logs; the sending flag and the queue are left as they are.
		Logger.getInstance().logError("OBS","Sending of OBS command failed...");
	}
	
	/**
	 * Handles all websocket responses, notifications, and errors.<br>
	 * calls the listener or handles the message itself.<br>
	 * 
	 *@param msg - String message
	 */
	@Override
	public void onMessage(String msg) {
				
    	// Each message is wrapped once, and whether it has a message-id decides between reply
    	// handling and notification handling.
    	ObsResponse data = new ObsResponse(msg);
    	
    	//////////////////Regular Response//////////////
    	if (data.has("message-id"))
    	{
    	// Reply ids are compared case-insensitively with the id of the single request in flight; a
    	// reply to any other id goes to the Not Matching branch below, which logs it and carries
    	// on.
    	if (data.getString("message-id").equalsIgnoreCase(owner.currentRequest.getMessageId()) )
		{
			// Only the handshake reply carries authRequired; its flags are first reduced to one
			// result code, so a reply that requires auth but lacks the challenge or the salt is
			// only logged.
			if (data.has("authRequired"))
			{
					int resultCode = 0;
					if (data.getBoolean("authRequired")) {
						if (!data.has("challenge")) {
							resultCode = 90101; // cannot authenticate (no challenge)
					}
					else
					{
						if (!data.has("salt")) {
							resultCode = 90102; // cannot authenticate (no salt)
						}
						else {
							resultCode = 90100; // needs authentication
						}
					}
					}
					else
					{
						resultCode = 90099; // Authentication is not required
					}

					// Cleared before any case runs, so the flag is already clear when flushQueue
					// runs in the authentication case; the other three cases flush nothing here.
					owner.sending.set(false);
					switch (resultCode) {
					case 90100: {
						Logger.getInstance().logWhenDebugging("OBS","Authenticating: code ok");

						ObsConnection2 qc = owner;
						ObsResponse qdata = data;
						
						// The auth value is built by hashing the stored password followed by the
						// salt, then hashing that hash followed by the challenge. The connected
						// message is posted right after the Authenticate request is queued, before
						// its reply arrives.
						String secret = Pref.getInstance().getObsPassword();
						String sessionSecret = secret + qdata.optString("salt");
						String sessionSecretHash = ObsConnection.hashString(sessionSecret);
						String finalSecret = sessionSecretHash + qdata.optString("challenge");

						ObsRequest req2 = new ObsRequest("Authenticate");
						req2.putString("auth", ObsConnection.hashString(finalSecret));
						qc.enqueueCommand(req2);
						owner.flushQueue();
						
						EventBus2.getInstance().post(new ObsConnectedMsg());
						break;
					}
					case 90099: {
						Logger.getInstance().logWhenDebugging("OBS","Authenticating: Not required, non-password protected connection.");
						Logger.getInstance().logWhenDebugging("OBS","Authenticating: SKIPPED!");
						// Without a password, the connection goes straight to initialize, the same
						// step that a successful Authenticate reply leads to.
						owner.initialize();
						break;
					}
					case 90101: {
						Logger.getInstance().logWhenDebugging("OBS","Authenticating: no challenge :-(");
						break;
					}
					case 90102: {
						Logger.getInstance().logWhenDebugging("OBS","Authenticating: no salt :-(");
						break;
					}
					}					
				}
		else if (data.has("status") && data.getString("status").equalsIgnoreCase("error")) {
			owner.sending.set(false);
			// A failed Authenticate posts the auth-failed message and resets the whole connection
			// instead of flushing the queue.
			if (owner.currentRequest.getRequestType().equalsIgnoreCase("Authenticate"))
			{
				String errorMessage = "Authentication has failed. Ensure you have set up the propper authentication data in both Deck Control and the OBS Websocket plug-in.";
				Logger.getInstance().logError("OBS", errorMessage);
				EventBus2.getInstance().post(new ObsAuthFailedMsg());

				ObsConnection.resetConnection();
			}
		else {
				Logger.getInstance().logError("OBS","OBS Error: " + data.getErrorMessage()); 
	
				// An error text containing Not Authenticated also resets the connection and
				// returns before flushQueue; any other error is logged and the queue is flushed.
				if (data.getErrorMessage().contains("Not Authenticated"))
				{
					ObsConnection.resetConnection();
					return;
				}

				owner.flushQueue();					
			}
		}
		else if (data.has("status") && data.getString("status").equalsIgnoreCase("ok")) 
		{
			// A successful Authenticate reply ends the handshake in this order: initialize, the
			// retrieving-data message, then the static authenticated hook.
			if (owner.currentRequest.getRequestType().equalsIgnoreCase("Authenticate"))
			{
				Logger.getInstance().logWhenDebugging("OBS","Authenticating: SUCCES!");					
				owner.initialize();
				EventBus2.getInstance().post(new ObsRetrievingDataMsg());
				ObsConnection.onAuthenticated();
			}
			else
			{	
				// A current request with priority 999 is read as an ObsSceneCollection holding
				// sub-requests. Each entry of results is matched back to its sub-request by the
				// entry's own message-id and handled with that sub-request's priority. A missing
				// results array handles nothing.
				if (owner.currentRequest.getPriority() == 999)
				{
					// explode the registry into single requests and handle each of them
					JSONArray ar = data.optJSONArray("results");
					if (ar != null)
					{
						for(int i = 0; i < ar.length(); i++) 
						{
							JSONObject item = ar.getJSONObject(i);
							ObsRequest ch = ((ObsSceneCollection)owner.currentRequest).getRequest((String)item.opt("message-id"));
							owner.handleResponse(ch.getPriority(), new ObsResponse(item.toString()), ch);
						}
					}
				}
				else
				{
					owner.handleResponse(owner.currentRequest.getPriority(), data, owner.currentRequest);
				}					
			}

			// The flag is cleared only after handleResponse returns, so every handler runs before
			// the next queued command is flushed.
			owner.sending.set(false);
			owner.flushQueue();
		}
				else
		{
			Logger.getInstance().logError("OBS","Unknown result message, continuing with sending messages.");
			owner.sending.set(false);
			owner.flushQueue();						
		}
	}
    	else
    	{
    		// The reply is logged together with the current request's priority and JSON; sending
    		// is still cleared and the queue flushed.
    		Logger.getInstance().logError("OBS", "Not Matching: " + msg);
    		Logger.getInstance().logError("OBS", "(Info) Not Matching (type): " + owner.currentRequest.getPriority());
    		Logger.getInstance().logError("OBS", "(Info) Not Matching (send): " + owner.currentRequest.toJsonString());
    		Logger.getInstance().logError("OBS", "Continuing with sending messages.");
    		owner.sending.set(false);
    		owner.flushQueue();
    	}
    	}
    
    	///////////////////Notification or error message/////
    	
    else // Notification msg or error
		{
			// Notifications are matched on update-type in this fixed order, and the first match
			// wins. A message that matches no branch and is not recognised as v5 is printed to
			// standard error.
			if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("Heartbeat"))
			{
				// update stats
				ObsConnection2.handleStats(data);
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("StreamStatus"))
			{
				// Fields that are missing arrive as 0 through optLong.
				owner.listener.onStatsUpdated(data.optLong("total-stream-time"), data.optLong("kbits-per-sec") , data.optLong("strain"));
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("RecordingStatus"))
			{
				owner.listener.onTimeUpdated(data.optLong("total-stream-time"));
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("SwitchScenes"))
			{
				owner.listener.onStatusChanged(data.optString("scene-name"));
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("ScenesChanged"))
			{
				owner.listener.onScenesReceived(data.getScenes()); 
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("SourceVolumeChanged"))
			{
				owner.listener.onVolumeChanged(data.optString("sourceName"), data.optDouble("volume"));
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("SceneItemVisibilityChanged"))
			{
				owner.listener.onSourceVisibilityChanged(data.optString("item-name"), data.optBoolean("item-visible"));
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("SourceMuteStateChanged"))
			{
				owner.listener.onSourceMuteChanged(data.optString("sourceName"), data.optBoolean("muted"));
			}
			else if (data.has("update-type") && (data.getString("update-type").equalsIgnoreCase("RecordingStarting")
					|| data.getString("update-type").equalsIgnoreCase("RecordingStarted")
					|| data.getString("update-type").equalsIgnoreCase("RecordingStopping")
					|| data.getString("update-type").equalsIgnoreCase("RecordingStopped")
					|| data.getString("update-type").equalsIgnoreCase("RecordingPaused")
					|| data.getString("update-type").equalsIgnoreCase("RecordingResumed")
					)
				)
			{
				// Each of the six recording update types is passed on unchanged as the state
				// string; the stream and replay groups below do the same with their own callbacks.
				owner.listener.onRecordingStateChanged(
							data.optString("update-type"));
			}
			else if (data.has("update-type") && (data.getString("update-type").equalsIgnoreCase("StreamStarted")
					|| data.getString("update-type").equalsIgnoreCase("StreamStarting")
					|| data.getString("update-type").equalsIgnoreCase("StreamStopping")		
					|| data.getString("update-type").equalsIgnoreCase("StreamStopped")
					)
				)
			{
				owner.listener.onCurrentSceneChanged(data.optString("update-type"));
			}
			else if (data.has("update-type") && (data.getString("update-type").equalsIgnoreCase("ReplayStarted")
					|| data.getString("update-type").equalsIgnoreCase("ReplayStarting")
					|| data.getString("update-type").equalsIgnoreCase("ReplayStopping")		
					|| data.getString("update-type").equalsIgnoreCase("ReplayStopped")
					)
				)
			{
				owner.listener.onStreamingChanged(data.optString("update-type"));
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("SourceRenamed")
				&& data.has("newName") && data.has("previousName") && data.has("sourceType") && data.getString("sourceType").equalsIgnoreCase("scene"))
			{
				// Renames are forwarded only for sources of type scene that carry both names;
				// other renames fall through to the later checks.
				owner.listener.onTextChanged(data.optString("previousName"), data.optString("newName"));
			}				
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("PreviewSceneChanged"))
			{
				owner.listener.onProfileListReceived(data.optString("scene-name"));
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("ProfileListChanged"))
			{
				owner.listener.onInputsReceived(data.getProfiles("name") );
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("ProfileChanged"))
			{
				owner.listener.onSceneSelected(data.optString("profile"));
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("SwitchTransition"))
			{
				owner.listener.onSceneSwitched(data.optString("transition-name"));
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("StudioModeSwitched"))
			{
				owner.listener.onRecordingChanged(data.optBoolean("new-state"));
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("SceneCollectionChanged"))
			{
				// A scene collection change reloads everything through initialize instead of
				// patching single entries.
				owner.initialize();
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("SourceCreated"))
			{
				// Only the input and scene source types are dispatched; any other sourceType is
				// ignored, and the same holds for SourceDestroyed below.
				switch(data.optString("sourceType")) 
				{
				case "input": // INPUT
					owner.listener.onSceneRenamed(data.optString("sourceKind"), data.optString("sourceName"));
					break;
				case "scene":
					owner.listener.onTransitionAdded(data.optString("sourceName"));
					break;
				}				
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("SourceDestroyed"))
			{
				switch(data.optString("sourceType")) 
				{
				case "input": // INPUT
					data.optString("sourceKind");
					owner.listener.onSceneRemoved(data.optString("sourceName"));
					break;
				case "scene":
					owner.listener.onSceneAdded(data.optString("sourceName"));
					break;
				}				
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("SceneItemAdded"))
			{
				owner.listener.onAudioChanged(data.optString("scene-name"), data.optString("item-name"));
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("SceneItemRemoved"))
			{
				owner.listener.onFilterChanged( data.optString("scene-name"), data.optString("item-name"));
				
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("SourceFilterAdded"))
			{
				owner.listener.onInputChanged(data.optString("sourceName"), data.optString("filterName"));
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("SourceFilterRemoved"))
			{
				owner.listener.onSceneNameChanged(data.optString("sourceName"), data.optString("filterName"));
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("SourceFilterVisibilityChanged")
				&& data.has("filterEnabled") && data.has("sourceName") && data.has("filterName"))
			{
				// Forwarded only when filterEnabled, sourceName and filterName are all present;
				// otherwise the message falls through to the remaining checks.
				owner.listener.onSourceSettingChanged(data.optString("sourceName"), data.optString("filterName"), data.optBoolean("filterEnabled"));
			}
			else if (data.has("update-type") && data.getString("update-type").equalsIgnoreCase("Exiting"))
			{
				Logger.getInstance().logInfo("OBS", "Got Close call from OBS Websocket plugin: " +  data.toString());		
				// Retrying is cleared, and the legacy socket is closed and set to null;
				// onConnectionFailed checks for that null before closing.
				owner.retrying.set(false);

				owner.legacySocket.close();
				owner.legacySocket = null; 
			}
			else if (data.isWebSocketV5()) 
			{
				Logger.getInstance().logInfo("OBS", "Switching to OBS Websocket plugin version 5 support.");
				// protocolVersion is set to 1. The upgrade runs only if the connection is marked
				// connected, and that mark is then cleared.
				owner.protocolVersion.set(1);
				
				if (owner.connected.get()) {
					ObsConnection.upgradeToV5();
					owner.connected.set(false);
				}
			}
			else
			{
				// Unhandled
				System.err.println(msg);
			}
		}
	}

	/**
	 * Handles the connection fail event comming from the listener.
	 */
		
	@Override
	public void onConnectionFailed() {
		// The socket is closed if it is still present, and the failure is then raised as a
		// RuntimeException to whoever invoked this callback.
		if (owner.legacySocket != null)
			owner.legacySocket.close();
		
		throw new RuntimeException("Connection failed");
	}
	/**
	 * Is called when socket is connected. <br>
	 * Sets reportErrors to true. <br>
	 * 
	 * @param req the current request
	 */
	@Override
	public void onConnected(ObsRequest req) {
		// The given request becomes currentRequest, so the first reply from the server is matched
		// against its message id.
		owner.reportErrors.set(true);

		Logger.getInstance().logWhenDebugging("OBS", "Connected: websocket is connected but not yet authenticated");

		owner.currentRequest = req;
	}

	
	
}
