package app.integrations.streaming.streamlabs;

import org.json.JSONObject;

/**
 * One JSON-RPC line from Streamlabs Desktop. getType() sorts it for the reader: the "_type" of
 * an object result (SUBSCRIPTION, EVENT, HELPER), TYPE_RESULT_STREAMING_SERVICE_STATE for the
 * streaming model, RESULT for a scalar result or an error, and "" for list results, which are
 * routed by request id.
 */
final class StreamlabsMessage extends JSONObject {

    StreamlabsMessage(String line) {
        super(line);
    }

    String getType() {
        if (has("error")) {
            return "RESULT";
        }
        Object result = opt("result");
        if (result instanceof JSONObject) {
            JSONObject object = (JSONObject) result;
            if (object.has("_type")) {
                return object.optString("_type");
            }
            if (object.has("streamingStatus")) {
                return "TYPE_RESULT_STREAMING_SERVICE_STATE";
            }
            return "";
        }
        if (result == null || result instanceof org.json.JSONArray) {
            return "";
        }
        return "RESULT";
    }

    /**
     * The resourceId of a subscription or event, for example "ScenesService.sceneSwitched".
     */
    String getEventName() {
        JSONObject result = optJSONObject("result");
        return result == null ? "" : result.optString("resourceId", "");
    }

    /**
     * A field of the event data, or with a null key the data itself as text (status events carry
     * a bare string).
     */
    String getEventDataString(String key) {
        JSONObject result = optJSONObject("result");
        if (result == null) {
            return "";
        }
        if (key == null) {
            return result.optString("data", "");
        }
        JSONObject data = result.optJSONObject("data");
        return data == null ? "" : data.optString(key, "");
    }

    boolean getEventDataBoolean(String key) {
        JSONObject result = optJSONObject("result");
        JSONObject data = result == null ? null : result.optJSONObject("data");
        return data != null && data.optBoolean(key, false);
    }

    String getResultString(String key) {
        JSONObject result = optJSONObject("result");
        return result == null ? "" : result.optString(key, "");
    }

    /**
     * True unless the reply carries an error or a false result.
     */
    boolean isSuccessful() {
        return !has("error") && !Boolean.FALSE.equals(opt("result"));
    }

    /**
     * The request id, or -1 for events, which have none.
     */
    int getId() {
        return optInt("id", -1);
    }
}
