/*
 * Defines an action that starts, stops or toggles a Streamlabs Desktop stream, with an integer
 * actionType choosing which. Every case ends in SceneManager.toggleStreaming. Start and stop first
 * check the static SceneManager.isStreamingActive and, with a log entry, skip when the stream is
 * already in the wanted state. actionType is set by fromJson, by setActionType, or by the combo
 * box that buildPane creates, whose handler maps the chosen label through parseActionType, and
 * toJsonObject stores it under "kV".
 */
package app.scene.actions;

import app.integrations.streaming.streamlabs.SceneManager;
import app.core.action.BaseAction;
import app.core.log.Logger;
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

public class StartStreamingAction
        extends BaseAction
{
    /**
     * Shared mutable set filled once with four integers; every instance sees the same contents.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }
    // 1 = start, 2 = stop, 3 = toggle
    private int actionType = 1;


    /**
     * Reassigned on each buildPane call and null before the first one.
     */
    ComboBox<String> modeCombo;

    public StartStreamingAction() {
        // Stores a fixed key under the base action's "link_ref" attribute at construction.
        putAttribute("link_ref", "sldesktop-set-streaming");
    }



    @Override
    public void execute(StringStore storE) {
        // Start and stop are both built from the one toggle call plus a state check. With
        // actionType 1 and no stream active, the check passes and the stream is toggled on. With
        // actionType 1 while live, the action logs and returns without toggling. Any value other
        // than 1, 2 or 3 matches no case and does nothing.
        switch (actionType) {
            case 1: {
                if (SceneManager.isStreamingActive()) {
                    Logger.getInstance().logInfo("Streamlabs Desktop", "Trying to start an already streaming state. Action is skipped.");
                    return;
                }
                SceneManager.getInstance().toggleStreaming();
                break;
            }
            case 2: {
                if (SceneManager.isStreamingActive() == false) {
                    Logger.getInstance().logInfo("Streamlabs Desktop", "Not live streaming. Cannot stop that which is not active. Action is skipped.");
                    return;
                }
                SceneManager.getInstance().toggleStreaming();
                break;
            }

            case 3: {
                // Toggle skips the state check and flips whatever the current state is.
                SceneManager.getInstance().toggleStreaming();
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

        o.put("KEY_TYPE", "NORNETIX_START_STREAMING_ACTION");

        o.put("kIEn", isEnabled());

        // Written raw, so fromJson restores 1, 2 or 3 exactly as saved.
        o.put("kV", actionType);

        return o;
    }


    @Override
    public void fromJson(String json) {
        JSONObject obj = new JSONObject(json);

        // Each key is applied only when present, so JSON without "kV" keeps the current type,
        // which is 1 for a fresh instance.
        if (obj.has("kV")) {
            actionType = obj.getInt("kV");
        }

        if (obj.has("kIEn")) {
            setEnabled(obj.optBoolean("kIEn", true));
        }
    }


    @Override
    public String getLegacyName() {
        return "[" + getDisplayName() + "] " + getRawName();
    }


    @Override
    public String getDisplayName() {
        return "Streamlabs Desktop Streaming";
    }


    @Override
    public String getRawName() {
        // Returns the same text for every actionType, so getLegacyName reads "[Streamlabs Desktop
        // Streaming] Start Streaming" even for stop or toggle.
        return "Start Streaming";
    }


    @Override
    public Color getThemeColor() { return ColorPalette.getThemeColor(19); }


    @Override
    public Color getAccentColor() { return ColorPalette.getAccentColor(19); }


    @Override
    public boolean isEdit() {
        return false;
    }



    public void setActionType(int val) {
        actionType = val;
    }


    /**
     * Compares case-insensitively with the localized labels and returns 2 for anything unmatched,
     * including null, so an unknown label turns the action into a stop rather than a start.
     */
    public static int parseActionType(String name) {
        if (Messages.getString("General_start").equalsIgnoreCase(name)) {
            return 1;
        }
        else if (Messages.getString("General_stop").equalsIgnoreCase(name)) {
            return 2;
        }
        else if (Messages.getString("General_toggle").equalsIgnoreCase(name)) {
            return 3;
        }

        // default to stop
        return 2;
    }


    /**
     * Builds a row of a left combo for start, stop or toggle and a right postfix label, with
     * corner radii that join them into one rounded shape.
     */
    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        String theme = ColorUtil.toHex(getThemeColor());

        String accentColor = ColorUtil.toHex(getAccentColor());

        HBox hb = new HBox(0d);


        // Mode selection (start / stop / toggle)
        {
            String textGeneralStyle = "-fx-background-color: " + theme + ";";
            String generalPadding = "\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;";
            String generalTextColor = "-fx-text-fill: #ffffff;";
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

            modeCombo.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
                @Override
                public ListCell<String> call(ListView<String> param) {
                    return new ListCell<String>() {
                        @Override
                        protected void updateItem(String t, boolean bln) {
                            super.updateItem(t, bln);

                            // Cells are reused, so an empty or null cell must clear the text and
                            // accent style left over from an earlier item.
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
                    // Maps the chosen label to 1, 2 or 3 straight away, so execute and
                    // toJsonObject see the new choice without further steps.
                    setActionType(parseActionType(modeCombo.getValue()));
                }
            });


            modeCombo.getItems().add(Messages.getString("General_start"));
            modeCombo.getItems().add(Messages.getString("General_stop"));
            modeCombo.getItems().add(Messages.getString("General_toggle"));
            // Preselects the label for actionType 1, 2 or 3; any other value leaves the combo
            // empty, while the field keeps that value until a label is chosen.
            modeCombo.setValue(actionType == 1 ? Messages.getString("General_start") : (actionType == 2 ? Messages.getString("General_stop") : (actionType == 3 ? Messages.getString("General_toggle") : null)));

            s1.getChildren().add(modeCombo);

            hb.getChildren().add(s1);
        } // eof left box


        {
            String textGeneralStyle = "-fx-background-color: " + theme + ";";
            String generalPadding = "-fx-pref-height: 36px;-fx-padding: 0 20 0 0;";
            String generalTextColor = "-fx-text-fill: #ffffff;";
            String generalRadius = "-fx-background-radius: 0 10 10 0;";

            // The right box shows fixed postfix text from Messages; its radius 0 10 10 0 rounds
            // only the outer corners.
            Label l1 = new Label(Messages.getString("NornetixSetStreamingAction.postfix"));
            l1.setStyle(textGeneralStyle + generalRadius + " " + generalPadding + generalTextColor);
            hb.getChildren().add(l1);
        } // eof right box

        // Giving both children the same top and bottom margins keeps the combo box and the label
        // level within the row.
        HBox.setMargin(hb.getChildren().get(0), new Insets(marginTop, 0.0d, marginBottom, 0.0d));
        HBox.setMargin(hb.getChildren().get(1), new Insets(marginTop, 0.0d, marginBottom, 0.0d));

        return hb;
    }
}
