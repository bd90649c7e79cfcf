/*
 * Keeps a duration text under property kT, edited through a text field in an OptionRow. When run,
 * it turns that text into milliseconds and passes it to ObsConnection.setTransitionDuration. The
 * constructor records the action's metadata as attributes and seeds kT with an empty string.
 * execute resolves variables against the given StringStore, parses the result, falls back to 2000
 * on failure and clamps the value to 50..20000.
 */
package app.obs.action;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.log.Logger;
import app.events2.VariableResolver;
import app.frames.Messages;
import app.obs.ObsConnection;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class ObsSetTransitionDurationAction extends BaseAction {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public ObsSetTransitionDurationAction() {
		super();

		putAttribute("kActionType", "OBS_SET_CURRENT_TRANSITION_DURATION_ACTION");
		putAttribute("kName", Messages.getMessage("ObsAction.title_set_transition_duration"));
		putAttribute("kMN", Messages.getMessage("ObsAction.title_set_transition_duration"));
		putAttribute("kCI", 6);
		putAttribute("kColorIndex", 9);
		putAttribute("kIsEvent", false);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
		putAttribute("orderNr", 53);
		putAttribute("link_ref", "obs-set-transition-duration");

		// Seeded with a String so the casts in execute and buildPane always find one.
		putProperty("kT", "");
	}

	@Override
	public void execute(StringStore vars) {
		String rawValue = (String) getProperty("kT");
		String resolved = VariableResolver.resolve(rawValue, vars);
        
		// Default used when parsing fails: "1.5s" leaves 2000, which is already in range, so
		// neither clamp changes it.
		int duration = 2000;

		// 1) Parse "number of ms"
		try {
			// Only a plain integer parses; for example "300" gives 300 ms.
			duration = Integer.parseInt(resolved);
		} catch (Exception e) {
			Logger.getInstance().logError("OBS", "Could not parse the given value for duration, it does not appear to be a correct number: " + resolved);
		}

		// 2) Clamp to the range 50..20000 ms
		if (duration < 50) {
			Logger.getInstance().logError("OBS", "Duration is too short. Set to 50ms.");
			duration = 50;
		}

		if (duration > 20000) {
			Logger.getInstance().logError("OBS", "Duration is too long. Set to 20000ms.");
			duration = 20000;
		}

		// 3) Send to OBS
		ObsConnection.getInstance().setTransitionDuration(duration);
	}

	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		// A new OptionRow is built on each call, replacing childPane; the text field writes each
		// change straight to kT, which execute reads at run time.
		childPane = new OptionRow(this);
		childPane.addLabelWithRadius(1, Messages.getMessage("ObsSetCurrentTransitionDurationAction.action_prefix"));
		childPane.addTextField(3, (String) getProperty("kT"), (ValueChangeListener) (value) -> setProperty("kT", value));
		return childPane;
	}

	
}
