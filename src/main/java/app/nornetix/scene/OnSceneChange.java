/*
 * Defines an event trigger that matches scene-change state updates against one stored scene name,
 * either for equality or for inequality. calculate takes the state id and value from an
 * ObsStateTrigger and compares the value with sceneName, and notEqual decides which outcome counts
 * as a match. toJsonObject writes sceneName and notEqual beside a fixed type tag, fromJson reads
 * them back, and getRawName and getLegacyName render them as text. buildPane builds the edit row
 * and keeps its two combo boxes in fields; each combo's action handler is given this instance.
 */
package app.nornetix.scene;

import app.integrations.streaming.streamlabs.SceneManager;
import app.integrations.streaming.streamlabs.SceneRef;
import app.core.action.BaseAction;
import app.core.connection.DeviceConnection;
import app.core.model.Option;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.state.ObsStateTrigger;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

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

public class OnSceneChange extends BaseAction {

    /**
     * Both combo fields hold the boxes of the pane most recently built by buildPane, and each call
     * replaces them with new instances.
     */
    ComboBox<SceneRef> sceneCombo;
    ComboBox<String> operatorCombo;

    /**
     * Filled once at class load by the static block with the codes 0, 1 and 3.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(3);
    }

    /**
     * Starts as an empty string and is replaced by setSceneName, or by fromJson when the JSON has
     * KEY_SCENE_NAME.
     */
    private String sceneName = "";
    /**
     * When true, calculate matches any scene other than sceneName instead of sceneName itself; the
     * edit pane shows this as "is not" rather than "is".
     */
    private boolean notEqual = false;

    public OnSceneChange() {
        putAttribute("link_ref", "sldesktop-event-when-scene-changes");
    }

    @Override
    public final void execute(final StringStore globalValues) {

    }

    @Override
    public final int calculate(final Option option, final ActionContext parentContext, final int level, final int branchStatus, final StringStore globalValues, final DeviceConnection deviceConnection) {

        if (option instanceof ObsStateTrigger) {
            ObsStateTrigger oc = (ObsStateTrigger) option;
            final String sIdString = oc.getStateId();
            final String sNameString = oc.getStateValue();
            // The state id is compared ignoring case, but the scene name below uses equals, which
            // is case-sensitive. Example: with sceneName "Main" and notEqual false, a value of
            // "Main" returns 1 and "main" returns 2; with notEqual true, "Intro" returns 1 and
            // "Main" returns 2. A null state value never matches in either mode.
            if ((sIdString.equalsIgnoreCase("STATE_ID_ON_NORNETIX_SCENE_CHANGED")) && sNameString != null) {
                if (notEqual == true) {
                    if (!sNameString.equals(sceneName)) {
                        return 1;
                    }
                } else {
                    if (sNameString.equals(sceneName)) {
                        return 1;
                    }
                }
            }
        }

        // Reached for an option of another type, a different state id, a null value, or a
        // comparison that fails in the chosen mode.
        return 2;
    }

    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        // Produces, for example,
        // {"KEY_TYPE":"ON_NORNETIX_SCENE_CHANGE","KEY_SCENE_NAME":"Main","KEY_IS_NOT_EQUAL":true};
        // fromJson reads back only the last two keys.
        final JSONObject rVal = new JSONObject();

        rVal.put("KEY_TYPE", "ON_NORNETIX_SCENE_CHANGE");
        rVal.put("KEY_SCENE_NAME", sceneName);
        rVal.put("KEY_IS_NOT_EQUAL", notEqual);

