/*
 * Sends the media stop command through a native call on each execute. Persistence covers only the
 * enabled flag, written beside a fixed type key. The labels come from the fixed "Media" display
 * name and the raw name "Stop", which buildPane places in one text row and getLegacyName joins
 * into a bracketed string.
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

public class MediaStopAction extends BaseAction {

	public static final HashSet<Integer> IS_ALLOWED_IN;

	static {
		IS_ALLOWED_IN = new HashSet<Integer>();
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public MediaStopAction() {
		// Constructor-set link reference, present on every instance.
		putAttribute("link_ref", "media_stop_track");
	}

	@Override
	public final void execute(StringStore actionsIndex) {
		// A fresh wrapper per call, so repeated executes share no native object.
		WindowsFuncJNI winFunc = new WindowsFuncJNI();
		winFunc.doMediaStop();
	}

	@Override
	public final String toJsonString() {
		return toJsonObject().toString();
	}

	@Override
	public final JSONObject toJsonObject() {
		JSONObject data = new JSONObject();
		data.put("KEY_TYPE", "SPOTIFY_STOP");
		
		//add is enabled
		data.put("kIEn", isEnabled());
		
		return data;
	}

	@Override
	public final void fromJson(String data) {
		JSONObject obj = new JSONObject(data);
		if(obj.has("kIEn")) {
			// A missing kIEn leaves the enabled flag unchanged; a present non-boolean value
			// enables the action.
			setEnabled(obj.optBoolean("kIEn", true));
		}
	}

	@Override
	public final String getLegacyName() {
		// Yields "[Media] Stop".
		return "[" + getDisplayName() + "] " + getRawName();
	}

	@Override
	public final String getDisplayName() {
		return "Media";
	}

	@Override
	public final String getRawName() {
		return "Stop";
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
		// Spacing 0 between children; the row holds a single node from TextRowBuilder, with the
		// display name in bold ahead of the raw name.
		HBox row = new HBox(0.0);
	    
	    TextRowBuilder builder = new TextRowBuilder();
	    builder.addBoldText(getDisplayName());
	    builder.addText(getRawName());
	    row.getChildren().add(builder.getNode());

	    return row;
		
	}

	
}
