/*
 * Mirrors the Windows audio devices into the app's states and action catalogue, and forwards
 * volume and mute requests to a native host. Volume and mute events from EventBus2 go to the host,
 * then requestDevices re-reads both device lists as JSON. updateOutputs and updateInputs rebuild
 * the source lists and register volume and mute states per device, plus "main" and "current"
 * states for the default device. They set those states' values and hand a fresh category tree to
 * ActionManager. setVolume and setMuted later find a device by id in those lists and update the
 * same state names, so they change nothing until an update has run.
 */
package app.core.audio;

import app.WindowsFuncJNI;
import app.core.actions.ActionCategory;
import app.core.actions.ActionFactory;
import app.core.actions.ActionManager;
import app.core.audio.events.WindowsSourceMuteRequest;
import app.core.audio.events.WindowsSourceVolumeEvent;
import app.core.log.Logger;
import app.core.device.AudioSource;
import app.core.state.StateInfo;
import app.core.state.Channels;
import app.core.state.StateManager;
import app.events2.EventBus2;
import app.frames.Messages;

import java.util.ArrayList;

import com.google.common.eventbus.Subscribe;

import org.json.JSONArray;
import org.json.JSONObject;

public class WindowsAudioController {
	/**
	 * Created once by getInstance; the private constructor keeps other code from building a second
	 * one.
	 */
	private static WindowsAudioController instance = null;

	/**
	 * Rebuilt by updateOutputs with one entry per listed device. When a default is reported, it
	 * also gets an extra entry whose id is "MainAudioOutVolume". setVolume and setMuted search
	 * this list before the input list.
	 */
	private ArrayList<AudioSource> outputSources = new ArrayList<>();
	/**
	 * Input counterpart, rebuilt by updateInputs and searched only after the output list.
	 */
	private ArrayList<AudioSource> inputSources = new ArrayList<>();

	/**
	 * Empty until a device flagged isDefaultDevice is parsed; an update with no default keeps the
	 * previous id.
	 */
	private String defaultOutputId = "";
	private String defaultInputId = "";

	/** The Windows audio host (the native library); package-private so a test can hand its own. */
	WindowsFuncJNI host = new WindowsFuncJNI();

	private WindowsAudioController() {
		// Subscribes onVolumeRequest and onMuteRequest to bus events.
		EventBus2.getInstance().register(this);
	}

	/**
	 * Asks the host for both device lists (at start and after each change). Without the native
	 * library the error is logged and the lists stay as they are.
	 */
	public final void requestDevices() {
		try {
			// Outputs are read and applied before inputs. If the outputs call throws
			// UnsatisfiedLinkError, the inputs call is skipped as well.
			updateOutputs(host.getAudioOutputs());
			updateInputs(host.getAudioInputs());
		} catch (UnsatisfiedLinkError e) {
			Logger.getInstance().logError("System", "Windows audio devices not available: " + e.getMessage());
		}
	}

	@Subscribe
	public void onVolumeRequest(WindowsSourceVolumeEvent e) {
		// The refresh after the host call re-reads every device, so the state values come from
		// what the host now reports rather than from the requested value.
		host.doAudioSourceVolume(e.getSourceId(), e.getSourceType(), e.getVolume());
		requestDevices();
	}

	@Subscribe
	public void onMuteRequest(WindowsSourceMuteRequest e) {
		// Same pattern as the volume request: apply through the host, then re-read both lists.
		host.doAudioSourceMute(e.getSourceId(), e.getSourceType(), e.getState());
		requestDevices();
	}

	public static WindowsAudioController getInstance() {
		if (instance == null) {
			synchronized (WindowsAudioController.class) {
				if (instance == null) {
					instance = new WindowsAudioController();
				}
			}
		}
		return instance;
	}

