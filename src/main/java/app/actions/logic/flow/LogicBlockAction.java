package app.actions.logic.flow;

import app.action.flow.LogicRepeatAmountEndAction;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.VariableResolver;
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
 * REPEAT block start: the actions up to the matching {@link LogicRepeatAmountEndAction} run the
 * given number of times. The amount may hold placeholders; it is resolved when the block starts.
 * Like the other flow markers, execute() does nothing: the executor interprets the block.
 */
public class LogicBlockAction extends BaseAction {
    public static final String TYPE = "LOGIC_REPEAT_AMOUNT_ACTION";
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(4);
        IS_ALLOWED_IN.add(5);
    }

    private String amount = "1";

    public LogicBlockAction() {
        putAttribute("kActionType", TYPE);
        putAttribute("kName", "REPEAT");
        putAttribute("kIsEvent", false);
        putAttribute("link_ref", "logic_repeat");
    }

    @Override
    public final void execute(StringStore v) {
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public final String getAmount() {
        return amount;
    }

    public final void setAmount(String amount) {
        this.amount = amount == null ? "" : amount;
    }

    /** Resolved repeat count; an unreadable or negative amount runs the block zero times. */
    public final int getRepeatCount(StringStore store) {
        try {
            return Math.max(0, (int) Double.parseDouble(VariableResolver.resolve(amount, store).trim()));
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        json.put("KEY_TYPE", TYPE);
        json.put("kIEn", isEnabled());
        json.put("kRA", amount);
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
        setAmount(json.optString("kRA", amount));
    }

    @Override
    public String getDisplayName() {
        return "REPEAT";
    }

    @Override
    public String getRawName() {
        return amount;
    }

    @Override
    public String getLegacyName() {
        return "[" + getDisplayName() + "] " + amount;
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
        TextField field = new TextField(amount);
        field.setPrefWidth(80);
        field.textProperty().addListener((obs, o, n) -> setAmount(n));
        Label times = new Label(Messages.getString("LogicBlockAction.times"));
        times.setStyle("-fx-text-fill: #ffffff;-fx-padding: 0 20 0 10;");
        HBox right2 = new HBox(0, field, times);
        right2.setAlignment(Pos.CENTER_LEFT);
        right2.setStyle("-fx-background-color: " + a + ";-fx-background-radius: 0 10 0 0;-fx-pref-height: 36px;-fx-padding: 0 0 0 10;");
        container.getChildren().addAll(label, right2);
        HBox.setMargin(label, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(right2, new Insets(marginTop, 0, marginBottom, 0));
        return container;
    }
}
