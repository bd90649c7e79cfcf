package app.plugin.option;

import app.core.model.Option;
import app.core.model3.StringStore;

/**
 * Trigger message: a plugin fired one of its events ("triggerEvent"); the target holds the
 * states the plugin sent with it. getPluginId() gives the fired event's id, the value a
 * PluginEvent compares with the id it keeps in its pluginId field.
 */
public final class PluginOption extends Option {
    private final String eventId;

    public PluginOption(String eventId, StringStore states) {
        this.eventId = eventId;
        this.target = states;
    }

    public String getPluginId() {
        return eventId;
    }
}