	/**
	 * Parses a JSON array of device objects and skips entries lacking deviceName or deviceId. Each
	 * call builds new categories and refills outputSources, so the results reflect only this
	 * array.
	 */
	public final void updateOutputs(String jsonString) {
		ActionCategory audioCat = new ActionCategory(Messages.getString("WindowsAudio.cat_windows_audio_source_out"));
		ActionCategory volumeCat = new ActionCategory(Messages.getString("WindowsAudio.cat_audio_volume"));
		ActionCategory muteStatesCat = new ActionCategory(Messages.getString("WindowsAudio.cat_audio_mute_states"));
		audioCat.addCategory(volumeCat);
		audioCat.addCategory(muteStatesCat);

		// Cleared before the JSON is parsed, so malformed input throws with the list already
		// empty.
		this.outputSources.clear();

		JSONArray sources = new JSONArray(jsonString);
		for (int i = 0; i < sources.length(); i++) {
			JSONObject device = sources.getJSONObject(i);
			if (device != null) {
				if (device.has("deviceName") && device.has("deviceId")) {
					String deviceId = device.getString("deviceId");
					String deviceName = device.getString("deviceName");

					AudioSource audioSrc = new AudioSource(deviceId, deviceName);
					this.outputSources.add(audioSrc);

					// Volume is read as a fraction. A "vol" of 0.42 becomes numeric value 42.0 and
					// state "42", and 0.455 becomes 45.5 and "45", since the int cast truncates. A
					// device without "vol" gets state "30".
					int vol = 30;
					if (device.has("vol")) {
						double volData = device.getDouble("vol");
						volData = volData * 100;
						// Uses the same key that setVolume writes for this device name.
						StateManager.getInstance().setNumericValue("connectorWinSourceVolume" + audioSrc.getName(), volData);
						vol = (int) volData;
						if (device.optBoolean("isDefaultDevice", false)) {
							// Suffix 0 gives key "connectorWinDefaultVolume0", the output slot
							// that setDefaultVolume writes when inOut is 0.
							StateManager.getInstance().setNumericValue("connectorWinDefaultVolume" + 0, volData);
						}
					}

					// This state id is the one setVolume updates. The label is the device name
					// followed by the volume label with its colon removed.
					StateInfo volAction = new StateInfo(
							"(Windows Audio Source OUT) - " + audioSrc.getName(),
							audioSrc.getName() + " "
									+ Messages.getString("AddPlayAudioActionFrame.label_audio_volume").replace(":", "").trim());
					volAction.category = Messages.getString("WindowsAudio.cat_windows_audio_source_out");
					volAction.type = 1;
					// Spaces are dropped from the name: a device named "Desk Speakers" gives
					// "$AudioOutVolume{DeskSpeakers}".
					volAction.placeholder = "$AudioOutVolume{" + audioSrc.getName().replace(" ", "").trim() + "}";
					StateManager.getInstance().registerState(volAction, "0");
					StateManager.getInstance().setState(volAction.id, vol + "", false);
					volumeCat.addAction(ActionFactory.create(volAction));

					// The default device also gets the fixed state "MainAudioOutVolume", which
					// setDefaultVolume(0, …) updates. If several devices claim default, the last
					// one parsed sets defaultOutputId.
					if (device.optBoolean("isDefaultDevice", false)) {
						StateInfo defAudioVolAction = new StateInfo("MainAudioOutVolume",
								Messages.getString("AudioStates.Main_audio_output_volume"));
						defAudioVolAction.category = Messages.getString("WindowsAudio.cat_windows_audio_source_out");
						defAudioVolAction.type = 1;
						defAudioVolAction.placeholder = "$AudioOutVolume{Main}";
						StateManager.getInstance().registerState(defAudioVolAction, "0");
						StateManager.getInstance().setState(defAudioVolAction.id, vol + "", false);
						volumeCat.addAction(ActionFactory.create(defAudioVolAction));
						this.defaultOutputId = deviceId;
						// This extra entry uses the state id as its own id, so setVolume or
						// setMuted called with "MainAudioOutVolume" finds it.
						this.outputSources.add(new AudioSource("MainAudioOutVolume",
								Messages.getString("AudioStates.Main_audio_output_volume")));
					}

					// Mute states exist only for devices that report "ismuted"; ON means muted and
					// OFF means unmuted.
					if (device.has("ismuted")) {
						String stateData = device.getBoolean("ismuted") ? Channels.ON : Channels.OFF;
						StateManager.getInstance().setState("(Windows Audio Source OUT isMuted) - " + audioSrc.getName(), stateData, false);
						if (device.optBoolean("isDefaultDevice", false)) {
							// The default device's mute value also drives the shared "current"
							// state that setDefaultMuted(0, …) updates.
							StateManager.getInstance().setState("(Windows Audio Current OUT Mute State)", stateData, false);
							StateInfo defaultMuteStateAction = new StateInfo(
									"(Windows Audio Current OUT Mute State)",
									Messages.getString("WindowsAudio.label_default_audio_out_mute_state"));
							defaultMuteStateAction.category = Messages.getString("WindowsAudio.cat_windows_audio_source_out");
							defaultMuteStateAction.placeholder = "$AudioOutMute{Default}";
							defaultMuteStateAction.setValues(Channels.ON, Channels.OFF);
							StateManager.getInstance().registerState(defaultMuteStateAction, "0");
							StateManager.getInstance().setState(defaultMuteStateAction.id, stateData, false);
							muteStatesCat.addAction(ActionFactory.create(defaultMuteStateAction));
						}
						StateInfo audioMuteStateAction = new StateInfo(
								"(Windows Audio Source OUT isMuted) - " + audioSrc.getName(),
								audioSrc.getName() + " "
										+ Messages.getString("WindowsAudio.postfix_mute_state"));
						audioMuteStateAction.category = Messages.getString("WindowsAudio.cat_windows_audio_source_out");
						// For "Desk Speakers" this gives "$AudioOutMute{DeskSpeakers}".
						audioMuteStateAction.placeholder = "$AudioOutMute{" + audioSrc.getName().replace(" ", "").trim() + "}";
						audioMuteStateAction.setValues(Channels.ON, Channels.OFF);
						StateManager.getInstance().registerState(audioMuteStateAction, "0");
						StateManager.getInstance().setState(audioMuteStateAction.id, stateData, false);
						muteStatesCat.addAction(ActionFactory.create(audioMuteStateAction));
					}
				}
			}
		}

		// Pinning goes by the labels of the main-volume and default-mute entries, and it is set
		// even when no default device appeared in this array.
		volumeCat.setPinnedItems(new String[]{Messages.getString("AudioStates.Main_audio_output_volume")});
		muteStatesCat.setPinnedItems(new String[]{Messages.getString("WindowsAudio.label_default_audio_out_mute_state")});

		// Publishes the tree built during this call: the source category holding its volume and
		// mute subcategories.
		ActionManager.getInstance().updateCategory(audioCat);
	}

