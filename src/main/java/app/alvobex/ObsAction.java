package app.alvobex;

import org.json.JSONObject;

/**
 * One request to SE.Live, written to the pipe as one JSON line. It mirrors the envelope of the
 * events SE.Live sends back ({"payload":{"class":"event","event":{"name":..,"data":{..}}}}):
 * {"payload":{"class":"action","action":{"name":..,"data":{..}}}}.
 */
public final class ObsAction {
    private final String name;
    private final JSONObject data;

    public ObsAction(String name) {
        this(name, new JSONObject());
    }

    public ObsAction(String name, JSONObject data) {
        this.name = name;
        this.data = data;
    }

    @Override
    public String toString() {
        JSONObject action = new JSONObject();
        action.put("name", name);
        action.put("data", data);

        JSONObject payload = new JSONObject();
        payload.put("class", "action");
        payload.put("action", action);

        JSONObject root = new JSONObject();
        root.put("payload", payload);
        return root.toString();
    }
}
