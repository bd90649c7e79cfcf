package app.plugin;

/**
 * Bus event: a plugin is being stopped, disabled or removed and is to be told to close.
 */
public final class PluginCloseEvent {
    private final String pluginId;

    public PluginCloseEvent(String pluginId) {
        this.pluginId = pluginId;
    }

    public String getPluginId() {
        return pluginId;
    }
}
