package app.actions2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one scene's name, id and sources. It is built either from a "(tp1)"-separated string or
 * from a JSON object.
 */
public final class SceneInfo {

	private String id;
	private String name;
	
	private ArrayList<SourceItem> sources = new ArrayList<SourceItem>();
	
	public SceneInfo(final String sceneId, final String sceneName) {
	
		id = sceneId;
		name = sceneName;
	}
	
	/**
	 * Expects "name(tp1)id(tp1)sources", with the sources separated by "(tp3)". Any part that is
	 * missing keeps the default "scene" or "-1". For example, "Main(tp1)7" gives name "Main", id
	 * "7" and no sources. An empty string keeps both defaults.
	 */
	public SceneInfo(final String info) {

		name = "scene";
		id = "-1";

		sources.clear();

		// Check we have something to parse
		if (!info.isEmpty()) {

			// split drops trailing empty pieces, so a string made only of separators yields an
			// empty array and the defaults stay. "Main(tp1)" yields only "Main", so the id stays
			// "-1".
			final String[] brokenInfo = info.split("\\(tp1\\)");

			// Check we have information
			if (brokenInfo.length > 0) {

				name = brokenInfo[0];
				id = (brokenInfo.length > 1) ? brokenInfo[1] : id;

				// Check we have source information
				if ((brokenInfo.length > 2) && !brokenInfo[2].trim().isEmpty()) {

					// Split individual sources
					final String[] sourcesInfo = brokenInfo[2].split("\\(tp3\\)");

					// Each piece goes to SourceItem as it stands; it is not parsed here.
					for (String sourceInfo : sourcesInfo) {

						// Add unparsed source
						sources.add(new SourceItem(sourceInfo));
					}
				}
			}
		}	
	}

	/**
	 * Reads lowercase "id", "name" and "sources". Missing keys fall back to "-1" and "Unknown
	 * Scene". This is not the uppercase form that toJson writes and updateFromJson reads.
	 */
	public static SceneInfo fromJson(JSONObject sceneJsonObj) {
	
		// Create new obj
		SceneInfo newObj = new SceneInfo(sceneJsonObj.optString("id", "-1"), sceneJsonObj.optString("name", "Unknown Scene"));
	
		// Check if we have an array of source items
		if (sceneJsonObj.has("sources")) {
		
			// Throws JSONException if "sources" is present but not an array, or if an element is
			// not an object.
			JSONArray sourcesJsonArray = sceneJsonObj.getJSONArray("sources");
			
			for (int i=0; i < sourcesJsonArray.length(); i++) {
				
				JSONObject object = sourcesJsonArray.getJSONObject(i); 
				
				// Allocate new source item
				SourceItem sourceItem = new SourceItem(object.optString("id", "-1"), object.optString("name", "Unknown Sources"));
				
				// Add it to the list
				newObj.sources.add(sourceItem);
			}
		
		}	
	
		return newObj;
	}
	
	@Override
	public String toString () {
		
		return name;
	}
	
	public String toJson() {
		
		// Create root JSON object
		JSONObject rootJsonObject = new JSONObject();
		
		// Add ID
		rootJsonObject.put("ID", id);
		
		// Add NAME
		rootJsonObject.put("NAME", name);
		
		// Add SOURCES
		rootJsonObject.put("SOURCES", sourcesToJson());
		
		// Return
		return rootJsonObject.toString();
	}
	
	/**
	 * Each element holds whatever SourceItem.toJson returns. updateFromJson casts each element
	 * back to String.
	 */
	private JSONArray sourcesToJson() {
		
		// Root JSON
		JSONArray rootJson = new JSONArray();
		
		// Iterate
		for (SourceItem source : sources)
			rootJson.put(source.toJson());
		
		// Return JSON array
		return rootJson;
	}
	
	public void updateFromJson(String jsonString) {
		
		// Only keys that are present are replaced. A wrong type or bad JSON is swallowed by the
		// catch, and fields assigned before that point keep their new values.
		try {
			
			// Parse root JSON
			JSONObject rootJsonObject = new JSONObject(jsonString);
			
			// Pick params
			if (rootJsonObject.has("ID")) {
				
				id = rootJsonObject.getString("ID");
			}
			
			if (rootJsonObject.has("NAME")) {
				
				name = rootJsonObject.getString("NAME");
			}
			
			// A present SOURCES replaces the whole list, even when the array is empty.
			if (rootJsonObject.has("SOURCES")) {
			
				// Clear sources list
				sources.clear();
				
				// Root array
				JSONArray sourcesSubJsonObjectArray = rootJsonObject.getJSONArray("SOURCES");
				
				// Iterate and add source item objects
				for (Object subJsonObj : sourcesSubJsonObjectArray) {
					
					// Inflate
					SourceItem sourceItem = new SourceItem((String) subJsonObj);

					// Add
					sources.add(sourceItem);
				}
			}		
		} catch (JSONException e) {
		}
	}
	
	public String getId() {
		
		return id;
	}
	
	public String getName() {
		
		return name;
	}
	
	/**
	 * Returns the live list, so a caller's changes alter this scene.
	 */
	public ArrayList<SourceItem> getSources(){
		
		return this.sources;
	}
	
	/**
	 * Ids are compared ignoring case, and the first match wins. Returns null when nothing matches.
	 */
	public SourceItem findSource(final String sourceId) {
		
		for (SourceItem sourceItem : sources) {
		
			if (sourceItem.getId().equalsIgnoreCase(sourceId)) {
				
				return sourceItem;
			}
		}
		
		return null;
	}
}