        return rVal;
    }

    @Override
    public final void fromJson(String jsonString) {
        // KEY_TYPE is not read, and each field is overwritten only when its key is present, so a
        // missing key keeps the current value instead of resetting it.
        final JSONObject rVal = new JSONObject(jsonString);

        if (rVal.has("KEY_SCENE_NAME")) {
            sceneName = rVal.getString("KEY_SCENE_NAME");
        }

        if (rVal.has("KEY_IS_NOT_EQUAL")) {
            notEqual = rVal.getBoolean("KEY_IS_NOT_EQUAL");
        }
    }

    @Override
    public final String getLegacyName() {
        // Combines both name methods, e.g. "[On NORNETIX Scene change to] IS NOT Main" when
        // notEqual is true and sceneName is "Main".
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(getDisplayName());
        sb.append("] ");
        sb.append(getRawName());

        return sb.toString();
    }

    @Override
    public final String getDisplayName() {
        return "On NORNETIX Scene change to";
    }

    @Override
    public final String getRawName() {
        // Gives the bare name in equal mode and prefixes "IS NOT " otherwise, e.g. "Main" versus
        // "IS NOT Main".
        String rVal;
        if (notEqual) {
            rVal = "IS NOT " + sceneName;
        } else {
            rVal = sceneName;
        }
        return rVal;
    }

    @Override
    public final String getType() {
        // The scene collection trigger returns the same value; the two are told apart by KEY_TYPE
        // in their JSON.
        return "ON_STATE_CHANGE";
    }

    @Override
    public final Color getThemeColor() {
        return ColorScheme.ColorPalette.getThemeColor(0);
    }

    @Override
    public final Color getAccentColor() {
        return ColorScheme.ColorPalette.getAccentColor(0);
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    @Override
    public final boolean isEventAction() {
        return true;
    }

    public final String getSceneName() {
        return this.sceneName;
    }

    public final void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public final boolean isNotEqual() {

        return notEqual;
    }

    public final void setNotEqual(boolean notEqual) {

        this.notEqual = notEqual;
    }

    //
    //  Edit Panel methods
    //
    
    @Override
    public final Pane buildPane(final int width, final int marginTop, final int marginBottom, final int radiusTopLeft, final int radiusBottomLeft) {

        // The theme color fills the labels and panels; the accent color fills both combo boxes
        // and, through the cell factories, their list cells.
        final String themBackgroundColorStringName = ColorUtil.toCssColor(ColorScheme.ColorPalette.getThemeColor(0));
        final String accentBackgroundColorStringName = ColorUtil.toCssColor(ColorScheme.ColorPalette.getAccentColor(0));

        // Children are added left to right: prefix label, operator panel, "changed to" label,
        // scene panel. Only the first and last pieces have a 10px top corner radius, so together
        // the four read as one bar with rounded top corners.
        HBox thisPane = new HBox(0);

        final Label okStepsPrefLabel = new Label(Messages.getString("OnNornetixSceneSelected.on_scene_changed_prefix"));
        okStepsPrefLabel.setStyle(
                "-fx-background-color: " + themBackgroundColorStringName + ";"
                + "-fx-background-radius: 10 0 0 0; -fx-pref-height: 36px;"
                + "-fx-padding: 0 0 0 20;"
                + "-fx-text-fill: #ffffff;"
        );
        thisPane.getChildren().add(okStepsPrefLabel);

        StackPane operatorPanel = new StackPane();
        operatorPanel.setStyle(
                "-fx-background-color: " + themBackgroundColorStringName + ";"
                + "	-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;"
                + "-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;"
        );

        operatorCombo = new ComboBox();
        operatorCombo.setStyle(
                "-fx-background-color: " + accentBackgroundColorStringName + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;"
                + "-fx-font-size: 13px;"
        );

        // Set cell factory to customize the ListCell
        operatorCombo.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
            @Override
            public ListCell<String> call(ListView<String> list) {
                return new SceneOperatorCell(accentBackgroundColorStringName);
            }
        });

        // The handler is attached before setValue, so the initial value set below already fires
        // it, because JavaFX fires a combo box's action whenever its value changes.
        operatorCombo.setOnAction(new SceneOperatorAction(this));
        // These strings are the same ones added as items below, so the shown value is one of the
        // two choices.
        final String icomboPhraseString = notEqual ? "is not" : "is";
        operatorCombo.setValue(icomboPhraseString);
        operatorCombo.getItems().clear();
        operatorCombo.getItems().add("is");
        operatorCombo.getItems().add("is not");
        operatorPanel.getChildren().add(operatorCombo);
        thisPane.getChildren().add(operatorPanel);

        final Label changedToPrefLabel = new Label(Messages.getString("OnNornetixSceneSelected.changed_to"));
        changedToPrefLabel.setStyle(
                "-fx-background-color: " + themBackgroundColorStringName + ";"
                + "-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;"
                + "-fx-padding: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;"
        );
        thisPane.getChildren().add(changedToPrefLabel);

        StackPane scenePanel = new StackPane();
        scenePanel.setStyle(
                "-fx-background-color: " + themBackgroundColorStringName + ";"
                + "	-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;"
                + "-fx-background-radius: 0 10 0 0;"
                + "-fx-text-fill: #ffffff;"
        );

        sceneCombo = new ComboBox();
        sceneCombo.setStyle(
                "-fx-background-color: " + accentBackgroundColorStringName + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;"
                + "-fx-font-size: 13px;"
        );
        // Set cell factory to customize the ListCell

        sceneCombo.setCellFactory(new Callback<ListView<SceneRef>, ListCell<SceneRef>>() {
            @Override
            public ListCell<SceneRef> call(ListView<SceneRef> list) {
                return new SceneCell(accentBackgroundColorStringName);
            }
        });

        sceneCombo.setOnAction(new SceneAction(this));

        // The shown value is a new SceneRef carrying only the stored name; it is not one of the
        // objects that SceneManager returns below.
        SceneRef pRef = new SceneRef();
        pRef.setName(this.sceneName);

        sceneCombo.setValue(pRef);

        //  Fetch Scenes
        sceneCombo.getItems().clear();
        // The scenes are copied into the items when the pane is built.
        sceneCombo.getItems().addAll(SceneManager.getInstance().getScenes());

        scenePanel.getChildren().add(sceneCombo);
        thisPane.getChildren().add(scenePanel);

        // Every child gets the same top and bottom margin and no side margin, so the pieces sit
        // flush and aligned.
        HBox.setMargin(okStepsPrefLabel, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
        HBox.setMargin(scenePanel, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
        HBox.setMargin(operatorPanel, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
        HBox.setMargin(changedToPrefLabel, new Insets(marginTop, 0.0D, marginBottom, 0.0D));

        return thisPane;
    }

}
