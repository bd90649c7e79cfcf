/*
 * Reads a plugin's description from the entry.tp JSON in its folder and keeps it: identity, start
 * commands, settings, categories and actions added at runtime. loadFromFolder fills a new instance
 * field by field and returns null when a required part is missing or unreadable. start2 launches
 * the plugin as an external process on a background thread. stop, disable and uninstall post a
 * PluginCloseEvent on EventBus2, and stop and uninstall then destroy the process after a short
 * wait. Setting values are kept in Pref under the display name and sent to the plugin as a JSON
 * "settings" message.
 */
package app.plugin;

import app.core.MainJavaFXApp;
import app.core.actions.ActionRecord;
import app.core.log.Logger;
import app.core.model3.Notice;
import app.core.text.AppPaths;
import app.core.utilities.Pref;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.events2.EventBus2;
import app.events2.FileUtil;
import app.events2.StreamLogger;
import app.events2.SystemUtils;
import app.plugin.PluginCloseEvent;
import app.plugin.SettingsChangedEvent;
import app.plugin.PluginSetting;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a plugin
 * The plugin is a collection of Categories (Groups above Actions and States) 
 * and Actions (which can be created or deleted at runtime) 
 * The plugin has a name, an id and a version of itself and also of the SDK (ApiVersion)
 *
 */
public class Plugin implements Comparable {
	public static final CharSequence placeholderPrefix = "${value:";
	private ArrayList<PluginCategory> categories = new ArrayList<PluginCategory>();
	private ArrayList<PluginSetting> settings = new ArrayList<PluginSetting>();
	/**
	 * Actions added and removed at runtime through addAction and removeAction, kept apart from the
	 * actions declared inside categories.
	 */
	private ArrayList<ActionRecord> actions = new ArrayList<ActionRecord>();
	/**
	 * Ids queued through addPendingChange; as a plain list it keeps duplicates.
	 */
	private ArrayList<String> pendingChanges = new ArrayList<String>();
	/**
	 * Appended to by registerStateId, with no duplicate check.
	 */
	private ArrayList<String> stateIds = new ArrayList<String>();
	/**
	 * Absolute path of the plugin folder; uninstall deletes this directory.
	 */
	private String folderPath = "";
	/**
	 * Generic start command, used when the current OS has no non-blank command of its own.
	 */
	private String startCommand = "";
	private String startCommandMac = "";
	private String startCommandWindows = "";
	private String startCommandLinux = "";
	private String pluginId = "";
	/**
	 * -1 means the base has not yet been fetched from PluginManager; allocateId fetches it on
	 * first need.
	 */
	private int idBase = -1;
	private String displayName = "";
	private int version = 0;
	/**
	 * Last path segment of the plugin folder; start2 uses it to build the working directory under
	 * the plugins folder.
	 */
	String folderName = "";
	private int sdkVersion = 7;
	/**
	 * Assigned on the thread started by start2, so it stays null until that thread's exec call
	 * returns.
	 */
	private Process process = null;
	private boolean removed = false;
	/**
	 * Set by addAction when a new action is added; nothing in this class clears it.
	 */
	private boolean actionsChanged = false;
	/**
	 * Taken from configuration.parentCategory and compared case-insensitively in matchesCategory.
	 */
	private String category = "";
	private boolean running = false;
	/**
	 * Caches the id handed out for each key, so a key keeps the id it got first.
	 */
	private HashMap<String, Integer> idMap = new HashMap<String, Integer>();

