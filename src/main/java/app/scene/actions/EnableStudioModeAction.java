/*
 * Defines an action that switches Streamlabs Desktop studio mode on or off through the
 * SceneManager singleton, with one integer state choosing which. The state is set by fromJson, by
 * setState, or by the combo box that buildPane creates, whose handler passes the chosen label
 * through parseState. toJsonObject writes the state back under "kV" next to the enabled flag
 * "kIEn". execute reads the state only when it runs, so the value written last by any of these
 * decides what happens.
 */
package app.scene.actions;

import app.integrations.streaming.streamlabs.SceneManager;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import org.json.JSONObject;

public class EnableStudioModeAction
        extends BaseAction
{
    /**
     * Shared mutable set, filled once in the static block with four integers; it is public and
     * static, so every instance and every caller see the same contents.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }
    // 1 = enable, 2 = disable
    private int state = 1;


    /**
     * Created anew on each buildPane call, so it refers only to the most recently built pane, and
     * it stays null until buildPane has run.
     */
    ComboBox<String> modeCombo;

    public EnableStudioModeAction() {
        // Stores a fixed key under the base action's "link_ref" attribute at construction, before
        // any JSON is read.
        putAttribute("link_ref", "sldesktop-set-studio-mode");
    }



    @Override
    public void execute(StringStore storE) {
        // Only 1 and 2 lead to a call; any other state, for example 3 read from JSON, matches no
        // case and does nothing.
        switch (state) {
            case 1: {
                SceneManager.getInstance().enableStudioMode();
                break;
            }
            case 2: {
                SceneManager.getInstance().disableStudioMode();
                break;
            }
        }
    }


    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject o = new JSONObject();

        o.put("KEY_TYPE", "NORNETIX_ENABLE_STUDIOMODE_ACTION");

        o.put("kIEn", isEnabled());

        // The raw state integer is written as is, so fromJson on this output restores the same
        // value.
        o.put("kV", state);

        return o;
    }


    @Override
    public void fromJson(String json) {
        JSONObject obj = new JSONObject(json);

        // Each key is applied only when present, so JSON without "kV" keeps the current state,
        // which is 1 for a fresh instance.
        if (obj.has("kV")) {
            state = obj.getInt("kV");
        }

        if (obj.has("kIEn")) {
            // optBoolean falls back to true when the value under "kIEn" cannot be read as a
            // boolean.
            setEnabled(obj.optBoolean("kIEn", true));
        }
    }


    @Override
    public String getLegacyName() {
        // Gives "[Streamlabs Desktop Studio Mode] Enable"; getRawName does not look at state, so
        // an action set to disable gets the same name.
        return "[" + getDisplayName() + "] " + getRawName();
    }


    @Override
    public String getDisplayName() {
        return "Streamlabs Desktop Studio Mode";
    }


    @Override
    public String getRawName() {
        return "Enable";
    }


    @Override
    public Color getThemeColor() { return ColorPalette.getThemeColor(19); }


    @Override
    public Color getAccentColor() { return ColorPalette.getAccentColor(19); }


    @Override
    public boolean isEdit() {
        return false;
    }



    public void setState(int val) {
        state = val;
    }


    /**
     * Compares the name case-insensitively with the current localized labels, so the result
     * follows the Messages text. Null, or any text matching neither label, falls through to 2.
     */
    public static int parseState(String name) {
        if (Messages.getString("General_enable").equalsIgnoreCase(name)) {
            return 1;
        }
        else if (Messages.getString("General_disable").equalsIgnoreCase(name)) {
            return 2;
        }

        // default to disabled
        return 2;
    }


    /**
     * Builds a two-part row: a left box holding the enable/disable combo and a right label with a
     * postfix text, with rounded outer corners so the two read as one shape.
     */
    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        String theme = ColorUtil.toHex(getThemeColor());

        String accentColor = ColorUtil.toHex(getAccentColor());

        HBox hb = new HBox(0d);


        // Mode selection (enable / disable)
        {
            String textGeneralStyle = "-fx-background-color: " + theme + ";";
            String generalPadding = "\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;";
            String generalTextColor = "-fx-text-fill: #ffffff;";
            // Rounds only the left corners (10 0 0 10); the right label uses 0 10 10 0, so
            // together they form one rounded outline.
            String generalRadius = "-fx-background-radius: 10 0 0 10;";

            StackPane s1 = new StackPane();
            s1.setStyle(textGeneralStyle + generalPadding + generalRadius + generalTextColor);

            //Set up a combo box to supply the values
            modeCombo = new ComboBox<>();
            String mainStyle = "-fx-background-color: " + accentColor+";";
            String comboAdditions = "-fx-background-radius: 10 10 10 10;" +
                    "-fx-border-width: 0px;" +
                    "-fx-text-fill: #ffffff;" +
                    "-fx-font-size: 13px;";
            modeCombo.setStyle(mainStyle+ comboAdditions);

            // Each dropdown cell paints its background in the accent color. Empty or null cells
            // clear both text and style, because cells are reused and would otherwise keep an
            // earlier item's look.
            modeCombo.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
                @Override
                public ListCell<String> call(ListView<String> param) {
                    return new ListCell<String>() {
                        @Override
                        protected void updateItem(String t, boolean bln) {
                            super.updateItem(t, bln);

                            if(bln || t == null){
                                setText(null);
                                setStyle(null);
                            }else {
                                setText(t);
                                setStyle("-fx-background-color: " +accentColor + ";");
                            }
                        }
                    };
                }
            });
            modeCombo.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Converts the chosen label back to 1 or 2 straight away, so the field is
                    // already current whenever execute or toJsonObject next runs.
                    setState(parseState(modeCombo.getValue()));
                }
            });


            // The items are the localized strings themselves, which is why parseState has to
            // compare against the same Messages keys.
            modeCombo.getItems().add(Messages.getString("General_enable"));
            modeCombo.getItems().add(Messages.getString("General_disable"));
            // Preselects the label for the current state; any state other than 1 or 2 leaves the
            // combo with no value.
            modeCombo.setValue(state == 1 ? Messages.getString("General_enable") : (state == 2 ? Messages.getString("General_disable") : null));

            s1.getChildren().add(modeCombo);

            hb.getChildren().add(s1);
        } // eof left box


        {
            String textGeneralStyle = "-fx-background-color: " + theme + ";";
            String generalPadding = "-fx-pref-height: 36px;-fx-padding: 0 20 0 0;";
            String generalTextColor = "-fx-text-fill: #ffffff;";
            String generalRadius = "-fx-background-radius: 0 10 10 0;";

            Label l1 = new Label(Messages.getString("NornetixSetStudioModeAction.postfix"));
            l1.setStyle(textGeneralStyle + generalRadius + " " + generalPadding + generalTextColor);
            hb.getChildren().add(l1);
        } // eof right box

        // Both children get a top margin of marginTop and a bottom margin of marginBottom, the same
        // as in the streaming pane.
        HBox.setMargin(hb.getChildren().get(0), new Insets(marginTop, 0.0d, marginBottom, 0.0d));
        HBox.setMargin(hb.getChildren().get(1), new Insets(marginTop, 0.0d, marginBottom, 0.0d));

        return hb;
    }
}
