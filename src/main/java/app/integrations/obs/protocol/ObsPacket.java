package app.integrations.obs.protocol;

import app.obs.ObsAudioSource;
import app.core.model3.ObsResponse;
import app.obs.ObsFilter;
import app.obs.ObsScene;
import app.obs.ObsSourceInfo;
import app.obs.impl.ProfileImpl;
import app.obs.impl.SceneCollectionImpl;
import app.plugins.obs.v5.ObsInputV5;
import app.plugins.obs.v5.ObsSceneV5;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One OBS websocket v5 frame {"op":N,"d":{...}}: a request (op 6) built here, or a response
 * (op 7), a batch response (op 9) or an event (op 5) parsed from the socket text, with readers
 * for the fields the handlers need.
 */
public class ObsPacket extends JSONObject {

    /**
     * A request with a random request id.
     */
    public ObsPacket(String requestType, JSONObject requestData) {
        this(requestType, requestData, UUID.randomUUID().toString());
    }

    /**
     * A request whose reply is recognised by the given request id.
     */
    public ObsPacket(String requestType, JSONObject requestData, String requestId) {
        super();
        JSONObject d = new JSONObject();
        d.put("requestType", requestType);
        d.put("requestId", requestId);
        d.put("requestData", requestData == null ? new JSONObject() : requestData);
        put("op", 6);
        put("d", d);
    }

    /**
     * A frame as received from OBS.
     */
    public ObsPacket(String text) {
        super(text);
    }

    private JSONObject data() {
        JSONObject d = optJSONObject("d");
        return d == null ? new JSONObject() : d;
    }

    private JSONObject eventData() {
        JSONObject e = data().optJSONObject("eventData");
        return e == null ? new JSONObject() : e;
    }

    public final int getOpCode() {
        return optInt("op", -1);
    }

    /**
     * The request type of a request or response; "" for events and batch responses.
     */
    public final String getRequestType() {
        return data().optString("requestType", "");
    }

    public final String getRequestId() {
        return data().optString("requestId", "");
    }

    public final String getId() {
        return getRequestId();
    }

    /**
     * False only when a requestStatus says result false; a frame without status counts as ok.
     */
    public final boolean isOk() {
        JSONObject status = data().optJSONObject("requestStatus");
        return status == null || status.optBoolean("result", false);
    }

    /**
     * The comment OBS gives for a failed request, or its status code when there is no comment.
     */
    public final String getErrorText() {
        JSONObject status = data().optJSONObject("requestStatus");
        if (status == null) {
            return "";
        }
        String comment = status.optString("comment", "");
        return comment.isEmpty() ? "code " + status.optInt("code") : comment;
    }

    /**
     * The responseData object, or null when the response has none.
     */
    public final JSONObject getDataObject() {
        return data().optJSONObject("responseData");
    }

    /**
     * Follows the keys through nested objects from the top of the frame; "" when a step is
     * missing.
     */
    public final String getNestedString(String... keys) {
        JSONObject obj = this;
        for (int i = 0; i < keys.length - 1; i++) {
            obj = obj.optJSONObject(keys[i]);
            if (obj == null) {
                return "";
            }
        }
        return keys.length == 0 ? "" : obj.optString(keys[keys.length - 1], "");
    }

    /**
     * outputActive of a GetStreamStatus, GetRecordStatus or GetVirtualCamStatus response.
     */
    public final boolean isOutputActive() {
        JSONObject responseData = getDataObject();
        return responseData != null && responseData.optBoolean("outputActive", false);
    }

    /**
     * GetSceneItemList or GetGroupSceneItemList response: one ObsSource per item, tagged with
     * the given scene name; isGroup marks groups.
     */
    public final ArrayList<ObsSource> getSceneItemsFor(String sceneName) {
        ArrayList<ObsSource> sources = new ArrayList<>();
        for (JSONObject item : responseList("sceneItems")) {
            ObsSource source = new ObsSource(item.optString("sourceName"), item.optInt("sceneItemId"), sceneName);
            source.setGroup(!item.isNull("isGroup") && item.optBoolean("isGroup", false));
            sources.add(source);
        }
        return sources;
    }

    /**
     * GetInputList response: one ObsInputV5 per input.
     */
    public final ArrayList<ObsAudioSource> getInputList() {
        ArrayList<ObsAudioSource> inputs = new ArrayList<>();
        for (JSONObject input : responseList("inputs")) {
            inputs.add(new ObsInputV5(input.optString("inputName"), input.optString("inputKind"),
                    input.optString("unversionedInputKind")));
        }
        return inputs;
    }

    /**
     * GetSceneCollectionList response (a list of names).
     */
    public final ArrayList<ObsSourceInfo> getSceneCollections() {
        ArrayList<ObsSourceInfo> list = new ArrayList<>();
        for (String name : responseNames("sceneCollections")) {
            list.add(new SceneCollectionImpl(name));
        }
        return list;
    }

    /**
     * GetProfileList response (a list of names).
     */
    public final ArrayList<ObsFilter> getProfiles() {
        ArrayList<ObsFilter> list = new ArrayList<>();
        for (String name : responseNames("profiles")) {
            list.add(new ProfileImpl(name));
        }
        return list;
    }

    /**
     * GetSceneTransitionList response: the transition names.
     */
    public final ArrayList<String> getTransitions() {
        ArrayList<String> list = new ArrayList<>();
        for (JSONObject transition : responseList("transitions")) {
            list.add(transition.optString("transitionName"));
        }
        return list;
    }

    /**
     * True for an event (op 5) of the given type, ignoring case.
     */
    public final boolean isEvent(String eventType) {
        return getOpCode() == 5 && data().optString("eventType", "").equalsIgnoreCase(eventType);
    }

    public final String getSceneName() {
        return getStringValue("sceneName");
    }

    public final String getProfileName() {
        return getStringValue("profileName");
    }

    /**
     * Event data readers; a missing or null value gives "", 0, false or 0.0.
     */
    public final String getStringValue(String key) {
        return eventData().optString(key, "");
    }

    public final int getIntValue(String key) {
        return eventData().optInt(key, 0);
    }

    public final boolean getBoolValue(String key) {
        return eventData().optBoolean(key, false);
    }

    public final double getDoubleValue(String key) {
        return eventData().optDouble(key, 0.0);
    }

    private ArrayList<JSONObject> responseList(String key) {
        ArrayList<JSONObject> list = new ArrayList<>();
        JSONObject responseData = getDataObject();
        JSONArray array = responseData == null ? null : responseData.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    list.add(obj);
                }
            }
        }
        return list;
    }

    private ArrayList<String> responseNames(String key) {
        ArrayList<String> list = new ArrayList<>();
        JSONObject responseData = getDataObject();
        JSONArray array = responseData == null ? null : responseData.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * GetSceneList response: one ObsSceneV5 per scene, in OBS's order.
     */
    public final ArrayList<ObsScene> getSceneList() {
        ArrayList<ObsScene> list = new ArrayList<>();
        for (JSONObject scene : responseList("scenes")) {
            ObsSceneV5 entry = new ObsSceneV5();
            entry.setSceneName(scene.optString("sceneName"));
            list.add(entry);
        }
        return list;
    }

    /**
     * Batch response (op 9): one ObsResponse per result ({requestType, requestId,
     * requestStatus, responseData}).
     */
    public final List<ObsResponse> getResponseItems() {
        List<ObsResponse> list = new ArrayList<>();
        JSONArray results = data().optJSONArray("results");
        if (results != null) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.optJSONObject(i);
                if (result != null) {
                    list.add(new ObsResponse(result));
                }
            }
        }
        return list;
    }
}
