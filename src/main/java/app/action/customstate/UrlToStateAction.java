/*
 * Downloads the text at a configured address and stores it in a chosen value. Property kU holds
 * the address, resolved against the StringStore at run time, and kS holds the target StateEntry
 * JSON. execute fetches the content through ActionSender and writes it into the store for ids
 * containing "$local{", or into StateManager otherwise. buildPane caches a row with the address
 * field and state picker, and getNodes, getState and setState read or replace kS.
 */
package app.action.customstate;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.state.StateManager;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ActionSender;
import app.events2.ColorUtil;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.state.model.StateEntry;
import app.ui.popups.ValueSelector;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class UrlToStateAction extends BaseAction {

    public static String actionType = "LOGIC_URL_TO_STATE_ACTION";

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Created by buildPane and renamed by the popup callback, so it stays null until the pane
     * exists.
     */
    private DropdownField statePicker = null;

    public UrlToStateAction() {
        putAttribute("kActionType", actionType);
        putAttribute("kName", "Url to State");
        putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_url_to_state"));
        putAttribute("kCI", 17002);

        putAttribute("kColorIndex", 1);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit",false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("link_ref", "url_to_value");

        // Both properties start as empty strings; kS holds no StateEntry JSON until a state is
        // picked in the pane or set through setState.
        setProperty("kS", "");
        setProperty("kU", "");
    }

    @Override
    public void execute(StringStore sourceStringStore) {
        StateEntry writeTo = null;
        try {
            writeTo = StateEntry.fromJson((String) getProperty("kS"));
        } catch (Exception ignored) {
            Logger.getInstance().logError("State System", "Cannot write url content to an not existing Global State (01)");
            return;
        }

        String url = (String) getProperty("kU");
        url = VariableResolver.resolve(url, sourceStringStore);
        // A download happens only for a non-null, non-empty resolved address; otherwise an error
        // is logged and no value changes.
        if (url != null && !url.isEmpty()) {
            // The content is returned by this call, so it is complete before the write below and
            // is stored as returned, without checks.
            String writeURLContent = ActionSender.downloadContent(url);

            // Local ids are written into the passed store, with a fresh store taking the place of
            // a null one; any other id is written through StateManager.
            if (writeTo.getId().contains("$local{")) {
                if (sourceStringStore == null) {
                    sourceStringStore = new StringStore();
                }
                sourceStringStore.storeValue(writeTo.getId(), writeURLContent);
            } else {
                StateManager sm = StateManager.getInstance();
                sm.setValue(writeTo.getId(), writeURLContent, false);
            }
        } else {
            Logger.getInstance().logError("Actions", "Cannot write url content to a file when no url has been set, skipping action");
        }
    }

    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        // The pane is built once and then reused, so later calls ignore the size and margin
        // arguments.
        if (childPane != null) {
            return childPane;
        }

        StateEntry writeTo = null;
        try {
            writeTo = StateEntry.fromJson((String) getProperty("kS"));
        } catch (Exception ignored) {
        }

        childPane = new OptionRow(this);
        childPane.addLabelWithRadius(1, Messages.getString("LogicUrlToStateAction.download_content"));
        childPane.addTextField(2, (String) getProperty("kU"), v -> putProperty("kU", (String) v));
        childPane.addLabelWithRadius(2, Messages.getString("LogicUrlToStateAction.prefex_to_state"));

        String stateName = "";
        if (writeTo != null) {
            stateName = writeTo.getPrettyName();
        }

        // Clicking opens a ValueSelector in the palette colors for kColorIndex. Choosing a node
        // stores its state JSON in kS and renames the button.
        statePicker = childPane.addActionButton(3, stateName, click-> {
            UrlToStateAction self = this;

            String bg = ColorUtil.toHex(ColorPalette.getBackground((int) self.getAttribute("kColorIndex")));
            String fg = ColorUtil.toHex(ColorPalette.getForeground((int) self.getAttribute("kColorIndex")));

            ValueSelector popup = new ValueSelector(400, 400, bg, fg, true, node -> {
                self.putProperty("kS", node.getState().toJson().toString());
                String name = node.getState().getPrettyName();
                statePicker.setText(name);

                self.setEnabled(self.isEnabled());
            });

            // Positionate
            WindowUtil.alignTo(popup, statePicker);
            popup.initOwner(MainStage.instance);
            popup.show();
        });

        return childPane;
    }

    /**
     * Returns true when kS names the given id, compared case-insensitively, or when kS cannot be
     * parsed or refreshState is null.
     */
    public boolean getNodes(StateEntry refreshState) {
        StateEntry setState = null;
        try {
            setState = StateEntry.fromJson((String) getProperty("kS"));

            if (setState.getId().equalsIgnoreCase(refreshState.getId())) {
                return true;
            }
        } catch (Exception ig) {
            return true;
        }

        return false;
    }

    /**
     * Returns null rather than throwing when kS is empty or unparsable.
     */
    public StateEntry getState() {
        try {
            return StateEntry.fromJson((String) getProperty("kS"));
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Replaces kS with the entry's JSON; a null argument throws a NullPointerException.
     */
    public void setState(StateEntry newSetting) {
        putProperty("kS", newSetting.toJson().toString());
    }
}
