/*
 * Toggles system media mute through a native call and presents the action to the rest of the
 * program. execute does the work. toJsonObject and fromJson carry only a type key and the enabled
 * flag. buildPane and getLegacyName are both built from getDisplayName and getRawName, so changing
 * those two strings changes every label this action shows.
 */
package app.action.audio.model;

import app.WindowsFuncJNI;
import app.core.model3.StringStore;
import app.core.text.TextRowBuilder;
import app.core.action.BaseAction;
import app.core.theme.ColorScheme;

import java.awt.Color;
import java.util.HashSet;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

public class MediaMuteAction extends BaseAction {

	/**
	 * Filled once in the static block with the codes 0, 1, 4 and 5; it is a set, so the order of
	 * the add calls does not matter.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN;

	static {
		IS_ALLOWED_IN = new HashSet<Integer>();
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public MediaMuteAction() {
		putAttribute("link_ref", "media_volume_mute");

	}

	@Override
	public final void execute(StringStore actionsIndex) {
		// A new native wrapper is made on every execute, and none is kept between calls.
		WindowsFuncJNI winFunc = new WindowsFuncJNI();
		winFunc.doMediaVolumeMute();
	}

	@Override
	public final String toJsonString() {
		return toJsonObject().toString();
	}

	@Override
	public final JSONObject toJsonObject() {
		JSONObject data = new JSONObject();
		data.put("KEY_TYPE", "SPOTIFY_VOLUME_MUTE");
		
		//add is enabled
		data.put("kIEn", isEnabled());
		
		return data;
	}

	@Override
	public final void fromJson(String data) {
		JSONObject obj = new JSONObject(data);
		// Only kIEn is read. If the key is missing, the enabled flag keeps its current value. If
		// it is present but not a boolean, optBoolean falls back to true. Malformed text makes the
		// JSONObject constructor throw before this check.
		if(obj.has("kIEn")) {
			setEnabled(obj.optBoolean("kIEn", true));
		}
	}

	@Override
	public final String getLegacyName() {
		// Yields "[Media] Toggle mute volume".
		return "[" + getDisplayName() + "] " + getRawName();
	}

	@Override
	public final String getDisplayName() {
		return "Media";
	}

	@Override
	public final String getRawName() {
		return "Toggle mute volume";
	}

	@Override
	public final Color getThemeColor() {
		return ColorScheme.ColorPalette.getColor(11);
	}

	@Override
	public final Color getAccentColor() {
		return ColorScheme.ColorPalette.getAccent(11);
	}

	@Override
	public final boolean isEdit() {
		return false;
	}

	@Override
	public final Pane buildPane(final int width, final int marginTop, final int marginBottom, final int radiusTopLeft, final int radiusBottomLeft) {
		HBox row = new HBox(0.0);

		TextRowBuilder builder = new TextRowBuilder();
		builder.addBoldText(getDisplayName());
		builder.addText(getRawName());
		row.getChildren().add(builder.getNode());

		return row;

	}


}
