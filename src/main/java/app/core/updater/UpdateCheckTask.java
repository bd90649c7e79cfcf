package app.core.updater;

import app.core.MainJavaFXApp;
import app.core.log.Logger;
import app.events2.Settings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Asks the update server whether a newer version exists on the running version's track and
 * reports the answer to its callback (on this thread). The server base URL is the Settings value
 * "updateServerUrl"; the answer is <base><track>/version.json holding
 * {"version":"major.minor.build.track.trackNumber","notes":"..."}.
 */
public final class UpdateCheckTask extends Thread {

    static final String DEFAULT_SERVER = "https://updates.example/updates/v2/data/";

    /** Result of a check: whether an update exists, its version string and its release notes. */
    public interface Callback {
        void onResult(boolean updateAvailable, String versionName, String releaseNotes);
    }

    private final Callback callback;

    public UpdateCheckTask(Callback callback) {
        this.callback = callback;
        setDaemon(true);
    }

    /** The update server's base URL (Settings "updateServerUrl"), ending in "/". */
    static String serverUrl() {
        String base = Settings.getInstance().getString("updateServerUrl", DEFAULT_SERVER);
        return base.endsWith("/") ? base : base + "/";
    }

    static String trackName(int track) {
        switch (track) {
            case 1: return "beta";
            case 2: return "alpha";
            case 3: return "open";
            default: return "release";
        }
    }

    @Override
    public void run() {
        boolean available = false;
        String versionName = "";
        String notes = "";
        try {
            AppVersion current = AppVersion.parse(MainJavaFXApp.appVersion);
            HttpURLConnection con = (HttpURLConnection) new URL(serverUrl() + trackName(current.getTrack()) + "/version.json").openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            if (con.getResponseCode() == 200) {
                String body;
                try (InputStream in = con.getInputStream()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                JSONObject json = new JSONObject(body);
                versionName = json.optString("version", "");
                notes = json.optString("notes", "");
                if (!versionName.isBlank()) {
                    available = AppVersion.parse(versionName).compareWith(current) == VersionRelation.HIGHER;
                }
            }
            con.disconnect();
        } catch (Exception e) {
            Logger.getInstance().logInfo("Touch Portal Updater", "Update check failed: " + e.getMessage());
        }
        callback.onResult(available, versionName, notes);
    }
}
