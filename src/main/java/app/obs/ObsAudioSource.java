package app.obs;

import app.integrations.obs.protocol.ObsPacket;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An OBS input (audio or other source) known to the app, with its filters, its last reported
 * volume and the id of a request waiting for an answer. SourceInfo is the legacy-protocol input,
 * ObsInputV5 the websocket v5 one.
 */
public abstract class ObsAudioSource {
    private final String name;
    private ArrayList<ObsFilter2> filters = new ArrayList<>();
    private double volume;
    private String requestId = "";

    protected ObsAudioSource(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /**
     * The input kind OBS reports, for example "wasapi_input_capture".
     */
    public abstract String getKind();

    /**
     * The legacy GetSourceFilters request for this input, or null when the filters are fetched
     * another way.
     */
    public abstract ObsRequest getRequest();

    /**
     * Builds the requests that are batched for this input after the input list arrives.
     */
    public void prepareRequests() {
    }

    public final void setVolume(double volume) {
        this.volume = volume;
    }

    public final void updateVolume(double volume) {
        setVolume(volume);
    }

    public final ArrayList<ObsFilter2> getFilters() {
        return filters;
    }

    public final void setFilters(ArrayList<ObsFilter2> filters) {
        this.filters = filters;
    }

    /**
     * Never returns null. When no filter matches, ignoring case, it returns a placeholder with an
     * empty name, as ObsScene.findItem does.
     */
    public final ObsFilter2 getFilter(String filterName) {
        for (ObsFilter2 filter : filters) {
            if (filter.getName().equalsIgnoreCase(filterName)) {
                return filter;
            }
        }
        return new ObsFilter2("", name);
    }

    /**
     * Filter added in OBS: adds it unless a filter of that name, ignoring case, is known.
     */
    public final void setSettings(String filterName) {
        if (!getFilter(filterName).hasName()) {
            filters.add(new ObsFilter2(filterName, name));
        }
    }

    /**
     * Filter removed in OBS: drops every filter of that name, ignoring case. The input keeps its
     * own name.
     */
    public final void setName(String filterName) {
        Iterator<ObsFilter2> iter = filters.iterator();
        while (iter.hasNext()) {
            if (iter.next().getName().equalsIgnoreCase(filterName)) {
                iter.remove();
            }
        }
    }

    /**
     * Filter switched on or off in OBS: the filter is looked up; its state is kept as a state
     * channel by the caller, not here.
     */
    public final ObsFilter2 setValue(String filterName) {
        return getFilter(filterName);
    }

    public final String getRequestId() {
        return requestId;
    }

    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Asks OBS for this input's volume; the reply is matched to this input by the request id
     * kept here (v5), or handled under id 1020 (v4).
     */
    public final void requestVolume() {
        if (ObsConnection.getInstance().isV5()) {
            JSONObject data = new JSONObject();
            data.put("inputName", name);
            ObsPacket packet = new ObsPacket("GetInputVolume", data);
            setRequestId(packet.getRequestId());
            ObsConnection.getInstance().submit(packet);
        } else {
            ObsRequest request = new ObsRequest("GetVolume", 1020);
            request.putString("source", name);
            ObsConnection.getInstance().send(request);
        }
    }
}
