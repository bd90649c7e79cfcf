package app.plugins.obs.triggers;

import app.core.model.Option;

/**
 * Trigger message: the OBS preview scene changed to the given scene.
 */
public class ObsPreviewSceneChangeTrigger extends Option {
    private final String sceneName;

    public ObsPreviewSceneChangeTrigger(String sceneName) {
        this.sceneName = sceneName;
    }

    public final String getSceneName() {
        return sceneName;
    }
}
