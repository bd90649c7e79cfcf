package app.assets;

import app.events2.Settings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Thread that fetches the asset gallery list of one category from the asset server and hands the
 * JSON reply to the callback, on this thread. The list address is the setting "assetListUrl" of
 * config.properties; the category goes in the query parameter "category".
 */
final class SearchListener extends Thread {

    private static final String DEFAULT_LIST_URL = "https://www.asset-shop.example/assetsdb/list.php";

    private final String category;
    private final ListCallback callback;

    SearchListener(String category, ListCallback callback) {
        this.category = category;
        this.callback = callback;
    }

    @Override
    public void run() {
        String base = Settings.getInstance().getString("assetListUrl", DEFAULT_LIST_URL);
        String url = base + (base.contains("?") ? "&" : "?") + "category="
                + URLEncoder.encode(category, StandardCharsets.UTF_8);
        HttpURLConnection con = null;
        int status = -1;
        JSONObject result = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);
            status = con.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                try (InputStream in = con.getInputStream()) {
                    result = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            // no answer, or a reply that is not JSON: reported below
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        if (result != null) {
            callback.onSuccess(result);
        } else {
            callback.onError(status == HttpURLConnection.HTTP_OK ? -1 : status);
        }
    }
}
