package app.plugin;

/**
 * Bus event: the user clicked an option of a plugin's notification; it goes back to the plugin.
 */
public final class ObsRequestEvent {
    private final String pluginId;
    private final String notificationId;
    private final String optionId;

    public ObsRequestEvent(String pluginId, String notificationId, String optionId) {
        this.pluginId = pluginId;
        this.notificationId = notificationId;
        this.optionId = optionId;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getOptionId() {
        return optionId;
    }
}
