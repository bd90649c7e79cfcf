/*
 * An action that trims leading and trailing whitespace from a text value the user has chosen; the
 * choice is kept as JSON under the kSd property. execute decodes that reference and trims the
 * global value through StateManager when one exists. When none exists, it falls back to the local
 * store for ids containing "$local{". buildPane builds the option row once and reuses it. Its
 * button opens a ValueSelector whose pick rewrites kSd and the button label. isUsingValue,
 * getTargetValue and setTargetValue read and write the same kSd reference.
 */
package app.action.customstate;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.state.State;
import app.core.state.StateManager;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.state.model.StateEntry;
import app.ui.popups.ValueSelector;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class TrimValueAction extends BaseAction {

  public static String ACTION_TYPE = "VALUES_MANIPULATION_TRIM_ACTION";
  /**
   * Holds four codes, added once in the static block below when the class loads.
   */
  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

  /**
   * The value button created by buildPane; the selector callback updates its text, so it is only
   * set once buildPane has run.
   */
  private DropdownField anchor = null;

  static {
    IS_ALLOWED_IN.add(0);
    IS_ALLOWED_IN.add(1);
    IS_ALLOWED_IN.add(5);
    IS_ALLOWED_IN.add(4);
  }

  public TrimValueAction() {
    putAttribute("kActionType", ACTION_TYPE);
    putAttribute("kName", "Trim Value");
    putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_value_trim"));
    putAttribute("kCI", 17003);
    putAttribute("kColorIndex", 1);
    putAttribute("kIsEvent", false);
    putAttribute("kIsEdit", false);
    putAttribute("kIsOnHoldReady", false);
    putAttribute("link_ref", "values-text-trim");
    // Holds the JSON of the chosen value reference; the selector callback and setTargetValue
    // overwrite it.
    putProperty("kSd", "");
  }

  @Override
  public final void execute(StringStore local_values) {
    StateEntry dest = null;
    try {
      // A reference that fails to parse ends execute right here, before any store is touched.
      dest = StateEntry.fromJson((String) getProperty("kSd"));
    } catch (Exception ignored) {
      Logger.getInstance().logError("State System", "Cannot trim the Value, destination Value cannot be referenced (01)");
      return;
    }

    // A global state found by id wins; the local-store path is tried only when none exists.
    State state = StateManager.getInstance().getState(dest.getId());
    if (state != null) {
      // The stored value is cast to String, so the trim applies to text values, and the trimmed
      // text replaces the old one.
      String current_val = (String) state.getValue();
      StateManager.getInstance().setValue(dest.getId(), current_val.trim(), false);
    } else {
      // Ids carrying the "$local{" marker are looked up in the store passed to execute rather than
      // in StateManager.
      if (dest.getId().contains("$local{")) {
        if (local_values == null) {
          local_values = new StringStore();
        }

        String current_val = local_values.get(dest.getId());
        // A local id missing from the store yields null from get, so nothing is trimmed.
        if (current_val == null) {
          Logger.getInstance().logError("Logic", "Could not trim Value as the local id did not exist.");
          return;
        }
        local_values.put(dest.getId(), current_val.trim());
      } else {
        Logger.getInstance().logError("Logic", "Could not trim Value as the id did not exist.");
      }
    }
  }

  @Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
    // The pane is built once and cached in childPane, so later calls return the same pane with its
    // button and handler.
    if (childPane != null) {
      return childPane;
    }

    // A parse failure is ignored here so the pane still builds, with an empty button label.
    StateEntry dest = null;
    try {
      dest = StateEntry.fromJson((String) getProperty("kSd"));
    } catch (Exception ex) {
    }

    childPane = new OptionRow(this);
    childPane.addLabelWithRadius(1, Messages.getString("StringManipulationTrimAction.label_value_prefix"));

    String value = "";
    if (dest != null) {
      value = dest.getPrettyName();
    }

    anchor = childPane.addActionButton(2, value, event -> {
      String sel_bg_color = ColorUtil.toHexString(ColorScheme.ColorPalette.getBackgroundColor((int) getAttribute("kColorIndex")));
      String sel_txt_color = ColorUtil.toHexString(ColorScheme.ColorPalette.getTextColor((int) getAttribute("kColorIndex")));

      ValueSelector selector = new ValueSelector(400, 400, sel_bg_color, sel_txt_color, true, selectedValue -> {
        // Set the action button properties
        setProperty("kSd", selectedValue.getState().toJson().toString());

        String label = selectedValue.getState().getPrettyName();
        anchor.setText(label);

        // Update the link
        updateLink(link);
      });

      // Show and init window
      WindowUtil.positionNear(selector, anchor );
      selector.initOwner(MainStage.instance);
      selector.show();
    });

    // Build the options pane
    return childPane;
  }

  /**
   * Returns false when the stored reference's id differs from the given entry's id, ignoring case.
   */
  public final boolean isUsingValue(StateEntry stateEntry) {
    try {
      StateEntry from_json = StateEntry.fromJson((String) getProperty("kSd"));

      if (!from_json.getId().equalsIgnoreCase(stateEntry.getId())) {
        return false;
      }
    } catch (Exception ignored) {
    }

    return true;
  }

  /**
   * Returns the decoded reference, or null when kSd cannot be parsed.
   */
  public final StateEntry getTargetValue() {
    try {
      return StateEntry.fromJson((String) getProperty("kSd"));
    } catch (Exception ignored) {
    }

    return null;
  }

  public final void setTargetValue(StateEntry target) {
    setProperty("kSd", target.toJson().toString());
  }
}
