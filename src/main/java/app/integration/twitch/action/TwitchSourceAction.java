package app.integration.twitch.action;

import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.state.State;
import app.core.state.StateManager;
import app.core.text.OptionRow;
import app.core.theme.ColorScheme;
import app.core.tagedit.DropdownField;
import app.events2.ColorUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.state.model.StateEntry;
import app.ui.popups.ValueSelector;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.geometry.Bounds;
import javafx.scene.layout.Pane;

/**
 * Copies the current value of a Twitch state ("kS", e.g. viewer count or last follower) into a
 * user state or value ("kV", a StateEntry as JSON). ReferenceUpdater rewrites the target through
 * getTargetState/setTargetState when states are renamed on import.
 */
public abstract class TwitchSourceAction extends BaseAction {

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    private final String prefixKey;
    private DropdownField targetButton = null;

    protected TwitchSourceAction(String type, String menuKey, String prefixKey) {
        this.prefixKey = prefixKey;
        putAttribute("kActionType", type);
        putAttribute("kName", Messages.getString(menuKey));
        putAttribute("kMN", Messages.getString(menuKey));
        putAttribute("kCI", 11);
        putAttribute("kColorIndex", 0);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putProperty("kS", "");
        putProperty("kV", "");
    }

    @Override
    public final String getType() {
        return (String) getAttribute("kActionType");
    }

    @Override
    public final String getNameOrEmpty() {
        StateEntry target = getTargetState();
        return Messages.getString(prefixKey) + " " + sourceName((String) getProperty("kS"))
                + (target == null ? "" : " -> " + target.getPrettyName());
    }

    @Override
    public final void execute(StringStore localState) {
        StateEntry target = getTargetState();
        State source = StateManager.getInstance().getState((String) getProperty("kS"));
        if (target == null || source == null) {
            Logger.getInstance().logError("Twitch", "Twitch source action: no Twitch state or no target selected.");
            return;
        }
        String value = source.getValue() == null ? "" : String.valueOf(source.getValue());
        if (target.getId().contains("$local{")) {
            // A local value lives only in the store of this run.
            if (localState != null) {
                localState.setValue(target.getId(), value);
            }
        } else {
            StateManager.getInstance().setValue(target.getId(), value, false);
        }
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        OptionRow row = new OptionRow(this);
        row.addLabelWithRadius(1, Messages.getString(prefixKey));

        ArrayList<String> names = new ArrayList<>();
        for (Object o : StateManager.getInstance().getTwitchStates()) {
            names.add(((State) o).getInfo().name);
        }
        row.addComboBox(2, sourceName((String) getProperty("kS")), names, selected -> {
            for (Object o : StateManager.getInstance().getTwitchStates()) {
                State state = (State) o;
                if (state.getInfo().name.equals(selected)) {
                    setProperty("kS", state.getInfo().id);
                    break;
                }
            }
        });

        StateEntry target = getTargetState();
        targetButton = row.addActionButton(3, target == null ? "" : target.getPrettyName(), event -> {
            int colorIndex = (int) getAttribute("kColorIndex");
            ValueSelector selector = new ValueSelector(400, 400,
                    ColorUtil.toHexString(ColorScheme.ColorPalette.getBackgroundColor(colorIndex)),
                    ColorUtil.toHexString(ColorScheme.ColorPalette.getTextColor(colorIndex)), true, selected -> {
                setTargetState(selected.getState());
                targetButton.setText(selected.getState().getPrettyName());
                updateLink(link);
            });
            Bounds bounds = targetButton.localToScreen(targetButton.getBoundsInLocal());
            selector.setX(bounds.getMinX());
            selector.setY(bounds.getMinY() + 28);
            selector.initOwner(MainStage.instance);
            selector.show();
        });
        return row;
    }

    /** The user state or value written by execute, or null when none is chosen. */
    public final StateEntry getTargetState() {
        try {
            return StateEntry.fromJson((String) getProperty("kV"));
        } catch (Exception ignored) {
            return null;
        }
    }

    public final void setTargetState(StateEntry target) {
        setProperty("kV", target.toJson().toString());
    }

    private static String sourceName(String id) {
        State state = id == null || id.isEmpty() ? null : StateManager.getInstance().getState(id);
        return state == null ? "" : state.getInfo().name;
    }
}
