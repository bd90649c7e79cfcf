/*
 * Holds an audio source's resource id, type, name and id. It is built from a reply object with
 * lower-case keys or from a stored string with upper-case keys, and written back with the
 * lower-case ones.
 */
package app.integrations.streaming.streamlabs;

import org.json.JSONObject;

public final class SourceRef {
	private String resourceId;
	private String type;
	private String name;
	private String id;
	
	public static SourceRef fromJsonObject(JSONObject object) {
		SourceRef ref = new SourceRef();
		
		if(object.has("resourceId")) {
			ref.resourceId = object.getString("resourceId");
		}
		
		if(object.has("_type")) {
			ref.type = object.getString("_type");
		}
		
		if(object.has("name")) {
			ref.name = object.getString("name");
		}
		
		if(object.has("id")) {
			ref.id = object.getString("id");
		}
		
		return ref;
	}
	
	@Override
	public final String toString() {
		return name;
	}
	
	/*
	 * To json object.
	 */
	public final JSONObject toJsonObject() {
		JSONObject object = new JSONObject();
		
		// Null fields are left out, since org.json's put removes a key whose value is null.
		object.put("resourceId", resourceId);
		object.put("_type", type);
		object.put("name", name);
		object.put("id", id);
		
		return object;
	}
	
	/*
	 * Get resource id.
	 */
	public final String getResourceId() {
		return resourceId;
	}
	
	/*
	 * Get name.
	 */
	public final String getName() {
		return name;
	}
	
	/*
	 * From json string.
	 */
	public static SourceRef fromJsonString(String text) {
		// new JSONObject throws a JSONException on text that is not a JSON object; type is never
		// filled on this path.
		JSONObject object = new JSONObject(text);
		SourceRef ref = new SourceRef();
		
		if(object.has("FULL_RESOURCE_ID")) {
			ref.resourceId = object.getString("FULL_RESOURCE_ID");
		}
		
		if(object.has("NAME")) {
			ref.name = object.getString("NAME");
		}
		
		if(object.has("ID")) {
			ref.id = object.getString("ID");
		}
		
		return ref;
	}
}
