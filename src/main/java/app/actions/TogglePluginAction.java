/*
 * Starts or stops one plugin, chosen by id, through the PluginManager singleton. Property kA holds
 * the request, 0 to start and 1 to stop, and kPid holds the plugin id. execute checks the id,
 * finds the plugin and acts only when its running state fits the request, logging every other
 * case. The editor pane offers two combo boxes that write these properties; it is built once and
 * then reused from childPane.
 */
package app.actions;

import app.core.log.Logger;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.frames.Messages;
import app.plugin.Plugin;
import app.plugin.PluginManager;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class TogglePluginAction extends BaseAction {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public TogglePluginAction() {
		putAttribute("kActionType", "UTILITY_TOGGLE_PLUGIN_ACTION");
		putAttribute("kName", Messages.getString("TogglePluginAction.title_start_stop_plugin"));
		putAttribute("kMN", Messages.getString("TogglePluginAction.title_start_stop_plugin"));
		putAttribute("kCI", 5001);
		putAttribute("kColorIndex", 2);
		putAttribute("kIsEvent", false);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
		putAttribute("link_ref", "utility-start-stop-plugin");

		// Action specific properties
		putProperty("kA", 0);
		putProperty("kPid", "");
	}

	@Override
	public void execute(StringStore appLogic) {

		int action = (int) getProperty("kA");
		String pluginId = (String) getProperty("kPid");
		// A null or blank id, such as the empty constructor default, is logged and stops here
		// before the plugin manager is asked.
		if (pluginId == null || pluginId.isBlank()) {
			Logger.getInstance().logError("Utilities",
					"Cannot start/stop plugin. The given plugin id is empty: " + pluginId);
			return;
		}

		// Retrieve plugin
		Plugin plugin = PluginManager.getInstance().getPlugin(pluginId);
		if (plugin == null) {
			Logger.getInstance().logError("Utilities",
					"Cannot start/stop plugin. Could not find plugin with id " + pluginId);
			return;
		}

		// Handle start/stop action
		switch (action) {
			// Start calls restart only when the plugin is not running, and stop calls disable only
			// when it is running, so repeating the same request logs an error instead of acting
			// twice.
			case 0:
				if (!plugin.isRunning()) {
					plugin.restart();
				} else {
					Logger.getInstance().logError("Utilities", "Cannot start plugin. Plugin already started.");
				}
				break;
			case 1:
				if (plugin.isRunning()) {
					plugin.disable();
				} else {
					Logger.getInstance().logError("Utilities", "Cannot stop plugin. Plugin not running.");
				}
				break;
			// Any other kA value, for example 2, ends here and is only logged.
			default:
				Logger.getInstance().logError("Utilities", "Could not handle the plugin state. " +
						"Unexpected value received for start/stop: " + action);
		}
	}

	@Override
	public Pane buildPane(final int width, final int marginTop, final int marginBottom,
						  final int radiusTopLeft, final int radiusBottomLeft) {

		// Once built, the same pane is returned on every later call, whatever size and radius
		// arguments are passed.
		if(childPane != null) {
			return childPane;
		}

		final ArrayList<OptionItem> startStopOptions = new ArrayList<>();
		startStopOptions.add(new OptionItem(0, Messages.getString("General_start")));
		startStopOptions.add(new OptionItem(1, Messages.getString("General_stop")));

		childPane = new OptionRow(this);
		// Preselects the OptionItem whose id equals kA; the handler stores the chosen item's id
		// back, so the ids 0 and 1 line up with the cases in execute.
		childPane.addComboBox(1, OptionItem.findById((int) getProperty("kA"), startStopOptions),
				startStopOptions, (final Object option) -> {
					OptionItem selected = (OptionItem) option;
					int action = selected.getItemId();
					setProperty("kA", action);
				});

		// The second box lists the plugins the manager returns and preselects the one for the
		// stored kPid; picking a plugin stores its id in kPid.
		Plugin plugin = PluginManager.getInstance().getPlugin((String) getProperty("kPid"));
		childPane.addComboBox(3, plugin, PluginManager.getInstance().getPlugins(), (Object o) -> {
			setProperty("kPid", ((Plugin)o).getId());
		});

		return childPane;
	}
}