	/**
	 * Parses a plugin file (entry.tp)
	 * @param folder The plugin's root folder which contains at least one file called entry.tp
	 * @return Returns a plugin, parsed from the entry.tp file, if found, else null.
	 */
	public static Plugin loadFromFolder(File folder) {
		Plugin newPlugin = new Plugin();
		String basePath = folder.getAbsolutePath();
		newPlugin.folderPath = basePath;
		String filePath = basePath + File.separator + "entry.tp";
		// E.g. a folder /data/plugins/weather gives folderName "weather".
		newPlugin.folderName = basePath.substring(basePath.lastIndexOf(File.separator) + 1);
		Logger.getInstance().logInfo("Plugin System","Base Folder: "+newPlugin.folderName);
		String config = "";
		try {
			// A read failure, or a file holding only whitespace, ends parsing with null after
			// logging.
			config = FileUtil.readFile(filePath, Charset.forName("UTF-8"));
		} catch (IOException e1) {
			Logger.getInstance().logError("Plugin System","Could not load plugin entry file: "+filePath);
			return null;
		}
		if (config.trim().isEmpty()) {
			Logger.getInstance().logError("Plugin System","Could not load plugin: "+folder.getAbsolutePath());
			return null;
		}
		JSONObject json = null;
		try {
			json = new JSONObject(config);
		} catch (JSONException ex) {
			Logger.getInstance().logError("Plugin System","Invalid plugin: Entry file JSON is invalid, cannot be parsed - "+basePath);
			Logger.getInstance().logError("Plugin System","Invalid plugin: Error: "+ex.getLocalizedMessage());
			return null;
		}
		// Default colors, replaced below only by colors the configuration block provides.
		Color color = ColorPalette.getLightColor(13);
		Color colorDark = ColorPalette.getDarkColor(13);
		// Get sdk version
		int apiVersion = -1;
		// "api" wins over "sdk" when both exist; without either, the plugin is rejected. getInt
		// throws JSONException for a non-numeric value, and this method does not catch it.
		if (json.has("api") ) {
			apiVersion = json.getInt("api");
		} else if (json.has("sdk")) {
			apiVersion = json.getInt("sdk");
		} else {
			Logger.getInstance().logError("Plugin System","Invalid plugin: No SDK version found - "+basePath);
			return null;
		}
		newPlugin.sdkVersion = apiVersion;
		// Get plugin id
		String pluginId = "";
		// Both id and version are required, and a missing one rejects the plugin.
		if (json.has("id")) {
			pluginId = json.getString("id");
			newPlugin.pluginId = pluginId;
		} else {
			Logger.getInstance().logError("Plugin System","Invalid plugin: No plugin id found - "+basePath);
			return null;
		}
		// Get version
		int version = 0;
		if (json.has("version")) {
			version = json.getInt("version");
			newPlugin.version = version;
		} else {
			Logger.getInstance().logError("Plugin System","Invalid plugin: No plugin version found - "+basePath);
			return null;
		}
		
		// A missing name leaves displayName empty, while categories still receive the fallback "TP
		// Plugin" as pluginName.
		String pluginName = "TP Plugin";
		if (json.has("name")) {
			pluginName = json.getString("name");
			newPlugin.displayName = pluginName;
		} else {
			Logger.getInstance().logInfo("Plugin System","Missing Data: No plugin name found - "+basePath);
		}
		
		// Each start command defaults to an empty string when absent; start2 treats blank commands
		// as unset.
		newPlugin.startCommand = json.optString("plugin_start_cmd", "");
		newPlugin.startCommandMac = json.optString("plugin_start_cmd_mac", "");
		newPlugin.startCommandWindows = json.optString("plugin_start_cmd_windows", "");
		newPlugin.startCommandLinux = json.optString("plugin_start_cmd_linux", "");
		
		JSONObject pluginConfig = null;
		if (json.has("configuration")) {
			// Both colors and the parent category share one try block. If colorDark parses but
			// colorLight fails, the new dark color is kept, parentCategory is not read, and
			// category stays empty.
			try {
				pluginConfig = json.getJSONObject("configuration");
				if (pluginConfig.has("colorDark")) {
					colorDark = ColorUtil.fromHex(pluginConfig.getString("colorDark"));
				}
				if (pluginConfig.has("colorLight")) {
					color = ColorUtil.fromHex(pluginConfig.getString("colorLight"));
				}
				
				newPlugin.category = pluginConfig.optString("parentCategory");
			} catch (Exception ex) {
				Logger.getInstance().logError("Plugin System","Invalid data: The colors are not heximal string values, default colors will be used");
			}
		} else {
			Logger.getInstance().logInfo("Plugin System","Missing Data: No plugin config found, default will be used - "+basePath);
		}
		
		if (json.has("settings")) {
			// An exception stops the loop, but settings added before it stay in the list.
			try {
				JSONArray settingsJson = json.getJSONArray("settings");
				for (int v = 0; v < settingsJson.length(); v++) {
					JSONObject child = settingsJson.getJSONObject(v);
					// Settings are looked up in Pref by the plugin's display name together with
					// the setting name.
					String desc = newPlugin.displayName;
					PluginSetting sett = new PluginSetting();
					if (child.has("name")) sett.setName(child.getString("name"));
					if (child.has("default")) {
						sett.setDefaultValue(child.getString("default"));
					}
					// type
					if (child.has("type")) {
						// Type "text" in any letter case maps to 1, and any other type string maps
						// to 2; without a type key, setType is not called.
						sett.setType(child.getString("type").equalsIgnoreCase("text") ? 1 : 2);
					}
					// Both spellings are read; when both are present, maxLength is applied last
					// and wins.
					if (child.has("maxLenght")) sett.setMaxLength(child.getInt("maxLenght"));
					if (child.has("maxLength")) sett.setMaxLength(child.getInt("maxLength"));
					if (child.has("isPassword")) sett.setPassword(child.getBoolean("isPassword"));
					if (child.has("minValue")) sett.setMinValue(child.getInt("minValue"));
					if (child.has("maxValue")) sett.setMaxValue(child.getInt("maxValue"));
					if (child.has("readOnly")) sett.setReadOnly(child.getBoolean("readOnly"));
					if (child.has("tooltip")) {
						JSONObject nee = child.getJSONObject("tooltip");
						Notice not = Notice.fromJson(nee);
						sett.setTooltip(not);
					}
					
					// The declared default is passed as the fallback, and the returned value
					// becomes the setting's current value.
					String currVal = Pref.getInstance().getPluginSetting(desc, sett.getName(), sett.getDefaultValue());
					sett.setValue(currVal);
					newPlugin.settings.add(sett);
				}
			
				
			} catch (Exception ex) {
				Logger.getInstance().logError("Plugin System","Invalid data: The colors are not heximal string values, default colors will be used");
			}
		} else {
			Logger.getInstance().logInfo("Plugin System","Missing Data: No plugin config found, default will be used - "+basePath);
		}
				
		JSONArray categoriesJson = null;
		// A missing or non-array categories entry rejects the plugin.
		if (json.has("categories") ) {
			try {
				categoriesJson = json.getJSONArray("categories");
			} catch (JSONException ex) {
				Logger.getInstance().logError("Plugin System","Invalid plugin JSON: "+basePath+" | "+ex.getLocalizedMessage());
				return null;
			}
		} else {
			Logger.getInstance().logError("Plugin System","Invalid plugin: No categories found, plugin has no function - "+basePath);
			return null;
		}
		
		if (categoriesJson != null) {
			for (int i = 0; i < categoriesJson.length(); i++) {
				PluginCategory cat = null;
				// Each category is parsed with the manager's parse context and the plugin's
				// colors; entries that parse to null are skipped.
				cat = PluginCategory.parse(categoriesJson.getJSONObject(i), PluginManager.getInstance().getParseContext(), pluginId, pluginName, color, colorDark, newPlugin);
				if (cat != null) {
					if (newPlugin.categories != null) {
						newPlugin.categories.add(cat);
					}
				}
			}
		}
		
		Logger.getInstance().logInfo("Plugin System","Finished parsing the plug-in file.");
		return newPlugin;
	}

