/*
 * Defines an event that fires when a named Windows audio input or output source reaches a chosen
 * mute state. calculate receives ObsSceneItemState values and passes them to matches. matches
 * checks that the state name carries the IN or OUT marker, compares the remaining text with the
 * stored source alias, and compares the state value with the wanted state. buildPane builds the
 * type, source and state pickers. When the type changes, the source list is reloaded from
 * WindowsAudioController, and the new names are placed in the list on the JavaFX thread.
 */
package app.actions.windowsaudio;

import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.audio.WindowsAudioController;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.device.AudioSource;
import app.core.state.Channels;
import app.core.state.ObsSceneItemState;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

public class WindowsAudioSourceMuteEvent extends BaseAction {
	
	// deck types this action may be placed in
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	static {
		// Membership is tested by integer deck type; 0, 1 and 3 are accepted.
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(3);
	}
	
	/**
	 * sourceTypeBox and sourceNameBox are set by buildPane and read by reloadSources, so
	 * reloadSources must not run before buildPane has assigned them. sources is replaced on each
	 * reload.
	 */
	private ComboBox<String> sourceTypeBox;
	ComboBox<String> sourceNameBox;
	ArrayList<AudioSource> sources = new ArrayList<>();
	
	// constructor
	public WindowsAudioSourceMuteEvent() {
		putAttribute("kActionType", "ON_WINDOWS_AUDIO_SOURCE_MUTE_EVENT");
		putAttribute("kName", "Windows Audio Source Muted Event");
		putAttribute("kMN", Messages.getString("Action.windows_audio_source_muted_event"));
		putAttribute("kCI", 4);
		putAttribute("kColorIndex", 0);
		putAttribute("kIsEvent", true);
		putAttribute("kIsEdit", false);
		putAttribute("kISC", false);
		putAttribute("link_ref", "when_windows_audio_source_mute_state_changes");
		// kST holds the localized type label, kMS the wanted mute state, and kSrc the source
		// alias, which starts empty.
		putProperty("kST", Messages.getString("WindowsAudio.source_type_output"));
		putProperty("kMS", Channels.MUTED);
		putProperty("kSrc", "");
	}
	
	/**
	 * specify the status type, that is, when this event must be fired. mandatory
	 */
	@Override
	public final String getType() {
		// A shared state-change type; which states apply is decided in calculate, not by this
		// value.
		return "ON_STATE_AWARENESS_CHANGE";
	}
	
	@Override
	public final String getNameOrEmpty() {
		String type = (String) getProperty("kST");
		String name = (String) getProperty("kSrc");
		String value = (String) getProperty("kMS");
		return "When Windows Audio " + type + " " + name + " becomes " + value;
	}
	
	/**
	 * there is nothing to be done with an event.
	 */
	@Override
	public final void execute(StringStore variableResolver) {}
	
	/**
	 * an event can only test if a status is applicable or not.
	 */
	@Override
	public final int calculate(Option helper, ActionContext context, int index, int total, final StringStore autoUi, final DeviceConnection connection) {
		// Returns 1 only for an ObsSceneItemState accepted by matches. Every other option,
		// including a non-matching state, yields 2.
		boolean hasApplicable = false;
		if (helper instanceof ObsSceneItemState) {
			ObsSceneItemState state = ((ObsSceneItemState) helper);
			if (state == null) {
				return 2;
			}
			if (matches(state)) {
				hasApplicable = true;
			}
		}
		return hasApplicable ? 1 : 2;
	}
	
