/*
 * Parses one raw plugin message as JSON and passes it, by its "type" field, to the matching
 * PluginActions callback once that type's required fields are found. The constructor only stores
 * the text, an enabled flag and the handler; all parsing and dispatch happen in run, so the
 * message is handled on this thread when it is started. Invalid JSON and a missing or unknown type
 * are logged and end processing, while each type's own field checks decide whether its callback
 * runs. The enabled flag gates state, event, notification and setting messages, but pairing,
 * choice and state lists, action data and connector updates are processed regardless.
 */
package app.plugin;

import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.notification.NotificationOption;
import app.core.notification.PluginHub;
import app.events2.WindowUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PluginMessageTask extends Thread {

	/**
	 * Raw message text, parsed only inside run.
	 */
	private String message;
	/**
	 * When false, the state, event, notification and setting message types are silently ignored.
	 */
	private boolean enabled = false;
	private PluginActions handler;
	
	public PluginMessageTask( String message, boolean enabled, PluginActions handler ){
		super();
		this.message = message;
		this.handler = handler;
		this.enabled = enabled;
	}
	
	@Override
	public final void run(){
		// Any JSON syntax error stops here, before a type is looked at, so the handler is never
		// called for unparsable text.
		JSONObject msgJson;
		try {
			msgJson = new JSONObject( message );
		} catch ( JSONException e ) {
			Logger.getInstance().logError( "Plugin Instance", "Received incorrect json message. Cannot process message: " + this.message );
			return;
		}
		
	
		if (msgJson.has("type")) {
			switch (msgJson.getString("type") ) {
			case "pair":
				
				// A pairing message without an id does not just fail: the handler is told to clear
				// pairing.
				if(msgJson.has("id")) {
					String pluginId = msgJson.getString("id");
					
					handler.startPairing(pluginId);
				}else {
					Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Pairing failed, no ID found." );
					handler.clearPairing();
				}
				
				break;
			case "stateUpdate":
				// Disabled instances skip this type without logging anything.
				if(this.enabled) {
					
					String id = "";
					String value = "";
					
					try {
						// Both id and value are required; a missing one logs and returns before
						// updateState is called.
						if(msgJson.has("id")) {
							id = msgJson.getString("id");
						}else {
							Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Updating state failed, no ID found." );
							return;
						}
						
						if(msgJson.has("value")) {
							value = msgJson.getString("value");
						}else {
							Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Updating state failed, no VALUE found." );
							return;
						}
					} catch (JSONException e) {
						Logger.getInstance().logError( "Plugin Instance", "Invalid State update plugin message. Please read documentation for proper message structure and types. Plugin msg: " + msgJson.toString() );
						return;
					}
					
					
					handler.updateState(id, value);
				}
				
				break;
			case "createState":
				if(this.enabled) {
					// optString yields an empty string when parentGroup is absent, so this field
					// is optional while id, desc and defaultValue are not.
					String parentGroup = msgJson.optString("parentGroup");
					String id = "";
					String desc = "";
					String defaultValue = "";
					boolean forceUpdate = false;
					
					
					if(msgJson.has("id")) {
						id = msgJson.getString("id");
					}else {
						Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. create state failed, no ID found." );
						return;
					}
					
					if(msgJson.has("desc")) {
						desc = msgJson.getString("desc");
					}else {
						Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. create state failed, no DESC found." );
						return;
					}
					
					if(msgJson.has("defaultValue")) {
						defaultValue = msgJson.getString("defaultValue");
					}else {
						Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. create state failed, no DEFAULTVALUE found." );
						return;
					}
					
					if(msgJson.has("forceUpdate")) {
						forceUpdate = msgJson.optBoolean("forceUpdate");
					}
					
					handler.createState(id, desc, defaultValue, parentGroup);
					 
				}
				break;
				
			case "updateActionData":
				// Messages without a data object fall through to break with nothing logged.
				if(msgJson.has("data")) {
					// Defaults to an empty string when the message has no instanceId.
					String instanceId = msgJson.optString("instanceId", "");
					
										
					String dataType = msgJson.getJSONObject("data").optString("type", "");
					
					// The match ignores case, so
					// {"data":{"type":"Number","minValue":0,"maxValue":10,"id":"x"}} with no
					// instanceId ends in updateActionData("", "x", 0.0, 10.0).
					if(dataType != null && !dataType.trim().isEmpty() && dataType.equalsIgnoreCase("number")) {
						
						// All three keys are checked before any is read, so a missing one logs a
						// specific message instead of reaching getDouble or getString.
						if(!msgJson.getJSONObject("data").has("minValue")) {
							Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Type 'updateActionData' is missing the 'minValue' attribute. " );
							return;
						}
						if(!msgJson.getJSONObject("data").has("maxValue")) {
							Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Type 'updateActionData' is missing the 'maxValue' attribute. " );
							return;
						}
						if(!msgJson.getJSONObject("data").has("id")) {
							Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Type 'updateActionData' is missing the 'id' attribute. " );
							return;
						}
						
						double minValue = msgJson.getJSONObject("data").getDouble("minValue");
						double maxValue = msgJson.getJSONObject("data").getDouble("maxValue");
						String id = msgJson.getJSONObject("data").getString("id");
						
						handler.updateActionData(instanceId, id, minValue, maxValue);
					}else {
						Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Type 'updateActionData' can only be used for the type 'number' which is not or it the type attribute is missing. " );
					}
					
					
				}
				
				break;
				
			case "removeState":
				if(this.enabled) {
					String id = "";
					
					
					if(msgJson.has("id")) {
						id = msgJson.getString("id");
					}else {
						Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Updating state failed, no ID found." );
						return;
					}
					
					
					
					handler.removeState(id);
				}
				
				break;	
				
			case "choiceUpdate":
				
				updateChoiceList(msgJson);
					
				break;
			case "stateListUpdate":
				
				updateStateList(msgJson);
				
				break;
			case "triggerEvent":
				if(this.enabled) {
					triggerEvent(msgJson);
				}
				break;
			
			case "showNotification":
				if(this.enabled) {
					showNotification(msgJson);
				}
				break;
			// The braces give connectorId, shortId and value their own scope inside the switch.
			case "connectorUpdate": {
				
				// optString returns an empty string for an absent key, which WindowUtil.isBlank
				// then treats as missing.
				String connectorId = msgJson.optString("connectorId");
				String shortId = msgJson.optString("shortId");
				
				if(WindowUtil.isBlank(shortId) && WindowUtil.isBlank(connectorId)) {
					reportError("Message is missing an connector id. This message requires at least a connectorId or a shortId", 1001);
				}
				
				
				// An absent value falls back to -1, which fails the range check below; 50 is
				// forwarded, while -1 or 101 report error 1001 instead.
				int value = msgJson.optInt("value", -1);
				if(value < 0 || value > 100) {
					reportError("Value is missing in the message. This attribute is mandatory", 1001);
				}else {
					
					handler.updateConnector(connectorId, shortId, value);
				}
				
				
				break;
			}

			case "settingUpdate":
				if(this.enabled) {
					
					// Any failure while reading name or value is caught and logged, so the thread
					// ends without an uncaught exception.
					try {
						String name = null;
						String value = null;
						
						if(msgJson.has("name")) {
							name = msgJson.getString("name");
						}else {
							Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Updating settings, name not in messsage." );
							return;
						}
						
						if(msgJson.has("value")) {
							value = msgJson.getString("value");
						}else {
							Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Updating settings, value not in messsage." );
							return;
						}
						
						handler.updateSetting(name, value);
						
					} catch (Exception e) {
						Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Could not parse the message: " + e.getLocalizedMessage() );
					}
					
				}
			
				
				break;

			// Unknown types are logged and dropped; the handler is not called.
			default:
				Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Plugin message has unknown type. Message not processed." );
				return;
			}
		}else {
			Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Plugin messages should have a type. Message not processed." );
			return;
		}
		
	}

	private void triggerEvent(JSONObject msgJson) {
		
		// An absent eventId becomes an empty string, and the event is still triggered.
		String eventId = msgJson.optString("eventId", "");
		StringStore states = new StringStore();
		
		// Without a states object the event is fired with an empty StringStore.
		if(msgJson.has("states")) {
			
			JSONObject jsonStates = msgJson.getJSONObject("states");
			
			Iterator<String> iterator = jsonStates.keys();
			

	        while(iterator.hasNext()){
	            String key = iterator.next();
	            
	            // Only string values are copied; numbers, booleans or nested objects are logged
	            // and skipped while the other keys are still added.
	            if(jsonStates.get(key) instanceof String) {
	            	states.setValue(key, jsonStates.getString(key));
	            }else {
	            	Logger.getInstance().logError( "Plugin Instance", "Invalid Trigger Event State. Only Strings are allowed as states. This state is not added..." );
	            }
	            
	        }
			
		}
		
		handler.triggerEvent(eventId, states);
		
	}

	private void showNotification(JSONObject jsonMsg) {
		
		String notificationId = jsonMsg.optString("notificationId");
		
		// notificationId, title and msg must each be present and not just whitespace; the first
		// one that fails reports error 1002 and the handler is not called.
		if(notificationId != null && !notificationId.trim().isEmpty()) {
			
			String title = jsonMsg.optString("title");
			
			if(title != null && !title.trim().isEmpty()) {
				
				String msg = jsonMsg.optString("msg");
				
				if(msg != null && !msg.trim().isEmpty()) {
					
					ArrayList<NotificationOption> options = new ArrayList<>(); 
					
					JSONArray optionsJSON = jsonMsg.optJSONArray("options");
					// An absent options array or one with no entries stops the notification.
					if(optionsJSON != null && optionsJSON.length() > 0) {
						
						for (int i = 0; i < optionsJSON.length(); i++) {
							
							JSONObject opt = optionsJSON.optJSONObject(i);
							
							// A non-object entry is logged but, unlike a bad id or title, does not
							// return, so the loop carries on and the notification can still be
							// shown.
							if(opt != null) {
								
								String id = opt.optString("id");
								
								// An option missing its id or title drops the whole notification,
								// not just that option.
								if(id != null && !id.trim().isEmpty()) {
									String optionTitle = opt.optString("title");
									
									if(optionTitle != null && !optionTitle.trim().isEmpty()) {
									
										// Each valid option is built with its id, title and a
										// fixed style of 99.
										NotificationOption no = new PluginHub()
												.setId(id)
												.setTitle(optionTitle)
												.setStyle(99)
												.build();
										
										options.add(no);
										
									}else {
										reportError("Message is missing the title of an option. This attribute is mandatory.", 1002);
										return;
									}
									
								}else {
									reportError("Message is missing the id of an option. This attribute is mandatory.", 1002);
									return;
								}
							}else {
								
								reportError("Message contains an empty options. This is not allowed.", 1002);
							}
							
						}
						
					}else {
						reportError("Message is missing the options for the notification. This attribute is mandatory. At least one option needs to be specified.", 1002);	
						return;
					}
					
					// Reached only when every check passed and at least one option was built.
					handler.showNotification(notificationId, title, msg, options);
				}else {
					reportError("Message is missing the body of the notification. This attribute is mandatory.", 1002);
				}
				
				
			}else {
				reportError("Message is missing the title of the notification. This attribute is mandatory.", 1002);
			}
			
		}else {
			reportError("Message is missing the notificationId. This attribute is mandatory.", 1002);
		}
	}

	

	private void updateStateList(JSONObject msgJson) {
		
		ArrayList<String> list = new ArrayList<>();
		
		
		
		try {
			String id = "";
			
			
			
			// id and value are both required; either one missing logs and returns before the
			// handler sees anything.
			if(msgJson.has("id")) {
				id = msgJson.getString("id");
			}else {
				Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Updating state list failed, no ID found." );
				return;
			}
			
			if(msgJson.has("value")) {
				JSONArray jArr = msgJson.getJSONArray("value");
				
				// Each array element is read with getString, so an element that cannot be read as
				// a string throws and is caught below, and the handler is not called for the whole
				// list.
				for (int i = 0; i < jArr.length(); i++) {
					
					list.add(jArr.getString(i));
					
				}
				
				
			}else {
				
				Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Updating state list failed, no VALUE found." );
				return;
			}
			

			// An empty value array still reaches the handler, as an empty list.
			handler.updateStateList(id, list);
			
			
		} catch (Exception e) {
			Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Could not parse the message: " + e.getLocalizedMessage() );
		}
	}

	
	
	private void updateChoiceList(JSONObject msgJson) {
		ArrayList<String> list = new ArrayList<>();
		String instanceId = "";
		
		try {
			String id = "";
			
			
			
			if(msgJson.has("id")) {
				id = msgJson.getString("id");
			}else {
				Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Updating choice list failed, no ID found." );
				return;
			}
			
			if(msgJson.has("value")) {
				JSONArray jArr = msgJson.getJSONArray("value");
				
				for (int i = 0; i < jArr.length(); i++) {
					
					list.add(jArr.getString(i));
					
				}
			}else {
				
				Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Updating state failed, no VALUE found." );
				return;
			}
			
			// instanceId is optional here and stays an empty string when absent.
			if(msgJson.has("instanceId")) {
				instanceId = msgJson.getString("instanceId");
				
			}
			
			handler.updateChoiceList(id, list, instanceId);
			
		} catch (Exception e) {
			Logger.getInstance().logError( "Plugin Instance", "Invalid plugin message. Could not parse the message: " + e.getLocalizedMessage() );
		}
	}

	// type 1001 points to the connector docs, 1002 to the notification docs
	private static void reportError(String txt, int type) {
		// Every message starts with the same prefix and is logged under "Plugin Instance"; the
		// type code only picks which documentation suffix is appended, with any code besides 1001
		// and 1002 getting the general one.
		String total = "Invalid plugin message. " + txt;
			
		
		switch(type) {
			case 1001:
				total += " More info: https://www.docs.example/api/index.php?section=connectors";
				break;
			case 1002:
				total += " More info: https://www.docs.example/api/index.php?section=notifications";
		
				break;
			default:
				total += " Online API documentation: https://www.docs.example/api/";
				break;
			
		}
		
		Logger.getInstance().logError("Plugin Instance", total);
		
	}
}