	public final ArrayList<PluginCategory> getCategories() {
		return this.categories;
	}

	public final String getStartCommand() {
		return startCommand;
	}
	
	public final String getStartCommandMac() {
		return startCommandMac;
	}
	
	public final String getStartCommandWindows() {
		return startCommandWindows;
	}
	
	public final String getStartCommandLinux() {
		return startCommandLinux;
	}

	public final String getName() {
		return displayName;
	}

	public final int getVersion() {
		return version;
	}

	public final String getFolderName() {
		return folderName;
	}

	/**
	 * Starts the plugin
	 */
	public final void start2() {
		// On Windows, macOS or Unix, the matching OS command is used if it is non-blank, otherwise
		// the generic one; e.g. on Windows with only plugin_start_cmd set, that command runs.
		String cmd = startCommand;
		// Use dedicated os-specific command if configured
		if (SystemUtils.isWindows() && !startCommandWindows.isBlank()) {
			cmd = startCommandWindows;
		} else if (SystemUtils.isMac() && !startCommandMac.isBlank()) {
			cmd = startCommandMac;
		} else if (SystemUtils.isUnix() && !startCommandLinux.isBlank()) {
			cmd = startCommandLinux;
		}
		// With no usable command the plugin is not launched, and running stays unchanged.
		if (cmd == null || cmd.isBlank()) {
			return;
		}
		String javaCmd = MainJavaFXApp.appDirectory + "runtime" + File.separator + "bin" + File.separator + "java";
		String folderCmd = AppPaths.getPluginsFolder() + File.separator;
		// %TP_JAVA_FILE% becomes the bundled runtime's java executable and %TP_PLUGIN_FOLDER% the
		// plugins folder with a trailing separator; e.g. "%TP_JAVA_FILE% -jar
		// %TP_PLUGIN_FOLDER%weather/w.jar".
		String resolved = cmd.replace("%TP_JAVA_FILE%", javaCmd).replace("%TP_PLUGIN_FOLDER%", folderCmd);
		new Thread(new Runnable() {
						
            public void run() {
            	try
        		{
        			// The working directory is the plugin's own folder, named by folderName,
        			// inside the plugins folder.
        			File directory = new File(AppPaths.getPluginsFolder() + File.separator+folderName+File.separator);
        			Logger.getInstance().logInfo("Plugin System","Executing plugin service: "+resolved);
        			// Runtime.exec(String) splits the command on whitespace, so a path containing
        			// spaces becomes several arguments.
        			process = Runtime.getRuntime().exec(resolved, null, directory);
        			// Both output streams are drained by loggers, so the child does not block on a
        			// full pipe and its output reaches the log.
        			StreamLogger errorLogger = new StreamLogger(process.getErrorStream(), "ERROR", "Plugin Instance");
        			errorLogger.start();
        			StreamLogger outputLogger = new StreamLogger(process.getInputStream(), "LOG  ", "Plugin Instance");
        			outputLogger.start();
        		} catch (IOException ex) {
        			// A launch failure is only logged; running has already been set to true by the
        			// calling thread.
        			Logger.getInstance().logError("Plugin System","Trying to execute the plugin service but it failed: "+ " " +resolved+"("+ex.getLocalizedMessage()+")");
        		}
            }
        }).start();
		// Set right after the thread starts, before exec has necessarily finished or succeeded.
		running = true;
	}

