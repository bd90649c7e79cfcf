package app.assets;

import org.json.JSONObject;

/**
 * Result of an asset list request: the parsed reply (its "data" array holds the assets), or the
 * HTTP status (-1 when no answer or no JSON came).
 */
interface ListCallback {

    void onSuccess(JSONObject result);

    void onError(int responseCode);
}
