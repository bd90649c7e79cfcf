package app.core.connection;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Sends a batch of JSON messages (button or page deltas) on its own thread to every connected
 * device that shows the target page, or to the one device given to the constructor.
 */
public final class UpdateBatch extends Thread {

    private final DeviceConnection device;
    private String pagePath = null;
    private final ArrayList<JSONObject> messages = new ArrayList<>();

    /** @param device the only device to send to, or null for every device showing the page */
    public UpdateBatch(DeviceConnection device) {
        super("UpdateBatch");
        this.device = device;
        setDaemon(true);
    }

    /** The page (path) the messages are for; null or "" sends to every device. */
    public void setTarget(String pagePath) {
        this.pagePath = pagePath;
    }

    public void setPagePath(String pagePath) {
        setTarget(pagePath);
    }

    public void queue(JSONObject message) {
        synchronized (messages) {
            messages.add(message);
        }
    }

    public void addUpdate(JSONObject message) {
        queue(message);
    }

    public void setMessage(JSONObject message) {
        queue(message);
    }

    private boolean shows(DeviceConnection d) {
        if (pagePath == null || pagePath.isEmpty()) {
            return true;
        }
        return d.getCurrentPage() != null && d.getCurrentPage().equalsIgnoreCase(pagePath);
    }

    @Override
    public void run() {
        ArrayList<JSONObject> batch;
        synchronized (messages) {
            batch = new ArrayList<>(messages);
            messages.clear();
        }
        ArrayList<DeviceConnection> targets = new ArrayList<>();
        if (device != null) {
            targets.add(device);
        } else {
            targets.addAll(LicenseManager.getInstance().getDevices());
        }
        for (DeviceConnection d : targets) {
            if (!shows(d)) {
                continue;
            }
            for (JSONObject m : batch) {
                d.sendMessage(m.toString(), false);
            }
        }
    }
}
