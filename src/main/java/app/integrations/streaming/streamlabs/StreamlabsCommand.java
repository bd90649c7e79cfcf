package app.integrations.streaming.streamlabs;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One JSON-RPC 2.0 call to the Streamlabs Desktop API: a method on a resource (a service name
 * or a resource id) with optional arguments. toString() gives the line to write, newline
 * included. Calls without a given id get one from a counter that starts above the fixed request
 * ids of SceneManager.
 */
final class StreamlabsCommand {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(100);

    private final int id;
    private final String method;
    private final String resource;
    private final Object[] args;

    StreamlabsCommand(int id, String method, String resource) {
        this(id, method, resource, new Object[0]);
    }

    StreamlabsCommand(String method, String resource) {
        this(NEXT_ID.getAndIncrement(), method, resource, new Object[0]);
    }

    StreamlabsCommand(String method, String resource, String[] args) {
        this(NEXT_ID.getAndIncrement(), method, resource, (Object[]) args);
    }

    StreamlabsCommand(String method, String resource, Boolean[] args) {
        this(NEXT_ID.getAndIncrement(), method, resource, (Object[]) args);
    }

    private StreamlabsCommand(int id, String method, String resource, Object[] args) {
        this.id = id;
        this.method = method;
        this.resource = resource;
        this.args = args;
    }

    @Override
    public String toString() {
        JSONObject params = new JSONObject();
        params.put("resource", resource);
        params.put("args", new JSONArray(args));
        JSONObject call = new JSONObject();
        call.put("jsonrpc", "2.0");
        call.put("id", id);
        call.put("method", method);
        call.put("params", params);
        return call.toString() + "\n";
    }
}
