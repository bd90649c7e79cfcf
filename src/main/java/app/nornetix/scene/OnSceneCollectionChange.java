/*
 * Defines an event trigger that matches scene-collection change state updates by name against one
 * stored SceneCollectionRef, for equality or for inequality. calculate compares the
 * ObsStateTrigger state value with the stored collection's name, and when no collection is stored
 * it never reports a match. toJsonObject and fromJson persist the collection and the notEqual
 * flag, and the collection travels as JSON text nested inside the outer object. buildPane builds
 * the same four-part edit row as the scene trigger, with a collection combo filled from
 * SceneManager.
 */
package app.nornetix.scene;

import app.integrations.streaming.streamlabs.SceneCollectionRef;
import app.integrations.streaming.streamlabs.SceneManager;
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

public class OnSceneCollectionChange extends BaseAction {

    /**
     * Replaced with new combo boxes on every buildPane call.
     */
    ComboBox<SceneCollectionRef> sceneCollectionCombo;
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
     * May stay null. In that case calculate never matches, getRawName shows a placeholder,
     * toJsonObject leaves out KEY_SCENE_NAME and buildPane leaves the combo without a value.
     */
    private SceneCollectionRef sceneCollection = null;
    /**
     * When true, any collection other than the stored one counts as a match; the pane shows it as
     * "is not".
     */
    private boolean notEqual = false;

    public OnSceneCollectionChange() {
        putAttribute("link_ref", "sldesktop-event-scene-collection");
    }

    @Override
    public final void execute(final StringStore globalValues) {

    }

    @Override
    public final int calculate(final Option option, final ActionContext parentContext, final int level, final int branchStatus, final StringStore globalValues, final DeviceConnection deviceConnection) {

        if (option instanceof ObsStateTrigger) {
            final ObsStateTrigger oSCT = (ObsStateTrigger) option;
            final String sIdString = oSCT.getStateId();
            final String sNameString = oSCT.getStateValue();
            // A stored collection is required, so with none the result is 2 even when notEqual is
            // true. Example: stored name "Live" with notEqual false returns 1 for state value
            // "Live" and 2 for "Rehearsal"; with notEqual true the two results swap. The name
            // comparison is case-sensitive and the state id comparison is not.
            if ((oSCT != null) && (sIdString.equalsIgnoreCase("STATE_ID_ON_NORNETIX_SCENE_COLLECTION_CHANGED")) && sNameString != null && sceneCollection != null) {
                if (notEqual == true) {
                    if (!sNameString.equals(sceneCollection.getName())) {
                        return 1;
                    }
                } else {
                    if (sNameString.equals(sceneCollection.getName())) {
                        return 1;
                    }
                }
            }
        }

        return 2;
    }

    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        final JSONObject rVal = new JSONObject();



        rVal.put("KEY_TYPE", "ON_NORNETIX_SCENE_COLLECTION_CHANGE");

        // The collection is written as its own JSON text, so KEY_SCENE_NAME holds a string such as
        // "{...}" rather than a nested object, and fromJson must parse it a second time.
        if (sceneCollection != null) {
            rVal.put("KEY_SCENE_NAME", sceneCollection.toJsonObject().toString());
        }

        rVal.put("KEY_IS_NOT_EQUAL", notEqual);