	/**
	 * Input counterpart of updateOutputs. It follows the same JSON rules, but its state ids use
	 * "IN", its placeholders are "$AudioInVolume{…}" and "$AudioInMute{…}", and its fixed id is
	 * "MainAudioInVolume".
	 */
	public final void updateInputs(String jsonString) {
		ActionCategory audioCat = new ActionCategory(Messages.getString("WindowsAudio.cat_windows_audio_source_in"));
		ActionCategory volumeCat = new ActionCategory(Messages.getString("WindowsAudio.cat_audio_volume"));
		ActionCategory muteStatesCat = new ActionCategory(Messages.getString("WindowsAudio.cat_audio_mute_states"));
		audioCat.addCategory(volumeCat);
		audioCat.addCategory(muteStatesCat);

		this.inputSources.clear();

		JSONArray sources = new JSONArray(jsonString);
		for (int i = 0; i < sources.length(); i++) {
			JSONObject device = sources.getJSONObject(i);
			if (device != null) {
				if (device.has("deviceName") && device.has("deviceId")) {
					String deviceId = device.getString("deviceId");
					String deviceName = device.getString("deviceName");

					AudioSource audioSrc = new AudioSource(deviceId, deviceName);
					this.inputSources.add(audioSrc);

					int vol = 30;
					if (device.has("vol")) {
						double volData = device.getDouble("vol");
						volData = volData * 100;
						StateManager.getInstance().setNumericValue("connectorWinSourceVolume" + audioSrc.getName(), volData);
						vol = (int) volData;
						if (device.optBoolean("isDefaultDevice", false)) {
							// Suffix 1 is the input slot, which setDefaultVolume writes for any
							// first argument other than 0.
							StateManager.getInstance().setNumericValue("connectorWinDefaultVolume" + 1, volData);
						}
					}

					StateInfo volAction = new StateInfo("(Windows Audio Source IN) - " + audioSrc.getName(),
							audioSrc.getName() + " "
									+ Messages.getString("AddPlayAudioActionFrame.label_audio_volume").replace(":", "").trim());
					volAction.type = 1;
					volAction.category = Messages.getString("WindowsAudio.cat_windows_audio_source_in");
					volAction.placeholder = "$AudioInVolume{" + audioSrc.getName().replace(" ", "").trim() + "}";
					StateManager.getInstance().registerState(volAction, "0");
					StateManager.getInstance().setState(volAction.id, vol + "", false);
					volumeCat.addAction(ActionFactory.create(volAction));

					if (device.optBoolean("isDefaultDevice", false)) {
						StateInfo defAudioVolAction = new StateInfo("MainAudioInVolume",
								Messages.getString("AudioStates.Main_audio_input_volume"));
						defAudioVolAction.category = Messages.getString("WindowsAudio.cat_windows_audio_source_in");
						defAudioVolAction.type = 1;
						defAudioVolAction.placeholder = "$AudioInVolume{Main}";
						StateManager.getInstance().registerState(defAudioVolAction, "0");
						StateManager.getInstance().setState(defAudioVolAction.id, vol + "", false);
						volumeCat.addAction(ActionFactory.create(defAudioVolAction));
						// As with outputs, the last default in the array sets this id.
						this.defaultInputId = deviceId;
						this.inputSources.add(new AudioSource("MainAudioInVolume",
								Messages.getString("AudioStates.Main_audio_input_volume")));
					}

					if (device.has("ismuted")) {
						String stateData = device.getBoolean("ismuted") ? Channels.ON : Channels.OFF;
						StateManager.getInstance().setState("(Windows Audio Source IN isMuted) - " + audioSrc.getName(), stateData, false);
						if (device.optBoolean("isDefaultDevice", false)) {
							StateManager.getInstance().setState("(Windows Audio Current IN Mute State)", stateData, false);
							StateInfo defaultMuteStateAction = new StateInfo(
									"(Windows Audio Current IN Mute State)",
									Messages.getString("WindowsAudio.label_default_audio_in_mute_state"));
							defaultMuteStateAction.category = Messages.getString("WindowsAudio.cat_windows_audio_source_in");
							defaultMuteStateAction.setValues(Channels.ON, Channels.OFF);
							defaultMuteStateAction.placeholder = "$AudioInMute{Default}";
							StateManager.getInstance().registerState(defaultMuteStateAction, "0");
							StateManager.getInstance().setState(defaultMuteStateAction.id, stateData, false);
							muteStatesCat.addAction(ActionFactory.create(defaultMuteStateAction));
						}
						StateInfo audioMuteStateAction = new StateInfo(
								"(Windows Audio Source IN isMuted) - " + audioSrc.getName(),
								audioSrc.getName() + " "
										+ Messages.getString("WindowsAudio.postfix_mute_state"));
						audioMuteStateAction.category = Messages.getString("WindowsAudio.cat_windows_audio_source_in");
						audioMuteStateAction.placeholder = "$AudioInMute{" + audioSrc.getName().replace(" ", "").trim() + "}";
						audioMuteStateAction.setValues(Channels.ON, Channels.OFF);
						StateManager.getInstance().registerState(audioMuteStateAction, "0");
						StateManager.getInstance().setState(audioMuteStateAction.id, stateData, false);
						muteStatesCat.addAction(ActionFactory.create(audioMuteStateAction));
					}
				}
			}
		}

		volumeCat.setPinnedItems(new String[]{Messages.getString("AudioStates.Main_audio_input_volume")});
		muteStatesCat.setPinnedItems(new String[]{Messages.getString("WindowsAudio.label_default_audio_in_mute_state")});

		ActionManager.getInstance().updateCategory(audioCat);
	}

