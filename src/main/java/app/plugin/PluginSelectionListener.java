package app.plugin;

/**
 * Told which plugin state the user picked in a plugin state menu.
 */
public interface PluginSelectionListener {
    void onPluginSelected(String stateId);
}
