package app.core.model3;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.log.Logger;

/**
 * Model to store the device details parsed from a JSON packet.<br>
 * <br>
 * 
 *
 */
public final class DeviceInfo {
	private JSONObject details = null;
	private String type = "EMPTY";
	private String accountType;
	private String deviceName = "Remote Deck Device";
	private HashMap<Integer, Boolean> uiFlags = new HashMap<Integer, Boolean>();	
	
	public DeviceInfo() {
	}
	
	/**
	 * Parses the device details from the given JSON packet.
	 * @param json The details to parse
	 * @return A new DeviceInfo with the parsed details
	 */
	public static DeviceInfo parse(String json) {
		DeviceInfo result = new DeviceInfo();
		
		// Update info
		try {
			JSONObject packet = new JSONObject(json);
			result.type = packet.getString("pT");
			result.details = packet.getJSONObject("pD");
			
			// Required settings; a missing one stops parsing
			result.accountType = packet.getString("pAT");
			String accountcode = packet.getString("pAC");
			boolean pro = packet.getBoolean("pUP");
			int sdk = packet.getInt("v");
			String os = packet.getString("pOS");
			int resX = packet.getInt("pRX");
			int resY = packet.getInt("pRY");
			int scaleOption = packet.getInt("pSO");
			// An absent device name falls back to the default instead of failing.
			result.deviceName = packet.optString("pDN", "Remote Deck Device");
			
			// Check page reset
			if(result.details != null) {
				if(result.details.has("pageReset")) {
					int pageReset = result.details.getInt("pageReset");
				}
			}
			
			if(packet.has("pUI")) {
				JSONObject ui = packet.getJSONObject("pUI");
				Iterator<String> keys = ui.keys();
				while(keys.hasNext()) {
					String key = keys.next();
					// A non-boolean value throws JSONException, which ends parsing of the
					// remaining flags.
					boolean active = ui.getBoolean(key);
					try {
						// Keys that are not whole numbers are logged and skipped, and the
						// remaining flags are still read.
						int id = Integer.parseInt(key);
						result.uiFlags.put(id, active);
					} catch(Exception e) {
						// Key is not a number
						Logger.getInstance().logError("Connection", "Error code: 885p1004");
					}
				}
			}
		} catch (JSONException e) {
			// Ignore, return what was parsed so far
		}
		
		return result;
	}
	
	public final JSONObject getDetails() {
		return details;
	}
	
	public final String getType() {
		return type;
	}
	
	public final String getAccountType() {
		return accountType;
	}
	
	public final String getDeviceName() {
		return deviceName;
	}
}
