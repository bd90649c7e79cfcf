/*
 * Defines an event that fires when the current default Windows audio input or output reaches a
 * chosen mute state. calculate receives ObsSceneItemState values and passes them to matches.
 * matches checks that the state name contains the marker for the selected direction and that the
 * state value equals the stored state, ignoring case. Unlike the per-source event, no source name
 * is stored or compared. buildPane offers two combo boxes that write the type and the wanted state
 * straight into kST and kMS.
 */
package app.actions.windowsaudio;

import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.state.Channels;
import app.core.state.ObsSceneItemState;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class WindowsDefaultAudioMuteEvent extends BaseAction {

	// deck types this action may be placed in
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	static {
		// Membership is tested by integer deck type; 0, 1 and 3 are accepted.
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(3);
	}

	// constructor
	public WindowsDefaultAudioMuteEvent() {
		putAttribute("kActionType", "ON_WINDOWS_DEFAULT_AUDIO_MUTE_EVENT");
		putAttribute("kName", "Windows Default Audio Muted Event");
		putAttribute("kMN", Messages.getString("Action.windows_default_audio_muted_event"));
		putAttribute("kCI", 4);
		putAttribute("kColorIndex", 0);
		putAttribute("kIsEvent", true);
		putAttribute("kIsEdit", false);
		putAttribute("kISC", false);
		putAttribute("link_ref", "when_current_windows_audio_source_mute_state_changes");
		// kST starts as the localized output label and kMS as Channels.MUTED, so a new event waits
		// for the default output to become muted.
		putProperty("kST", Messages.getString("WindowsAudio.source_type_output"));
		putProperty("kMS", Channels.MUTED);
	}

	/**
	 * specify the status type, that is, when this event must be fired.
	 * mandatory
	 */
	@Override
	public final String getType() {
		// A shared state-change type; the actual selection happens in calculate.
		return "ON_STATE_AWARENESS_CHANGE";
	}

	@Override
	public final String getNameOrEmpty() {
		String type = (String) getProperty("kST");
		String value = (String) getProperty("kMS");
		return "When Windows Default Audio " + type + "  becomes " + value;
	}

	/**
	 * there is nothing to be done with an event.
	 */
	@Override
	public final void execute(StringStore variableResolver) {
	}

	/**
	 * an event can only test if a status is applicable or not.
	 */
	@Override
	public final int calculate(Option helper, ActionContext context, int index, int total, final StringStore autoUi,
			final DeviceConnection connection) {
		// Returns 1 only when an ObsSceneItemState passes matches, and 2 for everything else.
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
	 * The marker only has to appear somewhere in the name. For example, with kST set to output, a
	 * state named "(Windows Audio Current OUT Mute State)" whose value equals kMS, ignoring case,
	 * matches. Any kST other than the output label selects the IN marker.
	 */
	public final boolean matches(ObsSceneItemState sceneState) {
		String sourceTypeValue = (String) getProperty("kST");
		String valueValue = (String) getProperty("kMS");
		// OUT source
		if (sourceTypeValue.equalsIgnoreCase(Messages.getString("WindowsAudio.source_type_output"))) {
			if (!sceneState.getName().contains("(Windows Audio Current OUT Mute State)")) {
				return false;
			}
			return sceneState.getValue().equalsIgnoreCase(valueValue);
		} else {
			// IN source
			if (!sceneState.getName().contains("(Windows Audio Current IN Mute State)")) {
				return false;
			}
			return sceneState.getValue().equalsIgnoreCase(valueValue);

		}
	}

	/**
	 * build the visual representation of this action
	 */
	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		final String[] typeOptions = { Messages.getString("WindowsAudio.source_type_output"),
				Messages.getString("WindowsAudio.source_type_input") };
		final ArrayList<String> sourceTypeOptions = new ArrayList<String>();
		sourceTypeOptions.addAll(Arrays.asList(typeOptions));

		final String[] valueOptions = { Channels.MUTED, Channels.UNMUTED };
		final ArrayList<String> valueOptionList = new ArrayList<String>();
		valueOptionList.addAll(Arrays.asList(valueOptions));

		OptionRow pane = new OptionRow(this);
		pane.addLabelStyled(1, Messages.getString("OnWindowsDefaultAudioSourceMuteEvent.prefix"), true);
		// Only stores the type; unlike the per-source event, there is no list to reload.
		pane.addComboBox(2, (String) getProperty("kST"), sourceTypeOptions, new ValueChangeListener<String>() {
			@Override
			public void onValueChanged(String value) {
				setProperty("kST", value);
			}
		});
		pane.addLabelStyled(2, Messages.getString("ObsSourceVisibilityAction.source_postfix"), true);
		pane.addComboBox(3, (String) getProperty("kMS"), valueOptionList, new ValueChangeListener<String>() {

			@Override
			public void onValueChanged(String value) {
				setProperty("kMS", value);
			}
		});
		// A new row is returned on every call; none is cached.
		return pane;
	}
}
