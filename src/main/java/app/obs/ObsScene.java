/*
 * Abstract model of one OBS scene that holds its name, its source names, its scene items and a
 * list of excluded source names. Subclasses supply refresh, the request that fetches items, and
 * how an item is created. apply and setPreview build a v5 ObsPacket or a legacy ObsRequest,
 * depending on what ObsConnection reports, and queue it there, but only once a scene name is set.
 * Scene item lookups compare names ignoring case, while excluded names must match exactly.
 */
package app.obs;

import app.integrations.obs.protocol.ObsPacket;
import app.integrations.obs.protocol.ObsSource;
import app.core.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class ObsScene {
    /**
     * Empty until set, and hasSceneName gates apply and setPreview on it.
     */
    private String sceneName = "";
    protected ArrayList<String> sourceNames = new ArrayList<String>();
    private ArrayList<ObsFilter2> sceneItems = new ArrayList<>();
    private String typeName = "";
    private ArrayList<String> excludedNames = new ArrayList<>();

    public ObsScene() {
        sourceNames = new ArrayList<String>();
    }

    public final boolean hasSceneName() {
        return !sceneName.isEmpty();
    }

    public final void setTypeName(final String typeName) {
        this.typeName = typeName;
    }

    public abstract void refresh();

    public abstract ObsRequest buildRequest();

    public abstract ObsSource createItem(String sourceName);

    public final String getTypeName() {
        return typeName;
    }

    public final String getSceneName() {
        return sceneName;
    }

    public final void setSceneName(final String sceneName) {
        this.sceneName = sceneName;
    }

    public final ArrayList<String> getSourceNames() {
        return sourceNames;
    }

    public final void setSourceNames(final ArrayList<String> sourceNames) {
        // Keeps the caller's list itself, so later changes on either side are shared.
        this.sourceNames = sourceNames;
    }

    public final void addSourceName(final String sourceName) {
        sourceNames.add(sourceName);
    }

    public final void setPreview() {
        if (hasSceneName()) {
            // The v5 path sends sceneName in an ObsPacket; the legacy path sends scene-name at the
            // default priority of 100.
            if (ObsConnection.getInstance().isV5()) {
                JSONObject temp = new JSONObject();
                temp.put("sceneName", this.sceneName);
                ObsConnection.getInstance().queueCommand(new ObsPacket("SetCurrentPreviewScene", temp));
            } else {
                ObsRequest request = new ObsRequest("SetPreviewScene");
                request.putString("scene-name", sceneName);
                ObsConnection.getInstance().queueCommand(request);
            }
        } else {
            Logger.getInstance().logError("OBS", "Failed to set current scene to preview. "
                    + "Scene is not known to Padlight. Maybe the "
                    + "scene is just new and you should restart "
                    + "Padlight to retrieve the latest changes. Maybe "
                    + "the scene has been renamed. (scene name: "
                    + this.sceneName + ")");
        }
    }

    public final ObsFilter2 findItem(String sourceName) {
        // Never returns null: a miss gives a new placeholder with an empty name and this scene's
        // name, which addItems tests with hasName.
        for (ObsFilter2 item : sceneItems) {
            if (item.getName().equalsIgnoreCase(sourceName)) {
                return item;
            }
        }
        return new ObsFilter2("", sceneName);
    }

    public final void addItems(ArrayList<ObsFilter2> source) {
        for (ObsFilter2 sourceItem : source) {
            // Adds only sources whose findItem result has no name. Because each added item is
            // found on later passes, names repeated within the given list are added once.
            if (!findItem(sourceItem.getName()).hasName()) {
                sceneItems.add(sourceItem);
            }
        }
    }

    public final ArrayList<ObsFilter2> getSceneItems() {
        return sceneItems;
    }

    public final void removeItem(String source) {
        // The iterator's remove drops every case-insensitive match during the loop without a
        // ConcurrentModificationException.
        Iterator<ObsFilter2> iter = sceneItems.iterator();
        while (iter.hasNext()) {
            ObsFilter2 f = iter.next();
            if (f.getName().equalsIgnoreCase(source)) {
                iter.remove();
            }
        }
    }

    public final void addItem(String source) {
        // No duplicate check here, unlike addItems.
        sceneItems.add(new ObsFilter2(source, sceneName));
    }

    public final void addExcludedName(String source) {
        excludedNames.add(source);
    }

    public final void removeExcludedName(String source) {
        // Removes only the first equal entry.
        excludedNames.remove(source);
    }

    public final boolean isExcluded(String source) {
        return excludedNames.contains(source);
    }

    private String requestId = "";

    /**
     * Id of the request whose reply this scene waits for ("" when none).
     */
    public final String getRequestId() {
        return requestId;
    }

    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * True for a scene that holds scene items of its own (v5 scenes of the model).
     */
    public boolean isGroup() {
        return false;
    }

    /**
     * The item of this source in this scene, to show, hide or toggle.
     */
    public final ObsSource getItem(String sourceName) {
        // Delegates to the subclass's createItem on every call; nothing here caches the result.
        return createItem(sourceName);
    }

    /**
     * Makes this scene the program scene.
     */
    public final void apply() {
        if (hasSceneName()) {
            if (ObsConnection.getInstance().isV5()) {
                JSONObject temp = new JSONObject();
                temp.put("sceneName", this.sceneName);
                ObsConnection.getInstance().queueCommand(new ObsPacket("SetCurrentProgramScene", temp));
            } else {
                // 124 is the id for which handleResponse in ObsConnection2 logs a scene change.
                ObsRequest request = new ObsRequest("SetCurrentScene", 124);
                request.putString("scene-name", sceneName);
                ObsConnection.getInstance().queueCommand(request);
            }
        } else {
            Logger.getInstance().logError("OBS", "Failed to set current scene. Scene is not known to Padlight. "
                    + "Maybe the scene is just new or has been renamed; restart Padlight to retrieve the latest changes.");
        }
    }

    /**
     * Makes this scene the preview scene (studio mode).
     */
    public final void applyNow() {
        // Same effect as setPreview; it adds no separate path.
        setPreview();
    }
}
