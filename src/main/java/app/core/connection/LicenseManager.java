package app.core.connection;

import app.core.connection.events.ConnectionsChangedEvent;
import app.core.events.page.DynamicTextKeeper;
import app.core.log.Logger;
import app.core.model2.RestoreFailedEvent;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.core.pages.ClipboardManager;
import app.core.process.ProcessChecker;
import app.core.server.connection.PageAssignment;
import app.core.text.AppPaths;
import app.core.text.image.ImageTargets;
import app.core.updater.UpdateChecker;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.upgrades.FeatureState;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The device server and registry: accepts the phones (TLS on Pref.getPort(), one DeviceConnection
 * per socket, loopback = USB through ADB), keeps the connections and the per-device start pages,
 * and holds the licence state the phones report (upgrade id 1 = Pro). Without Pro a device may
 * show "(main)" plus one other page (DeviceConnection enforces that).
 */
public final class LicenseManager {

    /** Self-signed key pair of the device server, in the resources. */
    private static final String KEYSTORE_RESOURCE = "/device-server.p12";
    private static final char[] KEYSTORE_PASSWORD = "devicelink".toCharArray();

    /** Upgrade id of the Pro (main) upgrade. */
    public static final int PRO_UPGRADE = 1;

    private static LicenseManager instance;

    private final CopyOnWriteArrayList<DeviceConnection> devices = new CopyOnWriteArrayList<>();
    private final ArrayList<PageAssignment> pageAssignments = new ArrayList<>();

    private volatile boolean pro = false;
    private volatile int pauseCount = 0;

    private SSLServerSocket serverSocket;
    private Thread acceptThread;
    private volatile boolean running = false;

    private LicenseManager() {
        loadAssignments();
        EventBus2.getInstance().register(this);
        EventBus2.getInstance().register(new DynamicTextKeeper());
    }

    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    // ------------------------------------------------------------------ server

