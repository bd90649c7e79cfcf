/*
 * Runs an action that plays an audio file by posting a PlayAudioEvent with a path and a
 * whole-number volume. Both values are stored in the action's property map under KEY_PATH_AUDIO
 * and KEY_VOLUME_PERCENTAGE, with defaults "" and 100. The volume may be held as an Integer (the
 * default, or set by AddPlayAudioActionFrame) or as a String (after an edit in the option row), so
 * execute and buildPane read it either way.
 */
package app.action.audio.model;

import app.action.audio.event.PlayAudioEvent;
import app.core.audio.AudioManager;
import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.events2.EventBus2;
import app.events2.VariableResolver;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class PlayAudioAction extends BaseAction {
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	static {

		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);

	}

	public PlayAudioAction() {
		this.putAttribute("kActionType", "PLAY_AUDIO_ACTION");
		this.putAttribute("kName", "Play Audio");
		this.putAttribute("kMN", Messages.get("TouchObjectFrame.MenuItem_play_audio"));
		this.putAttribute("kCI", 4);
		this.putAttribute("kColorIndex", 11);


		this.putAttribute("kIsEvent", false);
		this.putAttribute("kIsEdit", false);
		this.putAttribute("kISC", false);

		this.putAttribute("link_ref", "play_audio_file");

		this.putProperty("KEY_PATH_AUDIO", "");
		this.putProperty("KEY_VOLUME_PERCENTAGE", 100);

	}


	@Override
	public final void execute(StringStore store) {

	
		
		String path = (String) this.getProperty("KEY_PATH_AUDIO");
		
		// Variables in the stored path are replaced from the store before it is posted.
		path = VariableResolver.resolve(path, store);

		String mV = null;
		
		// A String volume is resolved like the path; an Integer makes the cast throw
		// ClassCastException, which is caught, and it is turned into its decimal text, e.g. 100
		// becomes "100".
		try {
			 mV = (String) this.getProperty("KEY_VOLUME_PERCENTAGE");
			 mV = VariableResolver.resolve(mV, store);
		 } catch (Exception ex) {      	
			 mV = String.valueOf((int) this.getProperty("KEY_VOLUME_PERCENTAGE"));
		}
		
		try {
			 // Parsing as a double and casting truncates decimal text, e.g. "75.9" gives 75; text
			 // that is not a number throws, the error is logged and no event is posted.
			 int volume = (int) Double.parseDouble(mV);		
			 // The player listens on the bus once it exists.
			 AudioManager.getInstance();
			 EventBus2.getInstance().post(new PlayAudioEvent(path, volume));
		}catch (Exception ex) {
			Logger.getInstance().logError("Media Playback", "Could not execute Play Audio action: " + ex.getMessage());
		}
				
		
				

	}

	
	public final String getAudioPath() {
		
		return  (String) this.getProperty("KEY_PATH_AUDIO");
	}
	
	
	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

		OptionRow optionRow = new OptionRow(this);

		ArrayList<String> arr = new ArrayList<>();
		arr.add("*.mp3");
		arr.add("*.wav");

		optionRow.addLabelWithRadius(1, Messages.get("TouchObjectFrame.MenuItem_play_audio"));
		optionRow.addFileChooserRow(2, (String) this.getProperty("KEY_PATH_AUDIO"), arr, (Object data) -> {
			this.setProperty("KEY_PATH_AUDIO", (String) data);
		}, 1);

		
		String volumePercentage = "";
		
		// Same handling of both stored types as in execute, but only ClassCastException is caught
		// here.
		try {
			 volumePercentage = (String) this.getProperty("KEY_VOLUME_PERCENTAGE");
		 } catch (ClassCastException ex) {
			 int val = (int) this.getProperty("KEY_VOLUME_PERCENTAGE");
			 volumePercentage = String.valueOf(val);
		}
		
		
		
		optionRow.addLabelWithRadius(2, Messages.get("AddPlayAudioActionFrame.label_audio_volume"));
		optionRow.addTextField(3, volumePercentage, (ValueChangeListener) (Object data) -> {
			// Edits store the raw text, so after the first change the property holds a String.
			this.setProperty("KEY_VOLUME_PERCENTAGE", (String) data);
		});

		return optionRow;
	}

}
