/*
 * Holds one scene and its items. It is built either from a reply object, where the nodes array
 * becomes SceneItems, or from a stored string with upper-case keys that may carry only a name.
 * SceneManager uses the items for visibility state and lookups.
 */
package app.integrations.streaming.streamlabs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public final class SceneRef {
	private String resourceId;
	private String type;
	private String name;
	private String id;
	private ArrayList<SceneItem> sceneItems = new ArrayList<>();

	public static SceneRef fromJsonObject(JSONObject object) {
		SceneRef ref = new SceneRef();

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

		if(object.has("nodes")) {
			JSONArray nodes = object.getJSONArray("nodes");

			for(int i = 0; i < nodes.length(); i ++) {
				SceneItem item = SceneItem.fromJsonObject(nodes.getJSONObject(i));

				ref.sceneItems.add(item);
			}
		}

		return ref;
	}

	/*
	 * To json object.
	 */
	public final JSONObject toJsonObject() {
		// Writes no nodes, so reading this output back with fromJsonObject gives a scene with no
		// items; its keys also differ from the upper-case ones that fromJsonString reads.
		JSONObject object = new JSONObject();

		object.put("resourceId", resourceId);
		object.put("_type", type);
		object.put("name", name);
		object.put("id", id);

		return object;
	}

	@Override
	public final String toString() {
		return name;
	}

	/*
	 * Get id.
	 */
	public final String getId() {
		return id;
	}

	/*
	 * Set id.
	 */
	public final void setId(String id) {
		this.id = id;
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
	 * Set name.
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/*
	 * Get scene items.
	 */
	public final ArrayList<SceneItem> getSceneItems() {
		return sceneItems;
	}

	/*
	 * From json string.
	 */
	public static SceneRef fromJsonString(String text) {
		// A scene stored without ID comes back with a null id, which SceneManager.makeSceneActive
		// resolves by name against the loaded scenes.
		JSONObject object = new JSONObject(text);
		SceneRef ref = new SceneRef();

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

	/*
	 * Find scene item by name.
	 */
	public final SceneItem findItemByName(String name) {
		// Returns the first match in item order, compared without case, or null if none.
		for(SceneItem item : sceneItems) {
			if(item.getName().equalsIgnoreCase(name)) {
				return item;
			}
		}

		return null;
	}
}
