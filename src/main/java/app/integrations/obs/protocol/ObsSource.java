package app.integrations.obs.protocol;

import app.obs.ObsConnection;
import app.obs.ObsFilter2;
import app.obs.ObsRequest;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One scene item as OBS websocket v5 lists it: source name, scene item id, the scene (or group)
 * it sits in, whether it is a group, and the source's filters.
 */
public class ObsSource {
    private final String name;
    private final int sceneItemId;
    private final String sceneName;
    private boolean group;
    private ArrayList<ObsFilter2> filters = new ArrayList<>();

    public ObsSource(String name, int sceneItemId, String sceneName) {
        this.name = name;
        this.sceneItemId = sceneItemId;
        this.sceneName = sceneName;
    }

    public final String getName() {
        return name;
    }

    /**
     * The scene or group this item sits in.
     */
    public final String getGroupName() {
        return sceneName;
    }

    public final boolean isGroup() {
        return group;
    }

    public final void setGroup(boolean group) {
        this.group = group;
    }

    public final ArrayList<ObsFilter2> getFilters() {
        return filters;
    }

    public final void setFilters(ArrayList<ObsFilter2> filters) {
        this.filters = filters;
    }

    /**
     * Never returns null. When no filter matches, ignoring case, it returns a placeholder with an
     * empty name.
     */
    public final ObsFilter2 getFilter(String filterName) {
        for (ObsFilter2 filter : filters) {
            if (filter.getName().equalsIgnoreCase(filterName)) {
                return filter;
            }
        }
        return new ObsFilter2("", name);
    }

    /**
     * Filter created in OBS: adds it unless a filter of that name, ignoring case, is known.
     */
    public final void setKind(String filterName) {
        if (!getFilter(filterName).hasName()) {
            filters.add(new ObsFilter2(filterName, name));
        }
    }

    /**
     * Filter removed in OBS: drops every filter of that name, ignoring case. The item keeps its
     * own name.
     */
    public final void setName(String filterName) {
        Iterator<ObsFilter2> iter = filters.iterator();
        while (iter.hasNext()) {
            if (iter.next().getName().equalsIgnoreCase(filterName)) {
                iter.remove();
            }
        }
    }

    /**
     * Filter switched on or off in OBS: the filter is looked up; its state is kept as a state
     * channel by the caller, not here.
     */
    public final ObsFilter2 setValue(String filterName) {
        return getFilter(filterName);
    }

    /**
     * GetSceneItemEnabled for this item. The request id "reqVisibility-<id>-<scene>" tells the
     * reply handler which item the answer is for.
     */
    public final ObsPacket getRequest() {
        JSONObject data = new JSONObject();
        data.put("sceneName", sceneName);
        data.put("sceneItemId", sceneItemId);
        return new ObsPacket("GetSceneItemEnabled", data, "reqVisibility-" + sceneItemId + "-" + sceneName);
    }

    public final int getSceneItemId() {
        return sceneItemId;
    }

    /**
     * This item, or for an item without scene (looked up in an unknown scene) the same item in
     * the given scene.
     */
    public final ObsSource inScene(String scene) {
        if (sceneName != null && !sceneName.isEmpty()) {
            return this;
        }
        return new ObsSource(name, sceneItemId, scene);
    }

    public final void show() {
        setVisible(true);
    }

    public final void hide() {
        setVisible(false);
    }

    /**
     * Shows or hides the item in its scene: v5 SetSceneItemEnabled by item id, v4
     * SetSceneItemProperties by name.
     */
    public final void setVisible(boolean visible) {
        if (ObsConnection.getInstance().isV5()) {
            JSONObject data = new JSONObject();
            data.put("sceneName", sceneName);
            data.put("sceneItemId", sceneItemId);
            data.put("sceneItemEnabled", visible);
            ObsConnection.getInstance().queueCommand(new ObsPacket("SetSceneItemEnabled", data));
        } else {
            ObsRequest request = new ObsRequest("SetSceneItemProperties");
            request.putString("scene-name", sceneName);
            request.putString("item", name);
            request.putBoolean("visible", visible);
            ObsConnection.getInstance().queueCommand(request);
        }
    }

    /**
     * Asks OBS for the item's state; the reply handler sends the inverse (v5 request id
     * "sourceToggle-<id>-<scene>", v4 id 110).
     */
    public final void toggle() {
        if (ObsConnection.getInstance().isV5()) {
            JSONObject data = new JSONObject();
            data.put("sceneName", sceneName);
            data.put("sceneItemId", sceneItemId);
            ObsConnection.getInstance().queueCommand(new ObsPacket("GetSceneItemEnabled", data, "sourceToggle-" + sceneItemId + "-" + sceneName));
        } else {
            ObsRequest request = new ObsRequest("GetSceneItemProperties", 110);
            request.putString("scene-name", sceneName);
            request.putString("item", name);
            ObsConnection.getInstance().queueCommand(request);
        }
    }
}
