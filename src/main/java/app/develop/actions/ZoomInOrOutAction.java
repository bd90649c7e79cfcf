/*
 * Defines an action that sends "ZIO|" plus one of five zoom argument strings, selected by the
 * integer property "kV", which the constructor seeds with 1. The buildPane combo box lists items
 * with ids 0 to 4 and stores the picked id in "kV". Because execute maps those same ids to
 * arguments, the options list, the preselection switch and the execute switch must agree on the
 * numbering.
 */
package app.develop.actions;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.frames.Messages;
import app.lightroom.DevelopBridge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.scene.layout.Pane;

public class ZoomInOrOutAction extends BaseAction {
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public ZoomInOrOutAction() {
        putAttribute("kActionType", "LR_ZOOM_IN_OUT_ACTION");
        putAttribute("kName", Messages.getString("Lightroom.menu_item_zoom_in_or_out"));
        putAttribute("kMN", Messages.getString("Lightroom.menu_item_zoom_in_or_out"));
        putAttribute("kCI", 20);
        putAttribute("kColorIndex", 0x0f);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kISC", false);
        putProperty("kV", 1);
    }

    @Override
    public final void execute(StringStore ss) {
        String kVstring;
        // For example, kV 2 sends "ZIO|zoomoutnormal" and kV 4 sends "ZIO|100". Any value outside
        // 0 to 4 sends "ZIO|" with nothing after the separator.
        switch ((int) getProperty("kV")) {
            case 0 -> kVstring = "zoominnormal";
            case 1 -> kVstring = "zoominsome";
            case 2 -> kVstring = "zoomoutnormal";
            case 3 -> kVstring = "zoomoutsome";
            case 4 -> kVstring = "100";
            default -> kVstring = "";
        }
        DevelopBridge.getInstance().send("ZIO|" + kVstring);

    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        OptionRow pane = new OptionRow(this);
        pane.addLabelStyled(1, Messages.getString("LightroomZoomInOrOutAction.prefix_zoom_action"), true);
        OptionItem selected;
        // The shown selection is a new item built from "kV", not an element of the options list.
        // Any value outside 1 to 4, including 0, shows the zoom-in-normal label with id 0.
        switch ((int) getProperty("kV")) {
            case 1 -> selected = new OptionItem(1, Messages.getString("Lightroom.zoom_option.zoom_in_some"));
            case 2 -> selected = new OptionItem(2, Messages.getString("Lightroom.zoom_option.zoom_out_normal"));
            case 3 -> selected = new OptionItem(3, Messages.getString("Lightroom.zoom_option.zoom_out_some"));
            // The 100% entry uses a fixed label rather than a Messages key, both here and in the
            // list below.
            case 4 -> selected = new OptionItem(4, "100%");
            default -> selected = new OptionItem(0, Messages.getString("Lightroom.zoom_option.zoom_in_normal"));
        }

        ArrayList<OptionItem> options = new ArrayList<>();
        options.add(new OptionItem(0, Messages.getString("Lightroom.zoom_option.zoom_in_normal")));
        options.add(new OptionItem(1, Messages.getString("Lightroom.zoom_option.zoom_in_some")));
        options.add(new OptionItem(2, Messages.getString("Lightroom.zoom_option.zoom_out_normal")));
        options.add(new OptionItem(3, Messages.getString("Lightroom.zoom_option.zoom_out_some")));
        options.add(new OptionItem(4, "100%"));
        pane.addComboBox(3,
                selected,
                options,
                (Object result) -> {
                    // Stores only the id. Execute converts it to the argument string on each run.
                    setProperty("kV", ((OptionItem) result).getItemId());
                });
        return pane;
    }

}
