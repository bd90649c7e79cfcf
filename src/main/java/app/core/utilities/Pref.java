package app.core.utilities;

import app.core.text.AppPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's preferences, kept in preferences.properties in the data root (beside the data
 * folder, so a backup restore does not replace the file under the running program). Every setter
 * writes the file at once; save() writes it too. Several getter names that mean the same thing
 * read one key. Values never stored come from DEFAULTS.
 */
public final class Pref {

    private static final String FILE_NAME = "preferences.properties";

    /** The log tags of the log settings panel; all of them are on at first start. */
    private static final String DEFAULT_LOG_TAGS = ";All;System;Initializing TP;Connection;Firewall Check"
            + ";USB Connection;MultipleConnection;Edit Button;Pages;Actions;Action Flow;Flows;Values;Events"
            + ";State System;Premade Controls;Image SnapShot;Settings;Tools;Touch Portal Updater;Services"
            + ";Asset Gallery;Auto-Backup;Page Export;Data Cleaning;Apple Script;Run Linux Script"
            + ";File Input/Output;HTTP Request;Lightroom;Page Navigation;Media Playback;OBS;Philips Hue"
            + ";Photoshop;Run Application;Batch Script;Run Shortcut;PowerShell;Run Bash Script;MelnoLor"
            + ";Streamlabs Desktop;Twitch;Utilities;Visuals;XSplit;Icon Editor;Plugin System"
            + ";Plugin Importer;Plugin Instance";

    private static final Properties DEFAULTS = new Properties();

    static {
        // main window state read by MainStage: width, height, maximized, left, top
        DEFAULTS.setProperty("main", "{\"w\":1143.0,\"h\":670.0,\"isMax\":false,\"l\":100,\"t\":100}");
        DEFAULTS.setProperty("language", "en");
        DEFAULTS.setProperty("connection.port", "13200");
        DEFAULTS.setProperty("page.start", AppPaths.defaultPage);
        DEFAULTS.setProperty("editor.tagEditor", "true");
        DEFAULTS.setProperty("ui.premadeControls", "true");
        DEFAULTS.setProperty("ui.showBadges", "true");
        DEFAULTS.setProperty("ui.showCloseHint", "true");
        DEFAULTS.setProperty("log.level", "2"); // LogLevel.LOG_LEVEL_ALL
        DEFAULTS.setProperty("log.tags", DEFAULT_LOG_TAGS);
        DEFAULTS.setProperty("log.maxSize", "400000");
        DEFAULTS.setProperty("obs.host", "127.0.0.1");
        DEFAULTS.setProperty("obs.port", "4455"); // the OBS websocket default
        DEFAULTS.setProperty("photoshop.host", "127.0.0.1");
        DEFAULTS.setProperty("xsplit.port", "13201");
    }

    private static Pref instance;

    private final File file;
    private final Properties values = new Properties(DEFAULTS);

