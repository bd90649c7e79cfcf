/*
 * Holds the name and id of one scene collection, read from a reply object in which either key may
 * be missing, and written back under the same keys.
 */
package app.integrations.streaming.streamlabs;

import org.json.JSONObject;

public final class SceneCollectionRef {
	private String name;
	private String id;

	public static SceneCollectionRef fromJsonObject(JSONObject object) {
		SceneCollectionRef ref = new SceneCollectionRef();

		if(object.has("name")) {
			ref.name = object.getString("name");
		}

		if(object.has("id")) {
			ref.id = object.getString("id");
		}

		return ref;
	}

	/*
	 * To json object.
	 */
	public final JSONObject toJsonObject() {
		JSONObject object = new JSONObject();

		// org.json's put removes the key for a null value, so fields that were never read come out
		// absent.
		object.put("name", name);
		object.put("id", id);

		return object;
	}

	/*
	 * Get id.
	 */
	public final String getId() {
		return id;
	}

	/*
	 * Get name.
	 */
	public final String getName() {
		return name;
	}

	@Override
	public final String toString() {
		return name;
	}
}
