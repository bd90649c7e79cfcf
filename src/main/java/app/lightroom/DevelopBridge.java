package app.lightroom;

import app.core.log.Logger;
import app.core.model3.Choice;
import app.core.state.StateInfo;
import app.core.state.StateManager;
import app.frames.Messages;

import java.util.ArrayList;

/**
 * The program's side of the Lightroom Classic link: owns the one LightroomBridge, starts it on
 * demand and queues the develop commands ("CMD|arg" lines) the Lightroom actions send. The
 * static lists hold what the actions offer; a choice's name is the Lightroom develop
 * parameter, module or tool name that goes on the wire.
 */
public final class DevelopBridge {
	private static DevelopBridge instance;

	/** Modules for "SM|<name>" (id 1, develop, is the default). */
	public static final ArrayList<Choice> moduleChoices = choices("library", "develop", "map", "book", "slideshow", "print", "web");
	/** Develop tools for "SDT|<name>". */
	public static final ArrayList<Choice> toolChoices = choices("loupe", "crop", "dust", "redeye", "gradient", "circularGradient", "localized");
	/** Tone curve adjustments ("IA<name>|v", "RA|<name>"), -100..100. */
	public static final ArrayList<Choice> colorToneChoices = choices("ParametricHighlights", "ParametricLights", "ParametricDarks",
			"ParametricShadows", "ParametricHighlightSplit", "ParametricMidtoneSplit", "ParametricShadowSplit");
	/** Colour grading; hues 0..360, saturations 0..100. */
	public static final ArrayList<Choice> colorGradeChoices = choices("SplitToningShadowHue", "SplitToningShadowSaturation",
			"ColorGradeMidtoneHue", "ColorGradeMidtoneSat", "SplitToningHighlightHue", "SplitToningHighlightSaturation",
			"ColorGradeGlobalHue", "ColorGradeGlobalSat");
	/** Colour mixer: hue, saturation and luminance of eight colours, -100..100. */
	public static final ArrayList<Choice> colorMixerChoices = mixerChoices();
	/** Detail panel: sharpening (Sharpness 0..150, SharpenRadius 0.5..3) and noise reduction. */
	public static final ArrayList<Choice> developChoices = choices("Sharpness", "SharpenRadius", "SharpenDetail", "SharpenEdgeMasking",
			"LuminanceSmoothing", "ColorNoiseReduction");

	private volatile LightroomBridge bridge;

	private DevelopBridge() {
	}

	public static synchronized DevelopBridge getInstance() {
		if (instance == null) {
			instance = new DevelopBridge();
		}
		return instance;
	}

	public static DevelopBridge instance() {
		return getInstance();
	}

	/** Starts the link to Lightroom once; later calls do nothing. */
	public synchronized void start() {
		if (bridge == null) {
			// The states the bridge fills are listed under "Lightroom" (not left as hidden internal states).
			for (StateInfo state : new StateInfo[] {LightroomState.STATE_MODIFY, LightroomState.STATE_CATALOG, LightroomState.STATE_PATH,
					LightroomState.STATE_WIDTH, LightroomState.STATE_HEIGHT, LightroomState.STATE_RATING, LightroomState.STATE_ASPECT_RATIO,
					LightroomState.STATE_SHUTTER_SPEED, LightroomState.STATE_APERTURE, LightroomState.STATE_ISO, LightroomState.STATE_FOCAL_LENGTH,
					LightroomState.STATE_ALTITUDE, LightroomState.STATE_LATITUDE, LightroomState.STATE_LONGITUDE, LightroomState.STATE_KEYWORDS,
					LightroomState.STATE_FILE_FORMAT, LightroomState.STATE_DATE_TIME, LightroomState.STATE_VIRTUAL_COPY}) {
				StateManager.getInstance().addState(state, "");
			}
			bridge = new LightroomBridge();
			bridge.setDaemon(true);
			bridge.start();
		}
	}

	/** Queues one command line for Lightroom; dropped while the link is not started (Lightroom not set up). */
	public void sendCommand(String command) {
		LightroomBridge b = bridge;
		if (b == null) {
			Logger.getInstance().logError("Lightroom", "Lightroom is not set up, command not sent: " + command);
			return;
		}
		b.queueMessage(command);
	}

	public void send(String command) {
		sendCommand(command);
	}

	private static ArrayList<Choice> choices(String... names) {
		ArrayList<Choice> list = new ArrayList<Choice>();
		for (String name : names) {
			list.add(new Choice(list.size(), name, Messages.getString("Lightroom.option." + name)));
		}
		return list;
	}

	private static ArrayList<Choice> mixerChoices() {
		ArrayList<String> names = new ArrayList<String>();
		for (String kind : new String[] {"Hue", "Saturation", "Luminance"}) {
			for (String colour : new String[] {"Red", "Orange", "Yellow", "Green", "Aqua", "Blue", "Purple", "Magenta"}) {
				names.add(kind + "Adjustment" + colour);
			}
		}
		return choices(names.toArray(new String[0]));
	}
}
