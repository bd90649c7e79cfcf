package app.plugin;

/**
 * Bus event: the settings of a plugin changed; json is the "settings" message to send to it.
 */
public final class SettingsChangedEvent {
    private final String pluginId;
    private final String json;

    public SettingsChangedEvent(String pluginId, String json) {
        this.pluginId = pluginId;
        this.json = json;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getJson() {
        return json;
    }
}