    /** Reads the preferences file of the current data root; package-private for tests. */
    Pref() {
        file = new File(AppPaths.getAppDataPath(), FILE_NAME);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                // an unreadable file counts as empty: defaults apply
            }
        }
    }

    public static synchronized Pref getInstance() {
        if (instance == null) {
            instance = new Pref();
        }
        return instance;
    }

    /** Writes all stored preferences to the file. */
    public synchronized void save() {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            // the values stay in memory for this run
        }
    }

    private synchronized String get(String key) {
        return values.getProperty(key, "");
    }

    private synchronized void set(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        save();
    }

    private boolean getBoolean(String key) {
        return Boolean.parseBoolean(get(key));
    }

    private void setBoolean(String key, boolean value) {
        set(key, String.valueOf(value));
    }

    private int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- generic

    public String getString(String key) {
        return get(key);
    }

    public void putString(String key, String value) {
        set(key, value);
    }

    public double getDouble(String key, double def) {
        try {
            return Double.parseDouble(get(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void setDouble(String key, double value) {
        set(key, String.valueOf(value));
    }

    // ---------------------------------------------------------------- upgrade prompts

    /** Access to the "don't show the upgrade prompt again" choices. */
    public static UpsellChoices a() {
        return UpsellChoices.INSTANCE;
    }

    /**
     * The "don't show the upgrade prompt for this type again" choice. ProUpgradeDialogs reads true
     * as "proceed without the prompt", so it must never come from a stored or editable value.
     * Nothing in the program records the choice, so it is false for every type.
     */
    public static final class UpsellChoices {
        private static final UpsellChoices INSTANCE = new UpsellChoices();

        private UpsellChoices() {
        }

        public boolean m(int upgradeType) {
            return false;
        }
    }

    // ---------------------------------------------------------------- UI

    public String getLanguage() {
        return get("language");
    }

    public boolean isDebugMode() {
        return getBoolean("ui.debugMode");
    }

    public boolean isDevToolsEnabled() {
        return getBoolean("ui.devTools");
    }

    public boolean shouldShowCloseHint() {
        return getBoolean("ui.showCloseHint");
    }

    public void setCloseHintShown() {
        setBoolean("ui.showCloseHint", false);
    }

    public boolean isPremadeControlsEnabled() {
        return getBoolean("ui.premadeControls");
    }

    public boolean isShowBadges() {
        return getBoolean("ui.showBadges");
    }

    public void setScale(double scale) {
        set("page.scale", String.valueOf(scale));
    }

    public int getPaneWidth(int panel) {
        return getInt("panel." + panel + ".width", 300);
    }

    public void setPanelWidth(int panel, int width) {
        set("panel." + panel + ".width", String.valueOf(width));
    }

    /** Comma list of the action categories the user hid. */
    public String getActionCategoryList() {
        return get("categories.hiddenActions");
    }

    public void setActionCategoryList(String list) {
        set("categories.hiddenActions", list);
    }

    /** Comma list of the connector categories the user hid. */
    public String getConnectorCategoryList() {
        return get("categories.hiddenConnectors");
    }

    public void setConnectorCategoryList(String list) {
        set("categories.hiddenConnectors", list);
    }

    public boolean isCategoryExpanded(int category, String node) {
        return getBoolean("category." + category + "." + node + ".expanded");
    }

    public void setCategoryExpanded(int category, String node, boolean expanded) {
        setBoolean("category." + category + "." + node + ".expanded", expanded);
    }

    public boolean isFavorite(String actionName) {
        return getBoolean("favorite." + actionName);
    }

    public void setFavorite(String actionName, boolean favorite) {
        setBoolean("favorite." + actionName, favorite);
    }

    public String getIconPack(String def) {
        String pack = get("iconPack");
        return pack.isEmpty() ? def : pack;
    }

    public void setIconPack(String pack) {
        set("iconPack", pack);
    }

    // ---------------------------------------------------------------- editor widgets

    /** Whether action fields use the tag editor and the newer picker widgets. */
    public boolean isTagEditorEnabled() {
        return getBoolean("editor.tagEditor");
    }

    public boolean isTagEditingEnabled() {
        return isTagEditorEnabled();
    }

    public boolean useTagEditor() {
        return isTagEditorEnabled();
    }

    public boolean isSimpleMode() {
        return isTagEditorEnabled();
    }

    public boolean useAlternativeEditors() {
        return isTagEditorEnabled();
    }

    public boolean usesCustomPicker() {
        return isTagEditorEnabled();
    }

    // ---------------------------------------------------------------- file chooser start folders

    /** Folder where the last file or folder chooser ended; the next one starts there. */
    public String getLastDirectory() {
        return get("dir.last");
    }

    public void setLastDirectory(String dir) {
        set("dir.last", dir);
    }

    public String getLastFileDirectory() {
        return getLastDirectory();
    }

    public void setLastFileDirectory(String dir) {
        setLastDirectory(dir);
    }

    public void setLastFolderDirectory(String dir) {
        setLastDirectory(dir);
    }

    public String getLastFolder() {
        return getLastDirectory();
    }

    public void setLastFolder(String dir) {
        setLastDirectory(dir);
    }

    public String getDefaultDirectory() {
        return getLastDirectory();
    }

    public String getFolderStartPath() {
        return getLastDirectory();
    }

    /** Folder where the last image chooser ended. */
    public String getImageDirectory() {
        return get("dir.image");
    }

    public void setImageDirectory(String dir) {
        set("dir.image", dir);
    }

    public void setLastImageDirectory(String dir) {
        setImageDirectory(dir);
    }

    // ---------------------------------------------------------------- connection

    /** Port of the device server. */
    public int getPort() {
        return getInt("connection.port", 13200);
    }

    public void setConnectionType(String type) {
        set("connection.type", type);
    }

    public boolean isConnectionLocked() {
        return getBoolean("connection.locked");
    }

    /** Whether devices must present an allowed security code. */
    public boolean isSecurityCodeRequired() {
        return getBoolean("security.codeRequired");
    }

    public boolean isSecurityCodeEnabled() {
        return isSecurityCodeRequired();
    }

    /** Older "|" separated list of allowed security codes. */
    public String getCameraCodes() {
        return get("security.codes");
    }

    /** Allowed devices, as the caller stores them: StringCodec-encoded JSON [{name, code}]. */
    public String getCameraListJson() {
        return get("security.devices");
    }

    public void setCameraListJson(String encoded) {
        set("security.devices", encoded);
    }

    /** Page a device opens first; AppPaths.defaultPage unless the user picked another. */
    public String getStartPage() {
        return get("page.start");
    }

    public void setDefaultPage(String path) {
        set("page.start", path);
    }

    // ---------------------------------------------------------------- logging

    public int getLogLevel() {
        return getInt("log.level", 2);
    }

    public void setLogLevel(int level) {
        set("log.level", String.valueOf(level));
    }

    /** ";" separated list of the enabled log tags. */
    public String getLogTags() {
        return get("log.tags");
    }

    public void setLogTags(String tags) {
        set("log.tags", tags);
    }

    public int getMaxLogSize() {
        return getInt("log.maxSize", 400000);
    }

    public void setMaxLogSize(int size) {
        set("log.maxSize", String.valueOf(size));
    }

    public void setLoggingEnabled(boolean enabled) {
        setBoolean("log.enabled", enabled);
    }

    public boolean isLogRegexEnabled() {
        return getBoolean("log.regex");
    }

    public void setLogRegexEnabled(boolean enabled) {
        setBoolean("log.regex", enabled);
    }

    // ---------------------------------------------------------------- plugins

    public boolean isPluginEnabled(String pluginId) {
        return getBoolean("plugin." + pluginId + ".enabled");
    }

    public void enablePlugin(String pluginId) {
        setBoolean("plugin." + pluginId + ".enabled", true);
    }

    public void disablePlugin(String pluginId) {
        setBoolean("plugin." + pluginId + ".enabled", false);
    }

    public void setPluginStopped(String pluginId) {
        setBoolean("plugin." + pluginId + ".stopped", true);
    }

    public void setPluginRestarted(String pluginId) {
        setBoolean("plugin." + pluginId + ".stopped", false);
    }

    public synchronized String getPluginSetting(String plugin, String setting, String def) {
        return values.getProperty("pluginSetting." + plugin + "." + setting, def);
    }

    public void setPluginSetting(String plugin, String setting, String value) {
        set("pluginSetting." + plugin + "." + setting, value);
    }

    // ---------------------------------------------------------------- OBS

    public String getObsHost() {
        return get("obs.host");
    }

    public int getObsPort() {
        return getInt("obs.port", 4455);
    }

    public String getObsPassword() {
        return get("obs.password");
    }

    public void setObsPassword(String password) {
        set("obs.password", password);
    }

    // ---------------------------------------------------------------- Photoshop

    public String getPhotoshopHost() {
        return get("photoshop.host");
    }

    public String getPhotoshopPassword() {
        return get("photoshop.password");
    }

    public void setPhotoshopPassword(String password) {
        set("photoshop.password", password);
    }

    public boolean isPhotoshopSetupDone() {
        return getBoolean("photoshop.setupDone");
    }

    public void markPhotoshopSetupDone() {
        setBoolean("photoshop.setupDone", true);
    }

    // ---------------------------------------------------------------- Philips Hue

    /** Bridges as "ip*user|ip*user". */
    public String getHueBridges() {
        return get("hue.bridges");
    }

    public void setHueBridges(String bridges) {
        set("hue.bridges", bridges);
    }

    /** A single bridge set by hand (older form); used only when both ip and user are set. */
    public String getHueBridgeIp() {
        return get("hue.bridgeIp");
    }

    public String getHueBridgeUsername() {
        return get("hue.bridgeUsername");
    }

    public boolean isHueLinked() {
        return getBoolean("hue.linked");
    }

    public void markHueLinked() {
        setBoolean("hue.linked", true);
    }

    // ---------------------------------------------------------------- other integrations

    /** Port the XSplit extension connects to. */
    public int getXSplitPort() {
        return getInt("xsplit.port", 13201);
    }

    public boolean isStreamlabsScenesLoaded() {
        return getBoolean("streamlabs.scenesLoaded");
    }

    public void markStreamlabsScenesLoaded() {
        setBoolean("streamlabs.scenesLoaded", true);
    }

    public void setLightroomEnabled(boolean enabled) {
        setBoolean("lightroom.enabled", enabled);
    }

    public boolean isFirstRunDone() {
        return getBoolean("liveActions.firstRunDone");
    }

    public void markFirstRunDone() {
        setBoolean("liveActions.firstRunDone", true);
    }

    public boolean isAutoEnabled() {
        return getBoolean("actionCatalog.auto");
    }

    public void enableAuto() {
        setBoolean("actionCatalog.auto", true);
    }

    // ---------------------------------------------------------------- Twitch

    /** API access token (the "account" token), sent as the Bearer token. */
    public String getTwitchAccessToken() {
        return get("twitch.accessToken");
    }

    public void setTwitchAccountToken(String token) {
        set("twitch.accessToken", token);
    }

    /** Chat token ("oauth:..."); blank or "0000" means none. */
    public String getTwitchOAuthToken() {
        return get("twitch.chatToken");
    }

    public String getTwitchToken() {
        return getTwitchOAuthToken();
    }

    public void setTwitchChatToken(String token) {
        set("twitch.chatToken", token);
    }

    public String getTwitchUserId() {
        return get("twitch.userId");
    }

    public void setTwitchUserId(String id) {
        set("twitch.userId", id);
    }

    /** The login name, which is also the chat channel name. */
    public String getTwitchChannelName() {
        return get("twitch.login");
    }

    public void setTwitchLogin(String login) {
        set("twitch.login", login);
    }

    public void setTwitchDisplayName(String name) {
        set("twitch.displayName", name);
    }

    public boolean isTwitchInitialized() {
        return getBoolean("twitch.initialized");
    }

    public void setTwitchInitialized() {
        setBoolean("twitch.initialized", true);
    }
}
