package app.plugin;

import java.util.ArrayList;

import javafx.util.Pair;

/**
 * Fills a fresh PluginAction or PluginEvent from a catalog entry of the action tree. The entry's
 * args are: 0 the plugin id, 1 the action (or event) id, 11 the data fields (List of PluginField),
 * 12 the values (List of PluginValue); the definition itself is copied from the loaded plugin.
 * The params are (key, value) properties set on the action.
 */
public final class PluginCatalog {

	private PluginCatalog() {
	}

	public static void configureAction(PluginAction action, Object[] args, ArrayList<Pair<String, Object>> params) {
		PluginAction definition = findAction(arg(args, 0), arg(args, 1));
		if (definition != null) {
			action.fromJson(definition.toJsonString());
		}
		if (args != null && args.length > 11 && args[11] instanceof ArrayList) {
			action.setDataItems((ArrayList<PluginField>) args[11]);
		}
		if (args != null && args.length > 12 && args[12] instanceof ArrayList) {
			action.setValues((ArrayList<PluginValue>) args[12]);
		}
		if (params != null) {
			for (Pair<String, Object> p : params) {
				action.setProperty(p.getKey(), p.getValue());
			}
		}
	}

	public static void configureEvent(PluginEvent event, Object[] args) {
		PluginEvent definition = findEvent(arg(args, 0), arg(args, 1));
		if (definition != null) {
			event.fromJson(definition.toJsonString());
		}
	}

	private static String arg(Object[] args, int index) {
		return args != null && args.length > index && args[index] != null ? String.valueOf(args[index]) : "";
	}

	private static PluginAction findAction(String pluginId, String actionId) {
		Plugin plugin = PluginManager.getInstance().getPlugin(pluginId);
		if (plugin == null) {
			return null;
		}
		for (PluginCategory c : plugin.getCategories()) {
			for (PluginAction a : c.getActions()) {
				if (a.getActionId().equals(actionId)) {
					return a;
				}
			}
			for (PluginAction a : c.getConnectors()) {
				if (a.getActionId().equals(actionId)) {
					return a;
				}
			}
		}
		return null;
	}

	/** A definition-built event keeps its own id in the pluginId field. */
	private static PluginEvent findEvent(String pluginId, String eventId) {
		Plugin plugin = PluginManager.getInstance().getPlugin(pluginId);
		if (plugin == null) {
			return null;
		}
		for (PluginCategory c : plugin.getCategories()) {
			for (PluginEvent e : c.getEvents()) {
				if (e.getPluginId().equals(eventId)) {
					return e;
				}
			}
		}
		return null;
	}
}
