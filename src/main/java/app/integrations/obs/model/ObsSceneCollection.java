package app.integrations.obs.model;

import app.obs.ObsRequest;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Legacy-protocol (websocket v4) request batch: an ExecuteBatch request holding other requests.
 * Its priority 999 tells the reply parser to split the "results" array and hand each result to
 * the request registered under its message-id.
 */
public final class ObsSceneCollection extends ObsRequest {
    private final ArrayList<ObsRequest> requests = new ArrayList<>();

    public ObsSceneCollection() {
        super("ExecuteBatch", 999);
    }

    public void add(ObsRequest request) {
        requests.add(request);
    }

    /**
     * Writes the added requests into the "requests" field. It can run again (the garbage
     * collector may call it too) and then simply rewrites the same list.
     */
    @Override
    public void finalize() {
        JSONArray list = new JSONArray();
        for (ObsRequest request : requests) {
            list.put(request.toJson());
        }
        putObject("requests", list);
    }

    /**
     * The added request with this message-id, or null.
     */
    public ObsRequest getRequest(String messageId) {
        for (ObsRequest request : requests) {
            if (request.getMessageId().equals(messageId)) {
                return request;
            }
        }
        return null;
    }
}