	/**
	 * Takes the volume as a fraction, like the JSON "vol": 0.75 stores 75.0 and state "75". Ids
	 * compare case-insensitively, and outputs are searched first with a return on the first match,
	 * so an id in both lists updates only the output entry. An unknown id changes nothing.
	 */
	public final void setVolume(String deviceId, double data) {
		for (AudioSource s : this.outputSources) {
			if (s.getId().equalsIgnoreCase(deviceId)) {
				StateManager.getInstance().setNumericValue("connectorWinSourceVolume" + s.getName(), data * 100);
				StateManager.getInstance().setState("(Windows Audio Source OUT) - " + s.getName(), ((int) (data * 100)) + "", false);
				return;
			}
		}

		for (AudioSource s : this.inputSources) {
			if (s.getId().equalsIgnoreCase(deviceId)) {
				StateManager.getInstance().setNumericValue("connectorWinSourceVolume" + s.getName(), data * 100);
				StateManager.getInstance().setState("(Windows Audio Source IN) - " + s.getName(), ((int) (data * 100)) + "", false);
				return;
			}
		}
	}

	/**
	 * inOut 0 updates the output slot and "MainAudioOutVolume"; any other value, not only 1,
	 * updates the input slot and "MainAudioInVolume". Being static, it uses only these fixed ids
	 * and no device list.
	 */
	public static void setDefaultVolume(int inOut, double data) {
		StateManager.getInstance().setNumericValue("connectorWinDefaultVolume" + inOut, data * 100);
		if (inOut == 0) {
			StateManager.getInstance().setState("MainAudioOutVolume", ((int) (data * 100)) + "", false);
		} else {
			StateManager.getInstance().setState("MainAudioInVolume", ((int) (data * 100)) + "", false);
		}
	}