    /** Opens the TLS server socket on Pref.getPort() and accepts phones on a background thread. */
    public synchronized void startServer() {
        if (running) {
            return;
        }
        int port = Pref.getInstance().getPort();
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = LicenseManager.class.getResourceAsStream(KEYSTORE_RESOURCE)) {
                ks.load(in, KEYSTORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            serverSocket = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port);
        } catch (BindException ex) {
            Logger.getInstance().logError("MultipleConnection", "Port " + port + " is already in use: " + ex.getMessage());
            EventBus2.getInstance().post(new RestoreFailedEvent());
            return;
        } catch (Exception ex) {
            Logger.getInstance().logError("MultipleConnection", "Could not start the device server: " + ex.getMessage());
            return;
        }
        running = true;
        acceptThread = new Thread(this::acceptLoop, "DeviceServer");
        acceptThread.setDaemon(true);
        acceptThread.start();
        Logger.getInstance().logInfo("MultipleConnection", "Device server listening on port " + port);
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                SSLSocket socket = (SSLSocket) s;
                InetAddress address = socket.getInetAddress();
                ConnectionType type = address != null && address.isLoopbackAddress() ? ConnectionType.USB : ConnectionType.WIFI;
                DeviceConnection connection = new DeviceConnection(socket, type);
                devices.add(connection);
                connection.startConnection();
                Logger.getInstance().logInfo("MultipleConnection", "Incoming connection from " + (address == null ? "?" : address.getHostAddress()));
            } catch (IOException ex) {
                if (running) {
                    Logger.getInstance().logError("MultipleConnection", "Accepting a device failed: " + ex.getMessage());
                }
            }
        }
    }

    /** Closes the server socket and every connection. */
    public synchronized void stopServer() {
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ex) {
            Logger.getInstance().logError("MultipleConnection", "Closing the device server failed: " + ex.getMessage());
        }
        serverSocket = null;
        for (DeviceConnection d : devices) {
            d.resetConnection("Server stopped");
        }
        devices.clear();
        refreshConnections();
    }

    /** Closes the server and opens it again (port or network interface changed). */
    public void restart() {
        stopServer();
        startServer();
    }

    public boolean isRunning() {
        return running;
    }

    /** The user picked another network interface: bind the server again. */
    @Subscribe
    public void onNetworkInterfaceChanged(ProcessChecker event) {
        if (running) {
            restart();
        }
    }

    // ------------------------------------------------------------------ registry

    public Collection<DeviceConnection> getDevices() {
        return devices;
    }

    /** The primary (connection role 1) device, or null. */
    public DeviceConnection getPrimaryDevice() {
        for (DeviceConnection d : devices) {
            if (d.getConnectionRole() == 1) {
                return d;
            }
        }
        return null;
    }

    /** The device the main window works with: the primary one, else the first connected one. */
    public DeviceConnection getMainConnection() {
        DeviceConnection d = getPrimaryDevice();
        if (d != null) {
            return d;
        }
        for (DeviceConnection c : devices) {
            if (c.getState() == 3) {
                return c;
            }
        }
        return null;
    }

    public void removeConnection(DeviceConnection connection) {
        devices.remove(connection);
        refreshConnections();
    }

    /** A connection changed state: records newly seen devices and tells the main window. */
    public void refreshConnections() {
        boolean added = false;
        for (DeviceConnection d : devices) {
            if (d.getState() == 3 && !d.getDeviceId().isBlank() && findAssignment(d.getDeviceId()) == null) {
                synchronized (pageAssignments) {
                    pageAssignments.add(new PageAssignment(d.getDeviceId(), d.getDeviceName(), ""));
                }
                added = true;
            }
        }
        if (added) {
            save();
        }
        EventBus2.getInstance().post(new ConnectionsChangedEvent());
    }

    /** Sends every device its current page again (e.g. after a button changed type). */
    public void refreshDevices(String reason) {
        Logger.getInstance().logInfo("MultipleConnection", "Refreshing devices" + (reason == null || reason.isBlank() ? "" : ": " + reason));
        for (DeviceConnection d : devices) {
            if (d.getState() == 3) {
                d.refreshPage(null);
            }
        }
    }

    /**
     * The page of the selected (main) device; callers use it as the page to run on when no
     * connection is given. "" when no device is connected.
     */
    public String getSelectedDeviceId() {
        DeviceConnection d = getMainConnection();
        return d == null || d.getCurrentPage() == null ? "" : d.getCurrentPage();
    }

    /** Pages currently shown on a connected device. */
    public ArrayList<String> getFilePaths() {
        ArrayList<String> list = new ArrayList<>();
        for (DeviceConnection d : devices) {
            String page = d.getCurrentPage();
            if (page != null && !page.isBlank() && !list.contains(page)) {
                list.add(page);
            }
        }
        return list;
    }

    /** While paused, page changes are not pushed to the devices. Calls nest. */
    public synchronized void pauseUpdates() {
        pauseCount++;
    }

    public synchronized void resumeUpdates() {
        if (pauseCount > 0) {
            pauseCount--;
        }
    }

    private boolean isPaused() {
        return pauseCount > 0;
    }

    /** The page at this path changed: every device showing it gets it again. */
    public void onPageChanged(String path) {
        if (isPaused() || path == null) {
            return;
        }
        ActionContext page = ClipboardManager.getInstance().getPage(path);
        if (page == null) {
            return;
        }
        for (DeviceConnection d : devices) {
            if (d.getState() == 3 && path.equalsIgnoreCase(d.getCurrentPage())) {
                d.sendPage(page);
            }
        }
    }

    /**
     * One button of a page was replaced (button editor): the devices showing the page get only
     * the changed parts of it (updateButtonTitle, updateButtonIcon ...), see ButtonModel.sendChanges.
     */
    public void onButtonChanged(ActionContext page, int x, int y, ButtonModel oldModel) {
        if (isPaused() || page == null) {
            return;
        }
        for (DeviceConnection d : devices) {
            if (d.getState() == 3 && page.getPath().equalsIgnoreCase(d.getCurrentPage())) {
                // the batch goes to every device that shows the page, so one call serves them all
                page.getButton(x, y).sendChanges(x, y, oldModel, page, d);
                return;
            }
        }
    }

    /** The page background changed: devices showing the page get the new background. */
    public void onPageUpdated(ActionContext page) {
        if (isPaused() || page == null) {
            return;
        }
        for (DeviceConnection d : devices) {
            if (d.getState() == 3) {
                d.sendPageBackground(page);
            }
        }
    }

    /** Sends an image to every device that shows the page with this title. */
    public void uploadImage(ImageTargets target, String imageName, File file, int x, int y, String pageTitle) {
        if (file == null || !file.exists()) {
            return;
        }
        boolean iconEditor = target == ImageTargets.ICON && imageName != null && imageName.startsWith("ia_");
        for (DeviceConnection d : devices) {
            String current = d.getCurrentPage();
            if (d.getState() != 3 || current == null) {
                continue;
            }
            ActionContext page = ClipboardManager.getInstance().getPage(current);
            if (page != null && page.getName().equalsIgnoreCase(pageTitle)) {
                FeatureState editor = d.getUpgrades().get(601);
                if (iconEditor && (editor == null || !editor.isEnabled())) {
                    continue;
                }
                d.sendImage(current, x, y, file, imageName, iconEditor);
            }
        }
    }

    // ------------------------------------------------------------------ start pages per device

    public ArrayList<PageAssignment> getPageAssignments() {
        synchronized (pageAssignments) {
            return new ArrayList<>(pageAssignments);
        }
    }

    private PageAssignment findAssignment(String idOrName) {
        synchronized (pageAssignments) {
            for (PageAssignment a : pageAssignments) {
                if (a.matches(idOrName)) {
                    return a;
                }
            }
        }
        return null;
    }

    /** The start page chosen for the device with this id or name ("" = none). */
    public String getPageForDevice(String idOrName) {
        PageAssignment a = findAssignment(idOrName);
        return a == null ? "" : a.getPage();
    }

    /** A page file moved: start pages that pointed at it follow. */
    public void onPageMoved(String oldPath, String newPath) {
        boolean changed = false;
        synchronized (pageAssignments) {
            for (PageAssignment a : pageAssignments) {
                if (a.getPage().equalsIgnoreCase(oldPath)) {
                    a.setPage(newPath);
                    changed = true;
                }
            }
        }
        if (changed) {
            save();
        }
    }

    private static File assignmentsFile() {
        return new File(AppPaths.getDataDirectory() + File.separator + "devices.json");
    }

    private void loadAssignments() {
        File f = assignmentsFile();
        if (!f.exists()) {
            return;
        }
        try {
            JSONArray arr = new JSONArray(Files.readString(f.toPath(), StandardCharsets.UTF_8));
            synchronized (pageAssignments) {
                pageAssignments.clear();
                for (int i = 0; i < arr.length(); i++) {
                    pageAssignments.add(PageAssignment.fromJson(arr.getJSONObject(i)));
                }
            }
        } catch (Exception ex) {
            Logger.getInstance().logError("MultipleConnection", "Could not read the device start pages: " + ex.getMessage());
        }
    }

    /** Writes the start page of each known device. */
    public void save() {
        JSONArray arr = new JSONArray();
        synchronized (pageAssignments) {
            for (PageAssignment a : pageAssignments) {
                arr.put(a.toJson());
            }
        }
        try {
            File f = assignmentsFile();
            f.getParentFile().mkdirs();
            Files.writeString(f.toPath(), arr.toString(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Logger.getInstance().logError("MultipleConnection", "Could not save the device start pages: " + ex.getMessage());
        }
    }

    // ------------------------------------------------------------------ licence

    /** A connected phone reported the Pro upgrade; stays on for this session. */
    public void onMainUpgrade() {
        pro = true;
    }

    /** Pro when a phone reported the Pro upgrade (this session or now connected). */
    public boolean isPro() {
        if (pro) {
            return true;
        }
        for (DeviceConnection d : devices) {
            if (d.hasMainUpgrade()) {
                pro = true;
                return true;
            }
        }
        return false;
    }

    public boolean isLicensed() {
        return isPro();
    }

    public boolean isProVersion() {
        return isPro();
    }

    public boolean isFeatureEnabled() {
        return isPro();
    }

    public boolean isPluginEnabled() {
        return isPro();
    }

    public boolean isPluginsEnabled() {
        return isPro();
    }

    /** Whether a connected phone reports the upgrade with this id. */
    public boolean hasUpgrade(int upgradeId) {
        if (upgradeId == PRO_UPGRADE && isPro()) {
            return true;
        }
        for (DeviceConnection d : devices) {
            FeatureState f = d.getUpgrades().get(upgradeId);
            if (f != null && f.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /** False while a newer version of the program is available. */
    public boolean isUpToDate() {
        return !UpdateChecker.getInstance().isUpdateAvailable();
    }

    /** Re-reads the licence state from the connected phones. */
    public static void refresh() {
        getInstance().isPro();
    }

    /**
     * Read by UpgradeInfo.isEnabled() as "show the upsell", and by ProUpgradeDialogs.decideAction
     * so that RESULT_SHOWN (proceed) comes back only when this is true. So, despite the name, it
     * is true when the upgrade of this type (1 = Pro, 601 = icon editor...) is OWNED by a
     * connected phone, and false for a user without it.
     */
    public static boolean isFeatureLocked(int type) {
        return getInstance().hasUpgrade(type);
    }
}
