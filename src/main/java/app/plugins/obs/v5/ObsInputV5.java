package app.plugins.obs.v5;

import app.integrations.obs.protocol.ObsPacket;
import app.obs.ObsAudioSource;
import app.obs.ObsRequest;

import org.json.JSONObject;

/**
 * OBS websocket v5 input as listed by GetInputList: name, kind and unversioned kind. Its volume
 * and mute requests carry the input name as request id, which the batch reply handler reads.
 */
public final class ObsInputV5 extends ObsAudioSource {
    private final String inputKind;
    private final String unversionedKind;
    private ObsPacket volumeRequest;
    private ObsPacket muteRequest;
    private ObsPacket filterRequest;

    public ObsInputV5(String inputName, String inputKind, String unversionedKind) {
        super(inputName);
        this.inputKind = inputKind;
        this.unversionedKind = unversionedKind;
    }

    @Override
    public String getKind() {
        return inputKind;
    }

    /**
     * v5 inputs get their filters through GetSourceFilterList, not a legacy request.
     */
    @Override
    public ObsRequest getRequest() {
        return null;
    }

    /**
     * Builds fresh GetInputVolume, GetInputMute and GetSourceFilterList requests for the next batch.
     */
    @Override
    public void prepareRequests() {
        JSONObject data = new JSONObject();
        data.put("inputName", getName());
        volumeRequest = new ObsPacket("GetInputVolume", data, getName());
        JSONObject muteData = new JSONObject();
        muteData.put("inputName", getName());
        muteRequest = new ObsPacket("GetInputMute", muteData, getName());
        JSONObject filterData = new JSONObject();
        filterData.put("sourceName", getName());
        filterRequest = new ObsPacket("GetSourceFilterList", filterData, getName());
    }

    public ObsPacket getVolumeRequest() {
        return volumeRequest;
    }

    public ObsPacket getMuteRequest() {
        return muteRequest;
    }

    /**
     * GetSourceFilterList for this input; the batch reply gives the filters to the scene item or
     * input of this name.
     */
    public ObsPacket getFilterRequest() {
        return filterRequest;
    }
}