	public final ArrayList<AudioSource> getOutputSources() {
		// Returns the list field itself, which the next updateOutputs clears and refills.
		return this.outputSources;
	}

	public final ArrayList<AudioSource> getInputSources() {
		return this.inputSources;
	}

	/**
	 * Same lookup order as setVolume. true writes ON and false writes OFF to the mute state named
	 * after the matching device.
	 */
	public final void setMuted(String deviceId, boolean data) {
		for (AudioSource s : this.outputSources) {
			if (s.getId().equalsIgnoreCase(deviceId)) {
				String stateData = data ? Channels.ON : Channels.OFF;
				StateManager.getInstance().setState("(Windows Audio Source OUT isMuted) - " + s.getName(), stateData, false);
				return;
			}
		}

		for (AudioSource s : this.inputSources) {
			if (s.getId().equalsIgnoreCase(deviceId)) {
				String stateData = data ? Channels.ON : Channels.OFF;
				StateManager.getInstance().setState("(Windows Audio Source IN isMuted) - " + s.getName(), stateData, false);
				return;
			}
		}
	}

	/**
	 * 0 selects output and any other value selects input. Only the shared "current" mute states
	 * change, not the per-device ones.
	 */
	public static void setDefaultMuted(int i, boolean data) {
		if (i == 0) {// Out
			String stateData = data ? Channels.ON : Channels.OFF;
			StateManager.getInstance().setState("(Windows Audio Current OUT Mute State)", stateData, false);
		} else {// In
			String stateData = data ? Channels.ON : Channels.OFF;
			StateManager.getInstance().setState("(Windows Audio Current IN Mute State)", stateData, false);
		}
	}

	/**
	 * Empty string until a default output device has been parsed.
	 */
	public final String getDefaultOutputId() {
		return this.defaultOutputId;
	}

	public final String getDefaultInputId() {
		return this.defaultInputId;
	}

}
