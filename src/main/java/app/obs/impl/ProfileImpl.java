package app.obs.impl;

import app.integrations.obs.protocol.ObsPacket;
import app.obs.ObsConnection;
import app.obs.ObsRequest;

import org.json.JSONObject;

import app.obs.ObsFilter;

/**
 * One OBS profile of the profile list.
 */
public final class ProfileImpl implements ObsFilter {
    private final String name;

    public ProfileImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Makes this profile the current one in OBS.
     */
    public void apply() {
        if (ObsConnection.getInstance().isV5()) {
            JSONObject data = new JSONObject();
            data.put("profileName", name);
            ObsConnection.getInstance().queueCommand(new ObsPacket("SetCurrentProfile", data));
        } else {
            ObsRequest request = new ObsRequest("SetCurrentProfile");
            request.putString("profile-name", name);
            ObsConnection.getInstance().queueCommand(request);
        }
    }
}