	public final String getId() {
		return pluginId;
	}

	public final String describeCommands() {
		// Gives one line per action with type3 1 and a non-blank command, across all categories;
		// returns an empty string when none qualify.
		String commands = "";
		for (PluginCategory c : categories) {
			for (PluginAction a : c.getActions()) {
				if (a.getType3() == 1 && a.getCommand() != null && !a.getCommand().isBlank()) {
					commands += " - Command: " + a.getCommand() + "\n";
				}
			}
		}
		return commands;
	}

	public final boolean isEnabled() {
		return Pref.getInstance().isPluginEnabled(this.pluginId);
	}

	public final void setEnabled(boolean value) {
		if (!value) {
			Pref.getInstance().disablePlugin(this.pluginId);
		} else {
			Pref.getInstance().enablePlugin(this.pluginId);
		}
	}

	/**
	 * Stops the plugin and deletes it
	 */
	public final void uninstall() {
		// The close event is posted and the plugin disabled before the wait. The process is
		// destroyed before the folder is deleted.
		EventBus2.getInstance().post(new PluginCloseEvent(pluginId));
		Pref.getInstance().disablePlugin(this.pluginId);
		try {
			// Give the plug-in time to finish its affairs
			Thread.sleep(500);
		} catch (InterruptedException e) {
			// An interrupted wait is printed, and the uninstall continues.
			e.printStackTrace();
		}
		if (process != null) {
			process.destroy();
		}
		File folder = new File(this.folderPath);
		if (folder.isDirectory()) {
			try {
				FileUtils.deleteDirectory(folder);
			} catch (IOException e) {
				Logger.getInstance().logError("Plugin Instance","Could not remove the plugin directory.");
			}
		}
		// removed is set even if the folder could not be deleted; the manager refresh runs
		// afterwards.
		removed = true;
		PluginManager.getInstance().refresh();
	}

	/**
	 * Disables the plug-in.
	 */
	public final void disable() {
		// Unlike stop, there is no wait and no process destroy: only the close event, the running
		// flag and the stopped mark in Pref.
		EventBus2.getInstance().post(new PluginCloseEvent(pluginId));
		running = false;
		Pref.getInstance().setPluginStopped(this.pluginId);
	}

