package app.integrations.obs.protocol;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OBS websocket v5 request batch (op 8): requests are added as ObsPackets, finalize() builds the
 * frame, and OBS answers all of them in one op 9 whose results keep each request's id.
 */
public class ObsMessageV5 {
    private final String requestId = UUID.randomUUID().toString();
    private final ArrayList<ObsPacket> requests = new ArrayList<>();
    private JSONObject frame;

    public final void add(ObsPacket packet) {
        requests.add(packet);
    }

    /**
     * Builds the batch frame from the requests added so far. It can run again (the garbage
     * collector may call it too) and then simply rebuilds the same frame.
     */
    @Override
    public final void finalize() {
        JSONArray list = new JSONArray();
        for (ObsPacket packet : requests) {
            JSONObject d = packet.optJSONObject("d");
            if (d != null) {
                list.put(d);
            }
        }
        JSONObject d = new JSONObject();
        d.put("requestId", requestId);
        d.put("haltOnFailure", false);
        d.put("requests", list);
        JSONObject built = new JSONObject();
        built.put("op", 8);
        built.put("d", d);
        frame = built;
    }

    @Override
    public final String toString() {
        if (frame == null) {
            finalize();
        }
        return frame.toString();
    }
}
