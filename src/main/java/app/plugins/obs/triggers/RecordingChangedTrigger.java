package app.plugins.obs.triggers;

import app.core.model.Option;

/**
 * Trigger message: OBS studio mode was switched on or off.
 */
public class RecordingChangedTrigger extends Option {
    private final boolean studioMode;

    public RecordingChangedTrigger(boolean studioMode) {
        this.studioMode = studioMode;
    }

    public final boolean isStudioMode() {
        return studioMode;
    }
}