	/**
	 * Stops a plugin
	 */
	public final void stop() {
		Logger.getInstance().logInfo("System","Sending stop message to "+this.displayName+" ("+this.pluginId+")");
		EventBus2.getInstance().post(new PluginCloseEvent(pluginId));
		Logger.getInstance().logInfo("System","Waiting for "+this.displayName+" ("+this.pluginId+") to finish its affairs.");
		try {
			// Give the plug-in time to finish its affairs
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Logger.getInstance().logInfo("System","Force closing the plugin process "+this.displayName+" ("+this.pluginId+")");
		// process is null if start2 never ran, or if its exec failed or has not yet returned.
		if (process != null) {
			process.destroy();
		}
		running = false;
	}

	public final void restart() {
		// Records the restart in Pref and launches again through start2, without stopping first.
		Pref.getInstance().setPluginRestarted(this.pluginId);
		this.start2();
	}

	public final boolean isRemoved() {
		return removed;
	}

	public final String getDescription() {
		// Returns the image path of the first category that has a non-empty one, or null when none
		// does.
		for (PluginCategory c : categories) {
			if (c.getImagePath() != null && !c.getImagePath().isEmpty()) {
				return c.getImagePath();
			} 
		}
		return null;
	}

	public final int getItemCount() {
		// Counts the states of all categories plus the runtime actions; actions declared inside
		// categories are not counted.
		int cnt = 0;
		for (PluginCategory cat : categories) {
			cnt += cat.getStates().size();
		}
		return cnt + actions.size();
	}

	public final boolean hasSettings() {
		if (settings.size() > 0) {
			return true; 
		}
		return false;
	}

	public final ArrayList<PluginSetting> getSettings() {
		return settings;
	}

	/**
	 * Resets all settings to their default values, stores them in the preferences and notifies the plug-in.
	 */
	public final void saveSettings() {
		// Every setting is reset to its default and stored under the display name; the plugin is
		// notified once, after the loop.
		for (PluginSetting sett : settings) {
			String pref = sett.getName();
			sett.setValue(sett.getDefaultValue());
			Pref.getInstance().setPluginSetting(this.displayName, pref,sett.getValue());
		}
		notifySettingsChanged();
	}
	
	/**
	 * Builds the settings message for the plug-in.
	 */
	public final JSONObject settingsToJson() {
		// E.g. settings a="1" and b="x" give {"type":"settings","values":[{"a":"1"},{"b":"x"}]},
		// with one single-key object per setting in list order.
		JSONObject newSettings = new JSONObject();
		JSONArray values = new JSONArray();
		for (PluginSetting sett : settings) {
			JSONObject obj = new JSONObject();
			obj.put(sett.getName(),sett.getValue());
			values.put(obj);
		}
		newSettings.put("type", "settings");
		newSettings.put("values", values);
		return newSettings;
	}
	
	/**
	 * Notifies the plug-in about an update of its settings.
	 */
	public final void notifySettingsChanged() {
		// The JSON is sent as a string together with the plugin id.
		EventBus2.getInstance().post(new SettingsChangedEvent(this.getId(), this.settingsToJson().toString()));
	}

	/**
	 * Synchronized with removeAction on this instance; getActions returns the live list without
	 * locking.
	 */
	public synchronized final void addAction(ActionRecord act) {
		for (ActionRecord a : actions ) {
			// Ids compare case-insensitively, so "Foo" is dropped when "foo" exists, and
			// actionsChanged stays as it was.
			if( a.getId().equalsIgnoreCase(act.getId())) {
				return;
			}
		}
		actions.add(act);
		actionsChanged = true;	
	}

	public synchronized final void removeAction(String actionId) {
		ActionRecord toRemove = null;
		// The whole list is scanned, so with several matches the last one is removed; removal does
		// not set actionsChanged.
		for (ActionRecord a : actions ) {
			if( a.getId().equalsIgnoreCase(actionId)) {
				toRemove = a;
			}
		}
		if( toRemove != null) {
			actions.remove(toRemove);
		}
	}

	public final ArrayList<ActionRecord> getActions() {
		return actions;
	}

	/**
	 * Sets a new setting value for this plugin and saves it to pref file
	 * @param settingName
	 * @param settingValue
	 */
	public final void updateSetting(String settingName, String settingValue) {
		boolean found = false;
		// Only the first case-insensitive name match is considered.
		for (PluginSetting s : settings) {
			if (s.getName().equalsIgnoreCase(settingName)) {
				// Only readOnly settings accept a value here. Any other match logs an error, and
				// because found stays false, the not-found error is also logged.
				if (s.isReadOnly()) {
					s.setValue(settingValue);
					found = true;
					Pref.getInstance().setPluginSetting(this.displayName, s.getName(),s.getValue());
				} else {
					Logger.getInstance().logError("Plugin Instance", "Updating a plug-in setting which is not readOnly is not allowed for setting with name '"+settingName+"'");
				}
				break;
			}
		}
		// The plugin is notified only when a value was actually stored.
		if (found) {
			notifySettingsChanged();
		} else {
			Logger.getInstance().logError("Plugin Instance", "Trying to update a plug-in setting that does not exist with name: "+settingName);
		}
	}

	/**
	 * @return Indicates whether or not the actions have been changed recently
	 */
	public final boolean hasActionsChanged() {
		return actionsChanged;
	}

	public final String getCategory() {
		return category;
	}

	/**
	 * Returns whether or not the plugin has the given category.
	 * @param activeTabID
	 * @return True if the plugin matches the given category or it is not assigned to a special category, else false.
	 */
	public final boolean matchesCategory(int activeTabID) {
		// Tab ids map to categories as 2 audio, 3 streaming, 4 content, 5 games, 6 homeautomation
		// and 7 social, compared case-insensitively.
		switch (activeTabID) {
		
		case 2:
			return (category.equalsIgnoreCase("audio"));
		case 4:
			return (category.equalsIgnoreCase("content"));
		case 5:
			return (category.equalsIgnoreCase("games"));
		case 6:
			return (category.equalsIgnoreCase("homeautomation"));
		case 7:
			return (category.equalsIgnoreCase("social"));
		case 3:
			return (category.equalsIgnoreCase("streaming"));
		default:
			// Any other tab matches only plugins outside those six categories; e.g. category "" or
			// "tools" matches tab 0, while "Games" does not.
			if ((category.equalsIgnoreCase("audio")) || (category.equalsIgnoreCase("content")) || (category.equalsIgnoreCase("games")) || (category.equalsIgnoreCase("homeautomation")) || (category.equalsIgnoreCase("social")) || (category.equalsIgnoreCase("streaming"))) {
				return false;
			} else {
				return true;
			}
		}
	}

	public final boolean isRunning() {
		return running;
	}

	public final boolean hasPendingChange(String catActionId) {
		return pendingChanges.contains(catActionId);
	}

	public final void addPendingChange(String catActionId) {
		// Duplicates are allowed; hasPendingChange only checks presence.
		pendingChanges.add(catActionId); 
	}

	/**
	 * Records the id of a state this plugin declared.
	 */
	public final void registerStateId(String stateId) {
		stateIds.add(stateId);
	}
	
	public final int getSdkVersion() {
		return sdkVersion;
	}
	
	@Override
	public String toString() {
		return this.displayName;
	}

	/**
	 * Resolves the category name of the given action: its sub category name, else the image path
	 * of its category, else the first image path of the plugin, else an empty string.
	 */
	public final String resolveValue(PluginAction action) {
		// Searches all categories for the first action whose id equals the given one ignoring
		// case; an unmatched action yields "".
		for (PluginCategory cat : categories) {
			for (PluginAction other : cat.getActions()) {
				if (other.getActionId().equalsIgnoreCase(action.getActionId())) {
					String subCat = "";
					if (other.getSubCategoryName() != null && !other.getSubCategoryName().isBlank()) {
						subCat = other.getSubCategoryName();
					}
					String result = subCat;
					// E.g. with no sub category and a category image path "weather.png", the
					// result is "weather.png". If that is blank too, the result is the first
					// non-empty image path of any category, else "".
					if (subCat == null || subCat.isBlank()) {
						result = cat.getImagePath();
					}
					if (result == null || result.isBlank()) {
						result = this.getDescription() == null ? "" : this.getDescription();
					}
					return result;
				}
			}
		}
		return "";
	}

	/**
	 * Tries to allocate a new id for the given key. 
	 * Id's are stored in a cache, so all usages for this key will be matched to the same id.
	 * @param key
	 * @return
	 */
	public final int allocateId(String key) {
		// A key seen before always gets its cached id back.
		if (idMap.containsKey(key)) {
			return idMap.get(key);
		}
		// The base is fetched from PluginManager once and reused for later keys.
		if (idBase == -1) {
			idBase = PluginManager.getInstance().getIdBase(this);
		}
		// Candidates are idBase plus multiples of 1000; with idBase 5 the first key gets 1005 and
		// the next 2005. After 899 distinct keys no candidate is free, and -1 is returned.
		for (int i = 1; i < 900; i++) {
			int toTry = idBase + (1000 * i);
			if (!idMap.values().contains(toTry)) {
				idMap.put(key, toTry);
				return toTry;
			}
		}
		return -1;
	}

	@Override
	public int compareTo(Object arg0) {
		// Orders plugins by display name ignoring case; passing a non-Plugin throws
		// ClassCastException.
		return this.displayName.toLowerCase().compareTo(((Plugin)arg0).displayName.toLowerCase());
	}
}
