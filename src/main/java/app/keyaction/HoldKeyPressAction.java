package app.keyaction;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * WHILE HELD block start: the actions up to the matching {@link HoldKeyPressEndAction} run once and
 * then again every interval (ms) for as long as the button stays pressed on the device. The
 * executor interprets the block; execute() does nothing.
 */
public class HoldKeyPressAction extends BaseAction {
    public static final String TYPE = "HOLD_KEY_PRESS_ACTION";
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
    }

    private int interval = 100;

    public HoldKeyPressAction() {
        putAttribute("kActionType", TYPE);
        putAttribute("kName", "WHILE HELD");
        putAttribute("kIsEvent", false);
        putAttribute("link_ref", "hold_key_press");
    }

    @Override
    public final void execute(StringStore store) {
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /** Pause between two runs of the block, in milliseconds (at least 10). */
    public final int getInterval() {
        return Math.max(10, interval);
    }

    public final void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        json.put("KEY_TYPE", TYPE);
        json.put("kIEn", isEnabled());
        json.put("kHI", interval);
        return json;
    }

    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public void fromJson(String jsonString) {
        JSONObject json = new JSONObject(jsonString);
        if (json.has("kIEn")) {
            setEnabled(json.optBoolean("kIEn", true));
        }
        interval = json.optInt("kHI", interval);
    }

    @Override
    public String getDisplayName() {
        return "WHILE HELD";
    }

    @Override
    public String getRawName() {
        return interval + " ms";
    }

    @Override
    public Color getThemeColor() {
        return ColorScheme.getColor(0);
    }

    @Override
    public Color getAccentColor() {
        return ColorScheme.getAccent(0);
    }

    @Override
    public boolean isEdit() {
        return true;
    }

    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        if (container != null) {
            return container;
        }
        String c = ColorUtil.toHex(ColorScheme.getColor(0));
        String a = ColorUtil.toHex(ColorScheme.getAccent(0));
        container = new HBox(0);
        container.setAlignment(Pos.CENTER_LEFT);
        Label label = new Label(getDisplayName());
        label.setStyle("-fx-background-color: " + c + ";-fx-background-radius: 10 0 0 0;-fx-pref-height: 36px;"
            + "-fx-padding: 0 20 0 20;-fx-text-fill: #ffffff;");
        TextField field = new TextField(String.valueOf(interval));
        field.setPrefWidth(70);
        field.textProperty().addListener((obs, o, n) -> {
            try {
                interval = Integer.parseInt(n.trim());
            } catch (NumberFormatException ex) {
                // keep the last valid interval
            }
        });
        Label unit = new Label(Messages.getString("HoldKeyPressAction.interval"));
        unit.setStyle("-fx-text-fill: #ffffff;-fx-padding: 0 20 0 10;");
        HBox box = new HBox(0, field, unit);
        box.setAlignment(Pos.CENTER_LEFT);
        box.setStyle("-fx-background-color: " + a + ";-fx-background-radius: 0 10 0 0;-fx-pref-height: 36px;-fx-padding: 0 0 0 10;");
        container.getChildren().addAll(label, box);
        HBox.setMargin(label, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(box, new Insets(marginTop, 0, marginBottom, 0));
        return container;
    }
}
