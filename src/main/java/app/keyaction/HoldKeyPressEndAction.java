package app.keyaction;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

/** End marker of a WHILE HELD block ({@link HoldKeyPressAction}); no behaviour of its own. */
public class HoldKeyPressEndAction extends BaseAction {
    public static final String TYPE = "HOLD_KEY_PRESS_END_ACTION";
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
    }

    public HoldKeyPressEndAction() {
        putAttribute("kActionType", TYPE);
        putAttribute("kName", "END WHILE HELD");
        putAttribute("kIsEvent", false);
    }

    @Override
    public final void execute(StringStore store) {
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        json.put("KEY_TYPE", TYPE);
        json.put("kIEn", isEnabled());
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
    }

    @Override
    public String getDisplayName() {
        return "END WHILE HELD";
    }

    @Override
    public String getRawName() {
        return "";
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
        return false;
    }

    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        if (container != null) {
            return container;
        }
        container = new HBox(0);
        Label label = new Label(getDisplayName());
        label.setStyle("-fx-background-color: " + ColorUtil.toHex(ColorScheme.getColor(0)) + ";"
            + "-fx-background-radius: 0 10 10 10;-fx-pref-height: 36px;-fx-padding: 0 20 0 20;-fx-text-fill: #ffffff;");
        container.getChildren().add(label);
        HBox.setMargin(label, new Insets(marginTop, 0, marginBottom, 0));
        return container;
    }
}
