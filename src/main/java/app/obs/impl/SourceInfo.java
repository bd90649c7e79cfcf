package app.obs.impl;

import app.obs.ObsAudioSource;
import app.obs.ObsRequest;

/**
 * Legacy-protocol (websocket v4) input as listed by GetSourcesList: name, type ("input",
 * "scene", ...) and typeId, the input kind.
 */
public final class SourceInfo extends ObsAudioSource {
    private final String type;
    private final String typeId;

    public SourceInfo(String name, String type, String typeId) {
        super(name);
        this.type = type;
        this.typeId = typeId;
    }

    @Override
    public String getKind() {
        return typeId;
    }

    /**
     * GetSourceFilters with id 108; the reply handler reads "sourceName" back from this request.
     */
    @Override
    public ObsRequest getRequest() {
        ObsRequest request = new ObsRequest("GetSourceFilters", 108);
        request.putString("sourceName", getName());
        return request;
    }
}
