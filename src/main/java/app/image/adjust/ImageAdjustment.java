package app.image.adjust;

import java.util.LinkedHashMap;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

/**
 * One edit of a button icon (for example replacing a colour). It keeps its settings in a
 * property map, applies itself to the icon's pixels, builds its settings panel and is stored
 * in the button's "kIAs" list as JSON: the type key under "kIAT" plus the properties.
 */
public abstract class ImageAdjustment {
	private static final String TYPE = "kIAT";

	/** Told when a setting changes in the panel; may be null. */
	protected ChangeListener2 changeListener;
	/** Names the kind of adjustment in the JSON. */
	protected String typeKey = "";
	private final LinkedHashMap<String, Object> properties = new LinkedHashMap<>();

	/**
	 * Applies the adjustment to target, which already holds the result of the earlier
	 * adjustments; original is the unedited icon.
	 */
	public abstract void apply(WritableImage target, Image original);

	/** The panel with this adjustment's settings. */
	public abstract VBox createPanel();

	public final void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	public final Object getProperty(String key) {
		return properties.get(key);
	}

	public final void setValue(String key, Object value) {
		setProperty(key, value);
	}

	public final Object getValue(String key) {
		return getProperty(key);
	}

	public final void setChangeListener(ChangeListener2 changeListener) {
		this.changeListener = changeListener;
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		obj.put(TYPE, typeKey);
		for (String key : properties.keySet()) {
			obj.put(key, properties.get(key));
		}
		return obj;
	}

	/**
	 * Rebuilds an adjustment from toJson's output; null for an unknown type. Whole numbers come
	 * back as Integer, as the adjustments read them.
	 */
	public static ImageAdjustment fromJson(JSONObject obj) {
		ImageAdjustment ia;
		switch (obj.optString(TYPE, "")) {
			case "IMAGE_ADJUSTMENT_REPLACE_COLOR":
				ia = new ReplaceColorAdjustment(null);
				break;
			case "IMAGE_ADJUSTMENT_COLOR_REPLACE_WITH_GRADIENT":
				ia = new ReplaceColorAdjustment2(null);
				break;
			default:
				return null;
		}
		for (String key : obj.keySet()) {
			if (TYPE.equals(key)) {
				continue;
			}
			Object value = obj.get(key);
			if (value instanceof Number && !(value instanceof Double || value instanceof Float)) {
				value = ((Number) value).intValue();
			}
			ia.setProperty(key, value);
		}
		return ia;
	}
}
