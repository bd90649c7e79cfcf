/*
 * Builds a legacy OBS websocket request from a request type, a random message id and optional
 * named fields, which toJson writes flat into one JSON object. The int given to the two-argument
 * constructor is kept as priority (100 by default), and ObsConnection2 dispatches replies on the
 * same numbers. getField reads a field back while a reply is handled.
 */
package app.obs;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class ObsRequest {
    private String requestType;
    /**
     * "tp" followed by a random long from a fresh Random, so the number may carry a minus sign;
     * uniqueness is not checked.
     */
    private String messageId;
    private int priority = 100;
    /**
     * Created by the first put; until then it is null, which toJson and getField treat as having
     * no fields.
     */
    protected HashMap<String, Object> fields;

    public ObsRequest(String requestType) {
        this(requestType, 100);
    }

    public ObsRequest(String requestType, int priority) {
        this.requestType = requestType;
        final Random random = new Random();
        messageId = "tp" + random.nextLong();
        this.priority = priority;
    }

    public final String getRequestType() {
        return requestType;
    }

    public final void putString(String key, String value) {
        if (fields == null) {
            fields = new HashMap<>();
        }
        fields.put(key, value);
    }

    public final void putBoolean(String key, boolean value) {
        if (fields == null) {
            fields = new HashMap<>();
        }
        fields.put(key, value);
    }

    public final void putFloat(String key, float value) {
        if (fields == null) {
            fields = new HashMap<>();
        }
        fields.put(key, value);
    }

    /**
     * Same effect as putBoolean. All put and set methods write into one map, so a repeated key
     * keeps the last value.
     */
    public final void setBoolean(String key, boolean value) {
        if (fields == null) {
            fields = new HashMap<>();
        }
        fields.put(key, value);
    }

    public final void putObject(String key, Object value) {
        if (fields == null) {
            fields = new HashMap<>();
        }
        fields.put(key, value);
    }

    /**
     * Serializes the request as a JSON string.
     */
    public final String toJsonString() {
        JSONObject obj = toJson();
        return obj.toString();
    }

    public final JSONObject toJson() {
        JSONObject obj;
        obj = new JSONObject();
        obj.put("request-type", requestType);
        obj.put("message-id", messageId);
        if (fields != null && fields.size() > 0) {
            // Fields are written after request-type and message-id, so a field with either key
            // replaces that value.
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                obj.put(entry.getKey(), entry.getValue());
            }
        }
        return obj;
    }

    public final String getMessageId() {
        return messageId;
    }

    public final int getPriority() {
        return priority;
    }

    public final String getField(String key) {
        String obj = "";
        if (fields != null && fields.size() > 0) {
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                String data = entry.getKey();
                // The lookup ignores case and returns the first match in HashMap order; no fields
                // or no match gives "". For example, after putString("scene-name", "Main"),
                // getField("Scene-Name") returns "Main".
                if (data.equalsIgnoreCase(key)) {
                    Object value = entry.getValue();
                    return value.toString();
                }
            }
        }
        return obj;
    }
}
