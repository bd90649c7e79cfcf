package app.plugins.obs.triggers;

import app.core.model.Option;

/**
 * Trigger message: a screenshot of an OBS source arrived; the image is the base64 text of the
 * data URI OBS sent.
 */
public class ObsTransitionTrigger extends Option {
    private final String sourceName;
    private final String imageBase64;

    public ObsTransitionTrigger(String sourceName, String imageBase64) {
        this.sourceName = sourceName;
        this.imageBase64 = imageBase64;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getImageBase64() {
        return imageBase64;
    }
}
