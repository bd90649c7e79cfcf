package app.plugin;

import app.core.action.ActionStore;
import app.core.items.StateItem;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.notification.NotificationCenter;
import app.core.notification.NotificationOption;
import app.core.state.StateManager;
import app.core.state.event.ChoiceListUpdateEvent;
import app.core.text.AppPaths;
import app.core.text.TriggerDispatcher;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.events2.Notification;
import app.plugin.event.DataChangeEvent;
import app.plugin.option.PluginOption;

import com.google.common.eventbus.Subscribe;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import org.json.JSONObject;

/**
 * Runs the installed plugins: finds them in the plugins folder (one folder each, with an
 * entry.tp), starts the enabled ones, and talks to them over a loopback TCP server, one JSON
 * object per line in both directions. Incoming lines go through PluginMessageTask; outgoing
 * messages arrive on the bus and go to the socket the plugin paired with.
 * It also keeps the plugin states for the state pickers and the connector short ids.
 */
public final class PluginManager {
	/** Port of the loopback server the plugins connect to, unless the preference "plugin.port" names another. */
	public static final int PORT = 12136;
	private static final String TAG = "Plugin System";
	private static PluginManager instance;

	private final ArrayList<Plugin> plugins = new ArrayList<Plugin>();
	/** Plugin id -> its states, in the order they were added. */
	private final LinkedHashMap<String, ArrayList<StateItem>> stateItems = new LinkedHashMap<String, ArrayList<StateItem>>();
	/** "pluginId|connectorKey" -> short id, and "pluginId|shortId" -> connectorKey. */
	private final HashMap<String, String> shortIds = new HashMap<String, String>();
	private final HashMap<String, String> connectorKeys = new HashMap<String, String>();
	private final HashMap<String, Integer> idBases = new HashMap<String, Integer>();
	private final List<PluginConnection> connections = new CopyOnWriteArrayList<PluginConnection>();
	private ServerSocket server;
	private int nextPriority = 100;
	private String activePage = "";
	private volatile boolean scanning = false;

	private PluginManager() {
		EventBus2.getInstance().register(this);
	}

	public static synchronized PluginManager getInstance() {
		if (instance == null) {
			instance = new PluginManager();
		}
		return instance;
	}

	/**
	 * Loads the plugins from the plugins folder, opens the server and starts the enabled ones.
	 */
	public void startPlugins() {
		loadPlugins();
		startServer();
		for (Plugin p : getPlugins()) {
			if (p.isEnabled()) {
				p.start2();
			}
		}
	}

	/**
	 * Scans the plugins folder: every sub folder with an entry.tp that parses becomes a plugin.
	 * Folders already loaded are skipped.
	 */
	private void loadPlugins() {
		File root = new File(AppPaths.getPluginsFolder());
		File[] folders = root.listFiles(File::isDirectory);
		if (folders == null) {
			return;
		}
		scanning = true;
		try {
			for (File folder : folders) {
				if (!scanning) {
					break;
				}
				if (!new File(folder, "entry.tp").isFile() || isLoaded(folder)) {
					continue;
				}
				addPlugin(Plugin.loadFromFolder(folder));
			}
		} finally {
			scanning = false;
		}
	}

