/*
 * Disables, enables or toggles one event in the profile's event tree. Property kS holds the mode
 * and kE the id of the target node, with -1 meaning none chosen yet. execute looks the node up,
 * changes its event's enabled flag, saves the profile and posts an EventChangedMessage with the id
 * on the shared bus. getLabel builds a readable summary from the same two properties. The editor
 * pane writes kS from a combo box and kE from an event picker dialog.
 */
package app.actions;

import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.tagedit.DropdownClickListener;
import app.core.tagedit.DropdownField;
import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.theme.ColorScheme.ColorPalette;
import app.events.Event2;
import app.events.EventNode;
import app.events.ProfileManager;
import app.ui.selector.ValueSelector;
import app.events.profile.messages.EventChangedMessage;
import app.events2.ColorUtil;
import app.events2.EventBus2;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;

import com.google.common.eventbus.EventBus;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class SwitchEventOnOffAction extends BaseAction {

	public static String ACTION_TYPE = "SWITCH_EVENT_ON_OFF_ACTION";

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	/**
	 * Kept as a field so the picker dialog's callback can update the button text after buildPane
	 * has returned.
	 */
	private DropdownField eventField = null;

	public SwitchEventOnOffAction() {
		putAttribute("kActionType", ACTION_TYPE);
		putAttribute("kName", "Switch Event On Off");
		putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_switch_event_on_off"));
		putAttribute("kCI", 5001);
		putAttribute("kColorIndex", 2);
		putAttribute("kIsEvent", false);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
		putAttribute("link_ref", "tp-switch-event-on-off");

		// Action specific properties
		putProperty("kS", 1); /* 1: Off 2: On 3: Toggle */
		putProperty("kE", -1); /* Event id */
	}

	@Override
	public String getLabel() {
		// For example kS 3 with an event named Backup gives the toggle text plus " Event Backup";
		// a mode outside 1 to 3 leaves the prefix empty, and a folder or unknown id gives a
		// fallback text.
		int s = (int) getProperty("kS");
		int id = (int) getProperty("kE");

		// Switch state
		String l = "";
		switch (s) {
			case 1:
				l = l + Messages.getString("General_disable");
				break;
			case 2:
				l = l + Messages.getString("General_enable");
				break;
			case 3:
				l = l + Messages.getString("General_toggle");
				break;
		}

		// Event
		EventNode node = ProfileManager.getInstance().getEventTree().findEventNode(id);
		if (node != null && !node.isFolder()) {
			Event2 e = node.getEvent();
			if (e != null) {
				l += " Event " + e.getName();
			} else {
				l += " Event <Could not retrieve event>";
			}
		} else {
			l += " Event <Could not retrieve event or folder selected>";
		}

		return l;
	}

	@Override
	public void execute(StringStore appLogic) {

		int s = (int) getProperty("kS");
		// Only modes 1 to 3 are acted on; any other value is logged and returns before the profile
		// is touched or saved.
		if (s <= 0 || s > 3) {
			Logger.getInstance().logError("Actions", "Cannot execute Event Switch because no valid switch action is set");
			return;
		}

		int id = (int) getProperty("kE");
		// The constructor default of -1 stops here, before any lookup in the event tree.
		if (id < 0) {
			Logger.getInstance().logError("Actions", "Cannot execute Event Switch because no Event is set.");
			return;
		}

		ProfileManager pm = ProfileManager.getInstance();
		int iid = id;
		int s2 = s;
		// Unlike getLabel, folder nodes are not filtered out here; whatever getEvent returns for
		// the node decides which branch runs.
		EventNode node = pm.getEventTree().findEventNode(iid);
		if (node != null) {
			Event2 e = node.getEvent();
			if (e != null) {
				if (s2 == 1) {
					e.setEnabled(false);
				} else if (s2 == 2) {
					e.setEnabled(true);
				} else if (s2 == 3) {
					e.setEnabled(!e.isEnabled());
				}

				// Saving comes after the change so the new state is kept, and the message carries
				// the id so listeners on the shared bus can tell which event changed.
				ProfileManager.getInstance().save();
				EventBus bus = EventBus2.getBus();
				e.isEnabled();
				bus.post(new EventChangedMessage(id));
			} else {
				Logger.getInstance().logError("Events", "Switching event with id " + iid + " failed as it does not " +
						"contain a value Event object.");
			}
		} else {
			Logger.getInstance().logError("Events", "Switching event with id " + iid + " failed as it could not be found.");
		}
	}

	@Override
	public Pane buildPane(final int width, final int marginTop,
			final int marginBottom, final int radiusTopLeft, final int radiusBottomLeft) {

		final ArrayList<String> options = new ArrayList<>();
		options.add(Messages.getString("General_disable"));
		options.add(Messages.getString("General_enable"));
		options.add(Messages.getString("General_toggle"));

		final OptionRow row = new OptionRow(this);

		String selected = "";
		int state = (int) getProperty("kS");
		switch (state) {
			case 1:
				selected = Messages.getString("General_disable");
				break;
			case 2:
				selected = Messages.getString("General_enable");
				break;
			case 3:
				selected = Messages.getString("General_toggle");
				break;

			// A mode outside 1 to 3 is shown as toggle, though kS keeps its old value until the
			// user picks an option.
			default:
				selected = Messages.getString("General_toggle");
				break;
		}

		row.addComboBox(1, selected, options, (Object option) -> {

			// The chosen text is matched back to a mode; newState starts at 3, so text that
			// matches none of the three labels still stores toggle.
			int newState = 3;

			String os = (String) option;
			if (os.equalsIgnoreCase(Messages.getString("General_disable"))) {
				newState = 1;
			} else if (os.equalsIgnoreCase(Messages.getString("General_enable"))) {
				newState = 2;
			} else if (os.equalsIgnoreCase(Messages.getString("General_toggle"))) {
				newState = 3;
			}
			setProperty("kS", newState);
		});

		row.addLabelStyled(2, Messages.getString("SwitchEventOnOffAction.label_the_event"), true);

		// Prefills the button from the current kE: a folder shows its own name, an event node
		// shows its event's name, and an unknown id or -1 leaves it empty.
		EventNode node = ProfileManager.getInstance().getEventTree().findEventNode((int) getProperty("kE"));
		String initValue = "";
		if (node != null) {
			if(node.isFolder())
				initValue = node.getName();
			else
				initValue = node.getEvent().getName();
		}
		eventField  = row.addActionButton(3, initValue, (DropdownClickListener) click -> {
			// Dialog colours come from the palette entry named by kColorIndex, 2 from the
			// constructor, turned into web colour strings.
			Color color = ColorPalette.getThemeColor((int)getAttribute("kColorIndex"));

			String color1 = ColorUtil.toWebColor(color);
			String color2 = ColorUtil.toWebColor(ColorPalette.getAccentColor((int)getAttribute("kColorIndex")));

			final ValueSelector pickEventDialog = new ValueSelector(400, 400, color1, color2, true,
					(EventNode node2) -> {
						// The picked node's event id replaces kE and its name appears on the
						// button at once.
						setProperty("kE", node2.getEvent().getId());
						eventField.setText(node2.getEvent().getName());
					});
			// The dialog is placed next to the button and owned by the main window before it is
			// shown.
			WindowUtil.positionNear(pickEventDialog, eventField);
			pickEventDialog.initOwner(MainStage.instance);
			pickEventDialog.show();
		});

		return row;
	}
}
