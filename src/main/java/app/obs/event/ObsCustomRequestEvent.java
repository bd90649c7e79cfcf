/*
 * Acts as an event action that reports a match when an ObsCustomRequestTrigger arrives whose
 * request name fits the id typed by the user. The constructor fixes the menu attributes and starts
 * property "kOI" empty, and the pane's text field writes each edit back to "kOI". calculate reads
 * "kOI" anew on every call and resolves its variables, so an edit counts from the next trigger on;
 * it returns 1 on a match and 2 otherwise.
 */
package app.obs.event;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.events2.VariableResolver;
import app.frames.Messages;
import app.plugins.obs.messages.ObsCustomRequestTrigger;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class ObsCustomRequestEvent extends BaseAction {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(3);
	}

	public ObsCustomRequestEvent() {
		putAttribute("kActionType", "OBS_ON_CUSTOM_REQUEST_EVENT");
		putAttribute("kName", "OBS Custom Request");
		putAttribute("kMN", Messages.getMessage("TouchObjectFrame.MenuItem_on_obs_custom_request"));
		putAttribute("kCI", 6);
		putAttribute("kColorIndex", 0);
		putAttribute("kIsEvent", true);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
		putAttribute("link_ref", "obs_on_custom_request_result_event");
		putProperty("kOI", "");
	}

	@Override
	public final String getLabel() {
		// Shows "kOI" as typed, without resolving variables.
		return "When Custom OBS Request results are in for " + ((String) getProperty("kOI"));
	}

	@Override
	public final int calculate(Option uiOption, ActionContext context, int x, int y, StringStore variableStateStore,
			DeviceConnection dc) {
		if (uiOption instanceof ObsCustomRequestTrigger) {
			String userTypedId = VariableResolver.resolve((String) getProperty("kOI"), variableStateStore);
			// The "tpc_" prefix is always added, so the "*" test below checks the id as resolved,
			// before the prefix.
			String customRequestId = "tpc_" + userTypedId;
			// A "*" id, with or without surrounding spaces, matches every custom request.
			if (userTypedId != null && userTypedId.trim().equalsIgnoreCase("*")) {
				return 1;
			}
			String value = ((ObsCustomRequestTrigger) uiOption).getRequestName();
			// Only the id side is trimmed; with id "foo" a request named "tpc_foo" matches here,
			// ignoring case.
			if (customRequestId.trim().equalsIgnoreCase(value)) {
				return 1;
			}
			// This covers a request name sent without the prefix: with id "foo" a request named
			// "foo" gives "tpc_foo", which also matches.
			if (customRequestId.trim().equalsIgnoreCase("tpc_" + value)) {
				return 1;
			}
		}
		return 2;
	}

	@Override
	public final void execute(StringStore variableStateStore) {
		// nothing to do here
	}


	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		// The pane is built once and cached, so later calls ignore new argument values.
		if (this.childPane != null) {
			return this.childPane;
		}
		OptionRow row = new OptionRow(this);
		this.childPane = row;
		row.addLabelWithRadius(1, Messages.getMessage("OnObsRawRequestResultEvent.prefix_id"));
		// Each change in the field is stored in "kOI" at once.
		row.addTextField(3, (String) getProperty("kOI"), (v) -> {
			setProperty("kOI", (String) v);
		});
		return this.childPane;
	}

}
