package app.actions2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One source (id and name) of an XSplit scene. Saved inside SceneInfo's JSON as its own JSON text
 * with the keys ID and NAME, like SceneInfo itself.
 */
public final class SourceItem {

	private String id;
	private String name;

	public SourceItem(final String sourceId, final String sourceName) {

		id = sourceId;
		name = sourceName;
	}

	/**
	 * Reads the text written by toJson. The older text form (from SceneInfo(String), sources split
	 * by "(tp3)") is taken as "name(tp2)id", in the order SceneInfo uses for scenes.
	 */
	public SourceItem(final String info) {

		name = "source";
		id = "-1";

		if (info.trim().startsWith("{")) {

			try {

				JSONObject rootJsonObject = new JSONObject(info);

				id = rootJsonObject.optString("ID", id);
				name = rootJsonObject.optString("NAME", name);

			} catch (JSONException e) {
			}

		} else if (!info.isEmpty()) {

			final String[] brokenInfo = info.split("\\(tp2\\)");

			name = brokenInfo[0];
			id = brokenInfo.length > 1 ? brokenInfo[1] : brokenInfo[0];
		}
	}

	public String toJson() {

		JSONObject rootJsonObject = new JSONObject();

		rootJsonObject.put("ID", id);
		rootJsonObject.put("NAME", name);

		return rootJsonObject.toString();
	}

	public String getId() {

		return id;
	}

	public String getName() {

		return name;
	}

	@Override
	public String toString() {

		return name;
	}
}
