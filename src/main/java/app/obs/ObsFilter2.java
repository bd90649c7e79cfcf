package app.obs;

import app.integrations.obs.protocol.ObsPacket;

import org.json.JSONObject;

/**
 * One filter of an OBS source or scene: the filter name and the name of the source or scene it
 * belongs to. An empty name marks the "not found" placeholder that lookups return.
 */
public class ObsFilter2 implements ObsFilter {
    private final String name;
    private final String parentName;

    public ObsFilter2(String name, String parentName) {
        this.name = name == null ? "" : name;
        this.parentName = parentName;
    }

    @Override
    public final String getName() {
        return name;
    }

    public final boolean hasName() {
        return !name.isEmpty();
    }

    /**
     * Switches the filter on or off in OBS; the "not found" placeholder sends nothing.
     */
    public final void setVisible(boolean visible) {
        if (!hasName()) {
            return;
        }
        if (ObsConnection.getInstance().isV5()) {
            JSONObject data = new JSONObject();
            data.put("sourceName", parentName);
            data.put("filterName", name);
            data.put("filterEnabled", visible);
            ObsConnection.getInstance().queueCommand(new ObsPacket("SetSourceFilterEnabled", data));
        } else {
            ObsRequest request = new ObsRequest("SetSourceFilterVisibility");
            request.putString("sourceName", parentName);
            request.putString("filterName", name);
            request.putBoolean("filterEnabled", visible);
            ObsConnection.getInstance().queueCommand(request);
        }
    }
}