	private boolean isLoaded(File folder) {
		synchronized (plugins) {
			for (Plugin p : plugins) {
				if (p.getFolderName().equals(folder.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds a parsed plugin (null is ignored); a plugin with the same id replaces the old one.
	 * @return true when it was added
	 */
	public boolean addPlugin(Plugin plugin) {
		if (plugin == null) {
			return false;
		}
		synchronized (plugins) {
			Plugin old = getPlugin(plugin.getId());
			if (old != null) {
				plugins.remove(old);
			}
			plugins.add(plugin);
			Collections.sort(plugins);
		}
		// The palette lists the plugins' categories; it is built again on next use.
		ActionStore.getInstance().refresh();
		Logger.getInstance().logInfo(TAG, "Loaded plug-in " + plugin.getName() + " (" + plugin.getId() + ")");
		return true;
	}

	/** The loaded plugins, sorted by name. */
	public ArrayList<Plugin> getPlugins() {
		synchronized (plugins) {
			return new ArrayList<Plugin>(plugins);
		}
	}

	/** The loaded plugin with the given id, or null. */
	public Plugin getPlugin(String pluginId) {
		if (pluginId == null) {
			return null;
		}
		synchronized (plugins) {
			for (Plugin p : plugins) {
				if (p.getId().equals(pluginId)) {
					return p;
				}
			}
		}
		return null;
	}

	/** Priority for the next plugin category: plugin categories follow the built-in ones in load order. */
	public synchronized int getParseContext() {
		return nextPriority++;
	}

	/** A base below 1000 that is unique to the plugin, for its allocated ids (base + 1000 * i). */
	public synchronized int getIdBase(Plugin plugin) {
		Integer base = idBases.get(plugin.getId());
		if (base == null) {
			base = idBases.size() + 1;
			idBases.put(plugin.getId(), base);
		}
		return base;
	}

	/**
	 * Lists a plugin state for the pickers; a state with the same id replaces the earlier one.
	 * @param dynamic true for a state the plugin created at run time
	 */
	public synchronized void addStateItem(StateItem item, String pluginId, boolean dynamic) {
		ArrayList<StateItem> items = stateItems.computeIfAbsent(pluginId, k -> new ArrayList<StateItem>());
		items.removeIf(i -> i.getId().equals(item.getId()));
		items.add(item);
		if (dynamic) {
			Logger.getInstance().logInfo(TAG, "State created by " + pluginId + ": " + item.getId());
		}
	}

	private synchronized void removeStateItem(String stateId) {
		for (ArrayList<StateItem> items : stateItems.values()) {
			items.removeIf(i -> i.getId().equals(stateId));
		}
	}

	private synchronized StateItem findStateItem(String stateId) {
		for (ArrayList<StateItem> items : stateItems.values()) {
			for (StateItem i : items) {
				if (i.getId().equals(stateId)) {
					return i;
				}
			}
		}
		return null;
	}

	private String displayName(String pluginId, StateItem item) {
		Plugin p = getPlugin(pluginId);
		return (p != null ? p.getName() : pluginId) + " - " + item.getDescription();
	}

	/** Display names ("plugin - state") of all plugin states. */
	public synchronized Collection<String> getStateNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (String pluginId : stateItems.keySet()) {
			for (StateItem item : stateItems.get(pluginId)) {
				names.add(displayName(pluginId, item));
			}
		}
		return names;
	}

	/** The state id for a display name from getStateNames, or null. */
	public synchronized String getKeyFor(String name) {
		for (String pluginId : stateItems.keySet()) {
			for (StateItem item : stateItems.get(pluginId)) {
				if (displayName(pluginId, item).equals(name)) {
					return item.getId();
				}
			}
		}
		return null;
	}

	/** The display name ("plugin - state") of a plugin state id, or null when no plugin has it. */
	public synchronized String getPluginName(String stateId) {
		for (String pluginId : stateItems.keySet()) {
			for (StateItem item : stateItems.get(pluginId)) {
				if (item.getId().equals(stateId)) {
					return displayName(pluginId, item);
				}
			}
		}
		return null;
	}

	/** Menu of plugin -> group -> state; picking a state calls the listener with its id. */
	public synchronized Collection<MenuItem> buildItems(PluginSelectionListener listener) {
		ArrayList<MenuItem> result = new ArrayList<MenuItem>();
		for (String pluginId : stateItems.keySet()) {
			ArrayList<StateItem> items = stateItems.get(pluginId);
			if (items.isEmpty()) {
				continue;
			}
			Plugin p = getPlugin(pluginId);
			Menu pluginMenu = new Menu(p != null ? p.getName() : pluginId);
			LinkedHashMap<String, Menu> groups = new LinkedHashMap<String, Menu>();
			for (StateItem item : items) {
				MenuItem mi = new MenuItem(item.getDescription());
				mi.setOnAction(e -> listener.onPluginSelected(item.getId()));
				String group = item.getParentGroup();
				if (group == null || group.isBlank()) {
					pluginMenu.getItems().add(mi);
				} else {
					groups.computeIfAbsent(group, g -> {
						Menu m = new Menu(g);
						pluginMenu.getItems().add(m);
						return m;
					}).getItems().add(mi);
				}
			}
			result.add(pluginMenu);
		}
		return result;
	}

	/** Remembers the short id ("ksci") of a connector key, both ways. */
	public synchronized void setConnectorData(String pluginId, String shortId, String connectorKey) {
		shortIds.put(pluginId + "|" + connectorKey, shortId);
		connectorKeys.put(pluginId + "|" + shortId, connectorKey);
	}

	/** The short id of a connector key; a new one is made the first time. */
	public synchronized String getConnectorData(String pluginId, String connectorKey) {
		String shortId = shortIds.get(pluginId + "|" + connectorKey);
		if (shortId == null) {
			shortId = "pc_" + Long.toString(System.nanoTime() & 0xFFFFFFFFFL, 36);
			setConnectorData(pluginId, shortId, connectorKey);
		}
		return shortId;
	}

	/** Drops removed plugins with their states and loads new plugin folders. */
	public void refresh() {
		ArrayList<Plugin> removed = new ArrayList<Plugin>();
		synchronized (plugins) {
			for (Plugin p : plugins) {
				if (p.isRemoved()) {
					removed.add(p);
				}
			}
			plugins.removeAll(removed);
		}
		synchronized (this) {
			for (Plugin p : removed) {
				stateItems.remove(p.getId());
			}
		}
		loadPlugins();
	}

	/** Remembers the page shown on the device and tells the paired plugins. */
	public void setActivePage(String pagePath) {
		this.activePage = pagePath;
		JSONObject msg = new JSONObject();
		msg.put("type", "broadcast");
		msg.put("event", "pageChange");
		msg.put("pageName", pagePath);
		for (PluginConnection c : connections) {
			if (c.pluginId != null) {
				c.send(msg.toString());
			}
		}
	}

	/** Asks every running plugin to close and ends its process. */
	public void stopPlugins() {
		for (Plugin p : getPlugins()) {
			if (p.isRunning()) {
				p.stop();
			}
		}
	}

	/** Ends every plugin process that is left, also those of plugins only marked as stopped. */
	public void forceStopPlugins() {
		for (Plugin p : getPlugins()) {
			p.stop();
		}
	}

	public void forceClosePlugins() {
		forceStopPlugins();
	}

	/** Closes the server and all plugin connections. */
	public void stopServices() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
		server = null;
		for (PluginConnection c : connections) {
			c.close();
		}
		connections.clear();
	}

	public void stopAll() {
		stopPlugins();
		stopServices();
	}

	/** Forgets all plugins and their states, connectors and ids (before a restart). */
	public void clearAll() {
		synchronized (plugins) {
			plugins.clear();
		}
		synchronized (this) {
			stateItems.clear();
			shortIds.clear();
			connectorKeys.clear();
			idBases.clear();
			nextPriority = 100;
		}
	}

	/** True while the plugins folder is being scanned. */
	public boolean isRunning() {
		return scanning;
	}

	/** Ends a running folder scan after the current plugin. */
	public void stop() {
		scanning = false;
	}

	/** The plugin server port: preference "plugin.port", else PORT. */
	public static int getPort() {
		return (int) Pref.getInstance().getDouble("plugin.port", PORT);
	}

	private void startServer() {
		if (server != null) {
			return;
		}
		int port = getPort();
		try {
			server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			Logger.getInstance().logError(TAG, "Could not open the plug-in server on port " + port + ": " + e.getMessage());
			return;
		}
		ServerSocket s = server;
		Thread t = new Thread(() -> {
			while (!s.isClosed()) {
				try {
					Socket socket = s.accept();
					PluginConnection c = new PluginConnection(socket);
					connections.add(c);
					c.start();
				} catch (IOException e) {
					// server closed
				}
			}
		}, "Plugin Server");
		t.setDaemon(true);
		t.start();
		Logger.getInstance().logInfo(TAG, "Plug-in server listening on port " + port);
	}

	private void sendTo(String pluginId, String json) {
		for (PluginConnection c : connections) {
			if (pluginId != null && pluginId.equals(c.pluginId)) {
				c.send(json);
			}
		}
	}

	@Subscribe
	public void onPluginAction(PluginAction2 action) {
		sendTo(action.getPluginId(), action.toJson());
	}

	@Subscribe
	public void onPluginMessage(PluginMessage message) {
		sendTo(message.getPluginId(), message.toJson().toString());
	}

	@Subscribe
	public void onSettingsChanged(SettingsChangedEvent event) {
		sendTo(event.getPluginId(), event.getJson());
	}

	@Subscribe
	public void onPluginClose(PluginCloseEvent event) {
		JSONObject msg = new JSONObject();
		msg.put("type", "closePlugin");
		msg.put("pluginId", event.getPluginId());
		sendTo(event.getPluginId(), msg.toString());
	}

	@Subscribe
	public void onNotificationOption(ObsRequestEvent event) {
		JSONObject msg = new JSONObject();
		msg.put("type", "notificationOptionClicked");
		msg.put("notificationId", event.getNotificationId());
		msg.put("optionId", event.getOptionId());
		sendTo(event.getPluginId(), msg.toString());
	}

	/** One plugin socket: reads its lines and carries out what they ask. */
	private final class PluginConnection extends Thread implements PluginActions {
		private final Socket socket;
		private Writer out;
		private volatile String pluginId;

		PluginConnection(Socket socket) {
			super("Plugin Connection");
			setDaemon(true);
			this.socket = socket;
		}

		@Override
		public void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				String line;
				while ((line = in.readLine()) != null) {
					if (line.isBlank()) {
						continue;
					}
					Plugin plugin = getPlugin(pluginId);
					// The user's allow flag; the pro gates sit in PluginAction.execute and PluginEvent.calculate.
					boolean enabled = plugin != null && plugin.isEnabled();
					// Run on this thread, so the messages of one plugin are handled in order.
					new PluginMessageTask(line, enabled, this).run();
				}
			} catch (IOException e) {
				// connection ended
			} finally {
				close();
				connections.remove(this);
			}
		}

		synchronized void send(String json) {
			if (out == null) {
				return;
			}
			try {
				out.write(json);
				out.write("\n");
				out.flush();
			} catch (IOException e) {
				Logger.getInstance().logError(TAG, "Could not send to plug-in " + pluginId + ": " + e.getMessage());
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		@Override
		public void startPairing(String id) {
			pluginId = id;
			Plugin plugin = getPlugin(id);
			if (plugin == null) {
				Logger.getInstance().logError(TAG, "Pairing request from an unknown plug-in: " + id);
				return;
			}
			Logger.getInstance().logInfo(TAG, "Plug-in paired: " + plugin.getName() + " (" + id + ")");
			JSONObject info = new JSONObject();
			info.put("type", "info");
			info.put("status", "paired");
			info.put("pluginVersion", plugin.getVersion());
			info.put("sdkVersion", plugin.getSdkVersion());
			info.put("settings", plugin.settingsToJson().getJSONArray("values"));
			info.put("currentPagePath", activePage);
			send(info.toString());
		}

		@Override
		public void clearPairing() {
			pluginId = null;
		}

		@Override
		public void updateConnector(String connectorId, String shortId, int value) {
			String key = null;
			synchronized (PluginManager.this) {
				if (shortId != null && !shortId.isBlank()) {
					key = connectorKeys.get(pluginId + "|" + shortId);
				}
			}
			if (key == null && connectorId != null && !connectorId.isBlank()) {
				key = connectorId.startsWith("pc_") ? connectorId : "pc_" + pluginId + "_" + connectorId;
			}
			if (key != null) {
				StateManager.getInstance().updateState(key, value);
			}
		}

		@Override
		public void updateState(String id, String value) {
			StateManager.getInstance().setState(id, value, false);
		}

		@Override
		public void updateChoiceList(String id, ArrayList<String> list, String instanceId) {
			EventBus2.getInstance().post(new ChoiceListUpdateEvent(id, list, instanceId));
		}

		@Override
		public void updateStateList(String id, ArrayList<String> list) {
			app.core.state.State state = StateManager.getInstance().getState(id);
			if (state != null) {
				state.choices = list;
			}
			StateItem item = findStateItem(id);
			if (item != null) {
				item.setChoices(list);
			}
		}

		@Override
		public void triggerEvent(String eventId, StringStore states) {
			TriggerDispatcher.dispatch(new PluginOption(eventId, states));
		}

		@Override
		public void showNotification(String notificationId, String title, String msg, ArrayList<NotificationOption> options) {
			Notification n = new Notification();
			n.setId(notificationId);
			n.setTitle(title);
			n.setMessage(msg);
			n.setDateCreated(new Date());
			n.setLevel(1);
			n.setRead(false);
			n.setPinnedToTop(false);
			n.setPlugin(true);
			n.setPluginId(pluginId);
			for (NotificationOption o : options) {
				n.addAction(o);
			}
			NotificationCenter.getInstance().addNotification(n);
		}

		@Override
		public void updateActionData(String instanceId, String id, double minValue, double maxValue) {
			EventBus2.getInstance().post(new DataChangeEvent(instanceId, id, minValue, maxValue));
		}

		@Override
		public void updateSetting(String name, String value) {
			Plugin plugin = getPlugin(pluginId);
			if (plugin != null) {
				plugin.updateSetting(name, value);
			}
		}

		@Override
		public void createState(String id, String desc, String defaultValue, String parentGroup) {
			Plugin plugin = getPlugin(pluginId);
			app.core.state.State state = new app.core.state.State();
			state.id = id;
			state.description = desc;
			state.parentGroup = parentGroup == null ? "" : parentGroup;
			state.pluginName = plugin != null ? plugin.getName() : pluginId;
			state.type = 1;
			StateManager.getInstance().addState(state, defaultValue);
			StateItem item = new StateItem(id, desc, Plugin.placeholderPrefix + id + "}");
			item.setParentGroup(state.parentGroup);
			addStateItem(item, pluginId, true);
			if (plugin != null) {
				plugin.registerStateId(id);
			}
			StateManager.getInstance().refresh();
		}

		@Override
		public void removeState(String id) {
			StateManager.getInstance().removeState(id);
			removeStateItem(id);
			StateManager.getInstance().refresh();
		}
	}
}