        return rVal;
    }

    @Override
    public final void fromJson(String jsonString) {
        final JSONObject rVal = new JSONObject(jsonString);

        // JSON saved without a collection has no KEY_SCENE_NAME, so this branch is skipped and any
        // collection already held stays in place instead of being cleared.
        if (rVal.has("KEY_SCENE_NAME")) {
            // The scene collection is stored as a nested JSON string
            String name = rVal.getString("KEY_SCENE_NAME");
            // Needs the JSON text that toJsonObject wrote; a plain name string here is not object
            // text, and the JSONObject constructor throws a JSONException on it.
            final JSONObject plain = new JSONObject(name);
            sceneCollection = SceneCollectionRef.fromJsonObject(plain);
        }

        if (rVal.has("KEY_IS_NOT_EQUAL")) {
            notEqual = rVal.getBoolean("KEY_IS_NOT_EQUAL");
        }
    }

    /**
     * Builds "[display name] raw name", for example "[On NORNETIX Scene Collection change to] IS NOT
     * Main".
     */
    @Override
    public final String getLegacyName() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(getDisplayName());
        sb.append("] ");
        sb.append(getRawName());

        return sb.toString();
    }

    @Override
    public final String getDisplayName() {
        return "On NORNETIX Scene Collection change to";
    }

    @Override
    public final String getRawName() {

        // Example: collection "Live" with notEqual true gives "IS NOT Live"; no collection with
        // notEqual true gives "IS NOT -Unknown-Scene-Collection-".
        String val = "-Unknown-Scene-Collection-";
        if (sceneCollection != null) {
            val = sceneCollection.getName();
        }
        if (notEqual) {
            val = "IS NOT " + val;
        }
        return val;
    }

    @Override
    public final String getType() {
        // The scene trigger returns the same value; KEY_TYPE in the JSON tells the two apart.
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

    public final SceneCollectionRef getSceneCollection() {
        return sceneCollection;
    }

    /**
     * Accepts null, which returns the trigger to the no-collection state described on the field.
     */
    public final void setSceneCollection(final SceneCollectionRef sceneCollection) {
        this.sceneCollection = sceneCollection;
    }

    public final boolean isNotEqual() {
        return notEqual;
    }

    public final void setNotEqual(final boolean notEqual) {
        this.notEqual = notEqual;
    }

    //
    //  Edit Panel methods
    //
    
    @Override
    public final Pane buildPane(final int width, final int marginTop, final int marginBottom, final int radiusTopLeft, final int radiusBottomLeft) {

        // The theme color fills the labels and panels, and the accent color fills the combo boxes
        // and their list cells.
        final String themBackgroundColorStringName = ColorUtil.toCssColor(ColorScheme.ColorPalette.getThemeColor(0));
        final String accentBackgroundColorStringName = ColorUtil.toCssColor(ColorScheme.ColorPalette.getAccentColor(0));

        // The children are prefix label, operator panel, "changed to" label and collection panel,
        // in that order. Only the outer two have a rounded top corner, so the row reads as one
        // bar.
        HBox thisPane = new HBox(0);

        final Label okStepsPrefLabel = new Label(Messages.getString("OnNornetixSceneCollectionSelected.on_scene_collection_changed_prefix"));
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
                return new SceneCollectionOperatorCell(accentBackgroundColorStringName);
            }
        });

        // The handler is attached before setValue, so the initial value set below already fires
        // it, because JavaFX fires a combo box's action whenever its value changes.
        operatorCombo.setOnAction(new SceneCollectionOperatorAction(this));
        // Matches one of the two item strings added below.
        final String icomboPhraseString = notEqual ? "is not" : "is";
        operatorCombo.setValue(icomboPhraseString);
        operatorCombo.getItems().clear();
        operatorCombo.getItems().add("is");
        operatorCombo.getItems().add("is not");
        operatorPanel.getChildren().add(operatorCombo);
        thisPane.getChildren().add(operatorPanel);

        // Uses the same message key as the scene trigger's "changed to" label.
        final Label changedToPrefLabel = new Label(Messages.getString("OnNornetixSceneSelected.changed_to"));
        changedToPrefLabel.setStyle(
                "-fx-background-color: " + themBackgroundColorStringName + ";"
                + "-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;"
                + "-fx-padding: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;"
        );
        thisPane.getChildren().add(changedToPrefLabel);

        StackPane sceneCollectionPanel = new StackPane();
        sceneCollectionPanel.setStyle(
                "-fx-background-color: " + themBackgroundColorStringName + ";"
                + "	-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;"
                + "-fx-background-radius: 0 10 0 0;"
                + "-fx-text-fill: #ffffff;"
        );

        sceneCollectionCombo = new ComboBox();
        sceneCollectionCombo.setStyle(
                "-fx-background-color: " + accentBackgroundColorStringName + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;"
                + "-fx-font-size: 13px;"
        );
        // Set cell factory to customize the ListCell

        sceneCollectionCombo.setCellFactory(new Callback<ListView<SceneCollectionRef>, ListCell<SceneCollectionRef>>() {
            @Override
            public ListCell<SceneCollectionRef> call(ListView<SceneCollectionRef> list) {
                return new SceneCollectionCell(accentBackgroundColorStringName);
            }
        });

        sceneCollectionCombo.setOnAction(new SceneCollectionAction(this));

        // With no stored collection the combo starts without a value. Otherwise the stored object
        // itself becomes the value, not an entry of the list fetched below.
        if (null != sceneCollection) {
            sceneCollectionCombo.setValue(sceneCollection);
        }

        //  Fetch scene collections
        sceneCollectionCombo.getItems().clear();
        // The collections are copied into the items when the pane is built.
        sceneCollectionCombo.getItems().addAll(SceneManager.getInstance().getSceneCollections());

        sceneCollectionPanel.getChildren().add(sceneCollectionCombo);
        thisPane.getChildren().add(sceneCollectionPanel);

        // Equal top and bottom margins and no side margins keep the four pieces flush and aligned.
        HBox.setMargin(okStepsPrefLabel, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
        HBox.setMargin(sceneCollectionPanel, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
        HBox.setMargin(operatorPanel, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
        HBox.setMargin(changedToPrefLabel, new Insets(marginTop, 0.0D, marginBottom, 0.0D));

        return thisPane;
    }

}
