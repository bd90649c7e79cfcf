package app.plugins.obs;

import app.core.connection.UpdateBatch;
import app.events2.EventBus2;
import app.integrations.obs.events.ObsSourceToIconEvent;
import app.integrations.obs.events.SendObsSourceToIconEvent;
import app.integrations.obs.protocol.ObsPacket;
import app.obs.ObsConnection;
import app.obs.ObsRequest;
import app.plugins.obs.triggers.ObsTransitionTrigger;

import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Background worker started once OBS is connected: it shows live OBS source images on device
 * buttons ("OBS source to icon"). Pages sent to a device announce their source-to-icon buttons
 * (ObsSourceToIconEvent, then SendObsSourceToIconEvent); the worker asks OBS for a screenshot of
 * each source at the button's frame rate, and each screenshot that arrives (ObsTransitionTrigger)
 * is uploaded to the buttons showing that source.
 */
public final class ObsWorker implements Runnable {
    private static final long ANSWER_TIMEOUT = 5000L;

    /** One announced button. */
    private static final class IconButton {
        final ObsSourceToIconEvent event;
        final long delay;
        final int quality;
        long nextDue;
        String requested = "";

        IconButton(ObsSourceToIconEvent event) {
            this.event = event;
            this.delay = Math.max(50L, parseLong(event.getOnIcon(), 1000L));
            this.quality = (int) parseLong(event.getOffIcon(), 2L);
        }
    }

    private final ArrayList<IconButton> pending = new ArrayList<>();
    private ArrayList<IconButton> active = new ArrayList<>();
    /** source name -> time the screenshot was asked for (one request per source in flight) */
    private final Map<String, Long> inFlight = new HashMap<>();
    private volatile boolean running;

    public ObsWorker() {
        EventBus2.getInstance().register(this);
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        Thread thread = new Thread(this, "OBS worker");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
    }

    @Subscribe
    public void onIconAnnounced(ObsSourceToIconEvent event) {
        synchronized (this) {
            pending.add(new IconButton(event));
        }
    }

    /**
     * A page is complete: its announced buttons replace those of the page shown before.
     */
    @Subscribe
    public void onIconsComplete(SendObsSourceToIconEvent event) {
        synchronized (this) {
            active = new ArrayList<>(pending);
            pending.clear();
        }
    }

    @Subscribe
    public void onScreenshot(ObsTransitionTrigger trigger) {
        String source = trigger.getSourceName();
        ArrayList<IconButton> targets = new ArrayList<>();
        synchronized (this) {
            inFlight.remove(source);
            for (IconButton button : active) {
                if (button.requested.equalsIgnoreCase(source)) {
                    targets.add(button);
                }
            }
        }
        String image = trigger.getImageBase64();
        if (image == null || image.isEmpty()) {
            return;
        }
        for (IconButton button : targets) {
            upload(button, image);
        }
    }

    @Override
    public void run() {
        while (running) {
            long now = System.currentTimeMillis();
            ArrayList<IconButton> buttons;
            synchronized (this) {
                buttons = new ArrayList<>(active);
            }
            for (IconButton button : buttons) {
                if (now >= button.nextDue) {
                    button.nextDue = now + button.delay;
                    request(button, now);
                }
            }
            try {
                Thread.sleep(25L);
            } catch (InterruptedException ex) {
                running = false;
            }
        }
    }

    private void request(IconButton button, long now) {
        String source = ObsConnection.resolveSourceName(button.event.getSourceName());
        if (source == null || source.isEmpty()) {
            return;
        }
        synchronized (this) {
            button.requested = source;
            Long since = inFlight.get(source);
            if (since != null && now - since < ANSWER_TIMEOUT) {
                return;
            }
            inFlight.put(source, now);
        }
        int width = button.quality <= 1 ? 96 : button.quality == 2 ? 192 : 384;
        int compression = button.quality <= 1 ? 40 : button.quality == 2 ? 70 : 95;
        ObsConnection obs = ObsConnection.getInstance();
        if (!obs.isConnected()) {
            synchronized (this) {
                inFlight.remove(source);
            }
            return;
        }
        if (obs.isV5()) {
            JSONObject data = new JSONObject();
            data.put("sourceName", source);
            data.put("imageFormat", "jpg");
            data.put("imageWidth", width);
            data.put("imageCompressionQuality", compression);
            obs.sendLimited(new ObsPacket("GetSourceScreenshot", data, source));
        } else {
            ObsRequest request = new ObsRequest("TakeSourceScreenshot", 111);
            request.putString("sourceName", source);
            request.putString("embedPictureFormat", "jpg");
            request.putObject("width", width);
            request.putObject("compressionQuality", compression);
            obs.sendLimited(request);
        }
    }

    /**
     * Sends the image to the devices showing the button's page, as the button's image.
     */
    private static void upload(IconButton button, String base64) {
        ObsSourceToIconEvent event = button.event;
        JSONObject imgData = new JSONObject();
        imgData.put("requiresIconEditorUpgrade", false);
        imgData.put("gridPositionX", event.getX());
        imgData.put("gridPositionY", event.getY());
        imgData.put("pagePath", event.getPath());
        imgData.put("imageData", base64);
        imgData.put("imageName", "obs_source_" + event.getX() + "_" + event.getY() + ".jpg");
        JSONObject json = new JSONObject();
        json.put("type", "imageUpload");
        json.put("data", imgData);
        UpdateBatch batch = new UpdateBatch(null);
        batch.setPagePath(event.getPath());
        batch.setMessage(json);
        batch.start();
    }

    private static long parseLong(String text, long fallback) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception ex) {
            return fallback;
        }
    }
}
