/*
 * Stops all audio by two routes in one execute. It posts a StopAllAudioEvent on the shared
 * EventBus2 for any listeners, then calls AudioManager's stop2 with null as the id. Only the
 * enabled flag is stored, and its type string appears in both toJsonObject and getType. buildPane
 * shows one rounded label with localized text, not the bold name row the media actions use.
 */
package app.action.audio.model;

import app.action.audio.event.StopAllAudioEvent;
import app.core.audio.AudioManager;
import app.core.model3.StringStore;
import app.core.action.BaseAction;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.EventBus2;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

public class StopAllAudioAction extends BaseAction {

	public static final HashSet<Integer> IS_ALLOWED_IN;
	
	static {
		IS_ALLOWED_IN = new HashSet<Integer>();
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	public StopAllAudioAction() {
		putAttribute("link_ref", "media_stop_all_audio");
	}

	@Override
	public final void execute(StringStore actionsIndex) {
		//propagate the event
		EventBus2.getInstance().post(new StopAllAudioEvent());
		// Runs after the event is posted, with null where StopAudioByIdAction passes a specific
		// id.
		AudioManager.getInstance().stop2(null);
	}

	@Override
	public final String toJsonString() {
		return toJsonObject().toString();
	}

	@Override
	public final JSONObject toJsonObject() {
		JSONObject data = new JSONObject();
		// Same string that getType returns; keep the two equal so saved data and the reported type
		// agree.
		data.put("KEY_TYPE", "OBS_STOP_AUDIO_ACTION");
		
		//add is enabled
		data.put("kIEn", isEnabled());
		
		return data;
	}

	@Override
	public final void fromJson(String data) {
		JSONObject obj = new JSONObject(data);
		if(obj.has("kIEn")) {
			// The flag changes only when kIEn exists; a non-boolean value counts as true.
			setEnabled(obj.optBoolean("kIEn", true));
		}
	}

	@Override
	public final String getLegacyName() {
		return "[" + getDisplayName() + "] " + getRawName();
	}

	@Override
	public final String getDisplayName() {
		return "Stop Audio";
	}

	@Override
	public final String getRawName() {
		return "Stop all playing audio";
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
	public final String getType() {
		// Matches the KEY_TYPE written by toJsonObject.
		return "OBS_STOP_AUDIO_ACTION";
	}

	@Override
	public final Pane buildPane(final int width, final int marginTop, final int marginBottom, final int radiusTopLeft, final int radiusBottomLeft) {
		final String bgColor = ColorUtil.toHex(getThemeColor());
		final  String txtColor = ColorUtil.toHex(getAccentColor());

		HBox row = new HBox(0.0);
		// The text comes from Messages by key rather than from getDisplayName or getRawName, so
		// this row and getLegacyName can read differently.
		Label title = new Label(Messages.getMessage("StopAudioAction.action_description"));
		title.setStyle("-fx-background-color: " + bgColor + ";-fx-background-radius: 10 10 10 10; -fx-pref-height: 36px;-fx-padding: 0 20 0 20;" + "-fx-text-fill: #ffffff;");
		row.getChildren().add(title);
		// marginTop and marginBottom become the label's vertical insets inside the row; left and
		// right insets stay 0.
		HBox.setMargin(title, new Insets(marginTop, 0, marginBottom, 0));
		
		
		return row;

	}
}
