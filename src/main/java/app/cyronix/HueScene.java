/*
 * A scene with its id, display name and the id of the group it belongs to. fromJson builds one
 * from a bridge scene entry and fills defaults for a missing name or group. toJson and readJson
 * round-trip the three fields under the keys id, name and groupId. createEmpty gives a placeholder
 * named with a localized no-scenes message.
 */
package app.cyronix;

import app.frames.Messages;

import org.json.JSONObject;

public final class HueScene {

    private String id;
    private String name;
    private String groupId;

    public static HueScene fromJson(final JSONObject data, final String idIn) {
        final HueScene scene = new HueScene();

        scene.id = idIn;
        scene.name = data.optString("name", "Unknown Scene");
        // The bridge field is "group", while toJson writes "groupId", so a bridge entry and a
        // toJson result are not read the same way.
        scene.groupId = data.optString("group", "Unknown Parent Group");

        return scene;
    }

    public static HueScene createEmpty() {
        final HueScene scene = new HueScene();

        scene.id = "";
        scene.name = Messages.getString("HueSetSceneAction.no_scenes_for_this_group");
        scene.groupId = "";

        return scene;
    }

    public final JSONObject toJson() {
        final JSONObject data = new JSONObject();
        data.put("id", id);
        data.put("name", name);
        data.put("groupId", groupId);
        return data;
    }

    public final void readJson(final String jsonIn) {
        final JSONObject jo = new JSONObject(jsonIn);
        // Only keys that are present overwrite fields; the others keep their current values.
        if (jo.has("id"))
            id = jo.getString("id");
        if (jo.has("name"))
            name = jo.getString("name");
        if (jo.has("groupId"))
            groupId = jo.getString("groupId");
    }

    public final String getId() {
        return id;
    }

    public final String getGroupId() {
        return groupId;
    }

    @Override
    public final String toString() {
        // The display text is the name alone; id and group are left out.
        return name;
    }
}
