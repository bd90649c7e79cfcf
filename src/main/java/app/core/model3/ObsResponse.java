/*
 * Wraps a JSON object that holds either stored window geometry or a websocket server response, and
 * reads typed values out of it. The geometry side uses the keys w, h, l, t and isMax, which are
 * filled with defaults when there is no stored text. The response side turns arrays under known
 * keys into lists of scene, source, filter, profile and transition objects, checks the server's
 * major websocket version and extracts an error string. Every reader only reads the parsed object,
 * so after construction they can be called in any order.
 */
package app.core.model3;

import java.util.ArrayList;

import app.obs.impl.ProfileImpl;
import app.obs.impl.SceneCollectionImpl;
import app.obs.impl.SceneImpl;
import app.obs.impl.SourceInfo;
import app.integrations.obs.protocol.ObsSource;
import app.obs.ObsAudioSource;
import app.obs.ObsFilter;
import app.obs.ObsFilter2;
import app.obs.ObsScene;
import app.obs.ObsSourceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ObsResponse extends JSONObject {

    public ObsResponse() {
        super();

        initDefaults();
    }

    /**
     * An empty or null string (no window state stored yet) gives the defaults with this size.
     */
    public ObsResponse(String response, double width, double height) {
        // Blank or null text is replaced by an empty object because the JSONObject parser rejects
        // an empty string; non-blank text must be valid JSON or the constructor throws.
        super(response == null || response.trim().isEmpty() ? "{}" : response);

        if(response == null || response.trim().isEmpty()) {
            initDefaults();
            // The given size overrides the 1.0 defaults just written; left and top stay 0 and
            // isMax stays false.
            this.put("w", width);
            this.put("h", height);
        }
    }

    private void initDefaults() {
        this.put("w",1.0);
        this.put("h",1.0);
        this.put("isMax",false);
        this.put("l",0);
        this.put("t",0);
    }

    /**
     * The 1200.0 fallback applies only when w is absent; an object from the no-argument
     * constructor holds w = 1.0 and so returns 1.0, and getHeight works the same way.
     */
    public final double getWidth() {
        return this.optDouble("w", 1200.0);
    }

    public final double getHeight() {
        return this.optDouble("h", 700.0);
    }

    public final int getLeft() {
        return this.optInt("l", 100);
    }

    public final int getTop() {
        return this.optInt("t", 100);
    }

    /**
     * Copies by serialising the argument and parsing the text again, so later changes to either
     * object do not reach the other.
     */
    public ObsResponse(JSONObject jsonObject) {
        super(jsonObject.toString());
    }

    /**
     * Reads responseData.filters; each entry becomes an ObsFilter2 from its filterName and the
     * top-level requestId, which is the same for every entry. A missing responseData or filters
     * key gives an empty list.
     */
    public final ArrayList<ObsFilter2> getFilterList() {
        ObsFilter2 obsFilter;
        String requestId = this.optString("requestId");
        ArrayList<ObsFilter2> filters = new ArrayList<ObsFilter2>();

        JSONArray list;
        if(this.has("responseData") &&
                this.getJSONObject("responseData").has("filters")
        && (list = this.getJSONObject("responseData").getJSONArray("filters"))!= null) {
            JSONObject filterObj;
            for (int i = 0; i < list.length(); i++) {
                filterObj = list.getJSONObject(i);
                obsFilter = new ObsFilter2(filterObj.optString("filterName"), requestId);
                filters.add(obsFilter);
            }

        }
        return filters;
    }

    /**
     * Reads responseData.sceneItems; each entry yields an ObsSource from sourceName, sceneItemId
     * (0 when missing) and the passed scene name, which is not read from the JSON.
     */
    public final ArrayList<ObsSource> getSceneItems(String sceneName) {
        ObsSource obsSource;
        ArrayList<ObsSource> sources = new ArrayList<ObsSource>();
        JSONArray list;
        if(this.has("responseData") &&
                this.getJSONObject("responseData").has("sceneItems")
                && (list = this.getJSONObject("responseData").getJSONArray("sceneItems"))!= null) {
            JSONObject sourceObj;
            for (int i = 0; i < list.length(); i++) {
                sourceObj = list.getJSONObject(i);
                String sceneItemName = sourceObj.optString("sourceName");
                String sceneItemType = sourceObj.optString("inputKind");
                int sceneItemId = sourceObj.optInt("sceneItemId");
                int sceneItemIndex = sourceObj.optInt("sceneItemIndex");
                obsSource = new ObsSource(sceneItemName, sceneItemId,  sceneName);
                // Only a present, non-null isGroup that reads as true marks a group; an absent,
                // null or false value leaves the source ungrouped.
                if(sourceObj.has("isGroup")&& !sourceObj.isNull("isGroup") ) {
                    boolean isGroup = sourceObj.optBoolean("isGroup", false);
                    if(isGroup) {
                        obsSource.setGroup(true);
                    } else {
                        obsSource.setGroup(false);
                    }
                } else {
                    obsSource.setGroup(false);
                }
                sources.add(obsSource);
            }
        }
        return sources;
    }


    /**
     * Parses the text as given and adds no defaults, so blank text throws.
     */
    public ObsResponse(String responseStr) {
        super(responseStr);
    }

    /**
     * Reads d.obsWebSocketVersion and returns true when the first dot-separated part is an integer
     * above 4: "5.0.1" gives 5 and true, "4.9.1" gives false, and a non-numeric first part lands
     * in the catch and gives false.
     */
    public final boolean isWebSocketV5() {
        if(this.has("d")&&this.getJSONObject("d").has("obsWebSocketVersion")) {
            String obsVer = this.getJSONObject("d").getString("obsWebSocketVersion");
            String[] verParts = obsVer.split("\\.");
            if( verParts.length > 0) {
                try {
                    int majorVer = Integer.parseInt(verParts[0]);
                    if(majorVer > 4) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Gives an empty string unless status equals error, ignoring case; in that case it returns the
     * error field, or a fixed fallback text when that field is missing.
     */
    public final String getErrorMessage() {
        String error = "";
        if(this.has("status")) {
            String status = this.getString("status");
            if(status.equalsIgnoreCase("error")) {
                if(this.has("error")) {
                    error = this.getString("error");
                } else {
                    error = "General unknown error";
                }

            }
        }
        return error;
    }

    /**
     * Each element of scenes must be an object with a string name and a sources array, or the cast
     * or a getter throws; collectNames flattens the source names, including members of nested
     * groups.
     */
    public final ArrayList<ObsScene> getScenes() {
        ArrayList<ObsScene> list = new ArrayList<ObsScene>();
        if(this.has("scenes")) {
            JSONArray scenes = this.getJSONArray("scenes");
            for (int i = 0; i < scenes.length(); i++) {
                JSONObject sceneObj = (JSONObject) scenes.get(i);
                String sceneName;
                JSONArray sources = sceneObj.getJSONArray("sources");
                ArrayList<String> sourceNames = new ArrayList<String>();
                sourceNames.addAll(collectNames(sources));
                ObsScene sceneItem = new SceneImpl();
                sceneName = sceneObj.getString("name");
                sceneItem.setSceneName(sceneName);
                sceneItem.setSourceNames(sourceNames);
                list.add(sceneItem);
            }
        }
        return list;
    }

    /**
     * Walks depth-first and adds each name before the names of its group children, so [A, G{B, C},
     * D] with G typed group gives A, G, B, C, D; recursion goes as deep as the nesting.
     */
    private ArrayList<String> collectNames(JSONArray scenes) {
        ArrayList<String> allNames = new ArrayList<String>();
        for (int j = 0; j < scenes.length(); j++) {
            JSONObject source = scenes.getJSONObject(j);
            allNames.add(source.getString("name"));
            if(source.has("type") && source.getString("type").equalsIgnoreCase("group") && source.has("groupChildren")) {
                JSONArray groupChildren = source.getJSONArray("groupChildren");
                allNames.addAll(collectNames(groupChildren));
            }
        }
        return allNames;
    }

    /**
     * Missing name, type or typeId fields become empty strings, and a missing sources key gives an
     * empty list.
     */
    public final ArrayList<ObsAudioSource> getSources() {
        ArrayList<ObsAudioSource> list = new ArrayList<ObsAudioSource>();
        if(this.has("sources")) {
            JSONArray scenes = this.getJSONArray("sources");
            for (int i = 0; i < scenes.length(); i++) {
                JSONObject sceneObj = (JSONObject) scenes.get(i);
                String name = sceneObj.optString("name");
                String type = sceneObj.optString("type");
                String typeId= sceneObj.optString("typeId");
                list.add(new SourceInfo(name, type, typeId));
            }
        }
        return list;
    }

    /**
     * Unlike the readers above, this needs profiles to exist or getJSONArray throws; key names the
     * string field read from each profile.
     */
    public final ArrayList<ObsFilter> getProfiles(String key) {
        ArrayList<ObsFilter> list = new ArrayList<ObsFilter>();
        JSONArray profiles = this.getJSONArray("profiles");
        for (int i = 0; i < profiles.length(); i++) {
            JSONObject profileObj = (JSONObject) profiles.get(i);
            String val = profileObj.getString(key);
            list.add(new ProfileImpl(val));
        }
        return list;
    }



    /**
     * scene-collections must be present, and each entry must hold a string sc-name.
     */
    public final ArrayList<ObsSourceInfo> getSceneCollections() {
        ArrayList<ObsSourceInfo> list = new ArrayList<ObsSourceInfo>();
        JSONArray scColls = this.getJSONArray("scene-collections");
        for (int i = 0; i < scColls.length(); i++) {
            JSONObject scObj = scColls.getJSONObject(i);
            String name = scObj.getString("sc-name");
            list.add(new SceneCollectionImpl(name));
        }
        return list;
    }

    public final ArrayList<String> getTransitions() {
        ArrayList<String> list = new ArrayList<String>();
        JSONArray trans = this.getJSONArray("transitions");
        for (int i = 0; i < trans.length(); i++) {
            JSONObject transObj = (JSONObject) trans.get(i);
            list.add(transObj.getString("name"));
        }
        return list;
    }

    /**
     * Each entry needs a string name and a boolean enabled, because getBoolean throws otherwise;
     * here the second ObsFilter2 argument is the passed sourceName, not a request id.
     */
    public final ArrayList<ObsFilter2> getFilters(String sourceName) {
        ArrayList<ObsFilter2> list = new ArrayList<ObsFilter2>();
        JSONArray filters = this.getJSONArray("filters");
        for (int i = 0; i < filters.length(); i++) {
            JSONObject filterObj = (JSONObject) filters.get(i);
            String name = filterObj.getString("name");
            boolean status = filterObj.getBoolean("enabled");
            list.add(new ObsFilter2( name, sourceName));
        }
        return list;
    }

}
