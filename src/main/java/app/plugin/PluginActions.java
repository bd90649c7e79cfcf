/*
 * Declares the callbacks that PluginMessageTask calls, one per plugin message type, after it has
 * read and checked that message's JSON fields.
 */
package app.plugin;

import app.core.model3.StringStore;
import app.core.notification.NotificationOption;

import java.util.ArrayList;

public interface PluginActions {
	
	/**
	 * value is only passed when it lies between 0 and 100 inclusive.
	 */
	public void updateConnector(String connectorId, String shortId, int value);
	
	public void updateState(String id, String value);
	
	/**
	 * instanceId is an empty string when the message carries none.
	 */
	public void updateChoiceList(String id, ArrayList<String> list, String instanceId);
	public void updateStateList(String id, ArrayList<String> list);
	
	public void triggerEvent(String eventId, StringStore states);
	
	public void showNotification(String notificationId, String title, String msg, ArrayList<NotificationOption> options);
	
	public void updateActionData(String instanceId, String id, double minValue, double maxValue);
	
	public void updateSetting(String name, String value);

	/**
	 * Called when a pairing message arrives without an id.
	 */
	public void clearPairing();

	public void startPairing(String id);

	public void createState(String id, String desc, String defaultValue, String parentGroup);

	public void removeState(String id);
}
