package app.obs.impl;

import app.integrations.obs.protocol.ObsPacket;
import app.obs.ObsConnection;
import app.obs.ObsRequest;

import org.json.JSONObject;

import app.obs.ObsSourceInfo;

/**
 * One OBS scene collection of the scene collection list.
 */
public final class SceneCollectionImpl implements ObsSourceInfo {
    private final String name;

    public SceneCollectionImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Makes this scene collection the current one in OBS (OBS then reports the change and the
     * model is loaded again).
     */
    public void send() {
        if (ObsConnection.getInstance().isV5()) {
            JSONObject data = new JSONObject();
            data.put("sceneCollectionName", name);
            ObsConnection.getInstance().queueCommand(new ObsPacket("SetCurrentSceneCollection", data));
        } else {
            ObsRequest request = new ObsRequest("SetCurrentSceneCollection");
            request.putString("sc-name", name);
            ObsConnection.getInstance().queueCommand(request);
        }
    }
}