	/**
	 * The input list is chosen only when the type box shows the localized input label, ignoring
	 * case; any other value loads outputs. The list is fetched on the calling thread. Filling the
	 * combo box is deferred to the JavaFX thread, and the box lists aliases only.
	 */
	private void reloadSources() {
		String type = sourceTypeBox.getValue();
		if (type.equalsIgnoreCase(Messages.getString("WindowsAudio.source_type_input"))) {
			sources = WindowsAudioController.getInstance().getInputSources();
		} else {
			sources = WindowsAudioController.getInstance().getOutputSources();
		}
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				sourceNameBox.getItems().clear();
				for (AudioSource source : sources) {
					sourceNameBox.getItems().add(source.alias);
				}
			}
		});
	}
	
	/**
	 * Any kST other than the output label is treated as an input source. For example, with kST set
	 * to output, kSrc "Speakers" and kMS Channels.MUTED, the state name "(Windows Audio Source OUT
	 * isMuted) - speakers " matches only if its value equals Channels.MUTED, ignoring case. The
	 * names are compared after trimming and ignoring case.
	 */
	public final boolean matches(ObsSceneItemState sceneState) {
		String sourceTypeValue = (String) getProperty("kST");
		String valueValue = (String) getProperty("kMS");
		String nameValue = (String) getProperty("kSrc");
		
		// OUT source
		if (sourceTypeValue.equalsIgnoreCase(Messages.getString("WindowsAudio.source_type_output"))) {
			if (!sceneState.getName().contains("(Windows Audio Source OUT isMuted) - ")) {
				return false;
			}
			// name part of remote state
			String tmpName = sceneState.getName().replace("(Windows Audio Source OUT isMuted) - ", "");
			if (!tmpName.trim().equalsIgnoreCase(nameValue.trim())) {
				return false;
			}
			// cool, name is good
			return sceneState.getValue().equalsIgnoreCase(valueValue);
		} else {
			// IN source
			if (!sceneState.getName().contains("(Windows Audio Source IN isMuted) - ")) {
				return false;
			}
			// name part of remote state
			String tmpName = sceneState.getName().replace("(Windows Audio Source IN isMuted) - ", "");
			if (!tmpName.trim().equalsIgnoreCase(nameValue.trim())) {
				return false;
			}
			// cool, name is good
			return sceneState.getValue().equalsIgnoreCase(valueValue);
			
		}
	}
	
	/**
	 * build the visual representation of this action
	 */
	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		// No caching: each call creates new combo boxes and rebinds both fields to them.
		final String[] typeOptions = { Messages.getString("WindowsAudio.source_type_output"), Messages.getString("WindowsAudio.source_type_input") };
		final ArrayList<String> sourceTypeOptions = new ArrayList<String>();
		sourceTypeOptions.addAll(Arrays.asList(typeOptions));
		
		final String[] valueOptions = { Channels.MUTED, Channels.UNMUTED };
		final ArrayList<String> valueOptionList = new ArrayList<String>();
		valueOptionList.addAll(Arrays.asList(valueOptions));
		
		OptionRow pane = new OptionRow(this);
		pane.addLabelStyled(1, Messages.getString("OnWindowsAudioSourceMuteEvent.prefix"), true);
		// Changing the type stores it and refills the source list, but leaves the stored kSrc as
		// it was.
		sourceTypeBox = pane.addComboBox(2, (String) getProperty("kST"), sourceTypeOptions, new ValueChangeListener<String>() {
			
			@Override
			public void onValueChanged(String value) {
				setProperty("kST", value);
				reloadSources();
			}
		});
		// This box starts with no items and the stored kSrc as its value; the reloadSources call
		// below fills it.
		sourceNameBox = pane.addComboBox(2, (String) getProperty("kSrc"), new ArrayList<String>(), new ValueChangeListener<String>() {
			
			@Override
			public void onValueChanged(String value) {
				setProperty("kSrc", value);
			}
		});
		pane.addLabelStyled(2, Messages.getString("ObsSourceVisibilityAction.source_postfix"), true);
		pane.addComboBox(3, (String) getProperty("kMS"), valueOptionList, new ValueChangeListener<String>() {
			
			@Override
			public void onValueChanged(String value) {
				setProperty("kMS", value);
			}
		});
		// Runs after sourceTypeBox is assigned, so the list is filled for the type shown
		// initially.
		reloadSources();
		return pane;
	}
}
