package app.obs.impl;

import app.integrations.obs.protocol.ObsSource;
import app.obs.ObsRequest;
import app.obs.ObsScene;

/**
 * Legacy-protocol (websocket v4) scene: its source names come with the scene list, its filters
 * through a GetSourceFilters request (id 109) sent in the scene batch.
 */
public final class SceneImpl extends ObsScene {

    public SceneImpl() {
        super();
    }

    @Override
    public void refresh() {
    }

    /**
     * GetSourceFilters for this scene; the 109 reply adds the filters to this scene.
     */
    @Override
    public ObsRequest buildRequest() {
        if (!hasSceneName()) {
            return null;
        }
        ObsRequest request = new ObsRequest("GetSourceFilters", 109);
        request.putString("sourceName", getSceneName());
        return request;
    }

    /**
     * v4 items are addressed by name, so the item id is not needed.
     */
    @Override
    public ObsSource createItem(String sourceName) {
        return new ObsSource(sourceName, 0, getSceneName());
    }

    /**
     * Scene item removed in OBS: drops the source name.
     */
    public void setFilterName(String sourceName) {
        sourceNames.remove(sourceName);
    }

    /**
     * Scene item added in OBS: adds the source name unless it is there.
     */
    public void updateSetting(String sourceName) {
        if (!sourceNames.contains(sourceName)) {
            sourceNames.add(sourceName);
        }
    }
}
