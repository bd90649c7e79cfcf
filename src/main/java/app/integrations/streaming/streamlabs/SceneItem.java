/*
 * Holds one node of a scene as read from a reply's nodes array, including its visibility, which
 * SceneManager.setSceneItemVisible later changes in place when item-update events arrive.
 */
package app.integrations.streaming.streamlabs;

import org.json.JSONObject;

public final class SceneItem {
	private String resourceId;
	private String name;
	private String id;
	/**
	 * A second id, which setSceneItemVisible also matches against.
	 */
	private String sceneItemId;
	private String sceneNodeType;
	private boolean visible;

	/**
	 * Missing keys leave the strings null and visible false, so an item without the key is
	 * published as Hidden.
	 */
	public static SceneItem fromJsonObject(JSONObject object) {
		SceneItem ref = new SceneItem();

		if(object.has("resourceId")) {
			ref.resourceId = object.getString("resourceId");
		}

		if(object.has("_type")) {
			object.getString("_type");
		}

		if(object.has("name")) {
			ref.name = object.getString("name");
		}

		if(object.has("id")) {
			ref.id = object.getString("id");
		}

		if(object.has("sourceId")) {
			object.getString("sourceId");
		}

		if(object.has("sceneItemId")) {
			ref.sceneItemId = object.getString("sceneItemId");
		}

		if(object.has("sceneNodeType")) {
			ref.sceneNodeType = object.getString("sceneNodeType");
		}

		if(object.has("visible")) {
			ref.visible = object.getBoolean("visible");
		}

		return ref;
	}

	public final String getSceneItemId() {
		return this.sceneItemId;
	}

	public final String getSceneNodeType() {
		return this.sceneNodeType;
	}

	public final String getId() {
		return this.id;
	}

	public final String getResourceId() {
		return this.resourceId;
	}

	public final String getName() {
		return this.name;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
}
