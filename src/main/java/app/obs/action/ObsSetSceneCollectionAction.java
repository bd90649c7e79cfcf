/*
 * Defines an action that switches OBS to a stored scene collection and lets the user edit that
 * name through a dropdown. The name lives in sceneCollection. fromJson and the dropdown's
 * ActionHandler set it, toJsonObject saves it, and execute sends it through the shared
 * ObsConnection. createPane builds the editor once and caches it in container. It wires
 * ActionHandler to the combo and schedules SceneRefresher on the JavaFX thread to fill the items.
 */
package app.obs.action;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.frames.Messages;
import app.obs.ObsConnection;

import java.awt.Color;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsSetSceneCollectionAction extends BaseAction {
    /**
     * Public mutable set of integer codes, filled once with four values by the static block below.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    /**
     * Name of the collection to switch to. It stays empty until fromJson or the dropdown sets it,
     * and getRawName also returns it.
     */
    String sceneCollection = "";
    /**
     * Built by createPane and read by ActionHandler and SceneRefresher. It is null before the pane
     * exists and after dispose.
     */
    ComboBox<String> sceneCombo;

    public ObsSetSceneCollectionAction() {
        putAttribute("link_ref", "obs-set-scene-collection");
    }

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    @Override
    public final void dispose() {
        // Skips cleanup when createPane never ran or dispose already ran, because sceneCombo is
        // null then.
        if (sceneCombo != null) {
            sceneCombo.getItems().clear();
            sceneCombo.setCellFactory(null);
            sceneCombo = null;
        }
        super.dispose();
    }

    @Override
    public final void execute(final StringStore variables) {
        // Sends the stored name as it is, so an empty string is sent when nothing was chosen.
        ObsConnection.getInstance().setCurrentSceneCollection(sceneCollection).send();
    }

    @Override
    public final String toJsonString() {
        return this.toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        final JSONObject root = new JSONObject();
        // KEY_TYPE tags the saved object's kind. kIEn and KEY_SCENE_COL are the two keys that
        // fromJson reads back.
        root.put("KEY_TYPE", "OBS_SET_SCENE_SELECTION_ACTION");
        root.put("kIEn", this.isEnabled());
        root.put("KEY_SCENE_COL", sceneCollection);
        return root;
    }

    @Override
    public final void fromJson(final String json) {

        final JSONObject root = new JSONObject(json);
        // Absent keys leave current values untouched, so JSON without KEY_SCENE_COL keeps the
        // empty default.
        if (root.has("KEY_SCENE_COL")) {
            this.sceneCollection = root.getString("KEY_SCENE_COL");
        }
        if (root.has("kIEn")) {
            // has() already confirmed the key, so the default true applies only when the value
            // can't be read as a boolean.
            this.setEnabled(root.optBoolean("kIEn", true));
        }
    }

    @Override
    public final String getLegacyName() {
        // With sceneCollection "Streaming", this yields "[OBS Set Scene Collection] Streaming".
        return new StringBuilder().append("[").append(getDisplayName()).append("] ").append(getRawName()).toString();
    }

    /**
     * ActionHandler calls this with the dropdown value, or with "" when the not-connected message
     * is showing.
     */
    public final void setSceneCollection(final String item) {
        this.sceneCollection = item;
    }

    @Override
    public final String getDisplayName() {
        return "OBS Set Scene Collection";
    }

    @Override
    public final String getRawName() {
        return sceneCollection;
    }

    @Override
    public final Color getThemeColor() {
        return ColorPalette.getThemeColor(9);
    }

    @Override
    public final Color getAccentColor() {
        return ColorPalette.getAccentColor(9);
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    @Override
    public final Pane createPane(final Hyperlink link) {
        // Runs on every call, including calls that return the cached container.
        resetPosition(0);
        final String theme = ColorUtil.toHex(this.getThemeColor());
        final String accent = ColorUtil.toHex(this.getAccentColor());

        // The pane is built only once, so a link passed on a later call is ignored and the handler
        // keeps the first link.
        if (this.container != null) {
            return this.container;
        } else {
            this.container = new HBox(0);
            final Label prefix3 = new Label(Messages.getString("ObsSetSceneCollectionAction.prefix_set_scene_collection"));
            prefix3.setStyle("-fx-background-color: " + theme + ";"
                    + "-fx-background-radius: 0" + " 0 0 0" + "; "
                    + "-fx-pref-height: 36px;"
                    + "-fx-padding: 0 0 0 20;"
                    + "-fx-text-fill: #ffffff;");
            container.getChildren().add(prefix3);

            final StackPane contentBoxPane = new StackPane();

            contentBoxPane.setStyle(new StringBuilder().append("-fx-background-color: ").
                    append(theme).append(";").
                    append("\t-fx-pref-height: 36px;").
                    append("-fx-padding: 0 10 0 10;").
                    append("-fx-background-radius: 0 10 10 0;").
                    append("-fx-text-fill: #ffffff;").toString());

            this.sceneCombo = new ComboBox<>();
            // Set background color and rounded borders

            sceneCombo.setStyle(new StringBuilder().append("-fx-background-color: ").append(accent).append(";")
                    .append("-fx-background-radius: 10 10 10 10;")
                    .append("-fx-border-width: 0px;")
                    .append("-fx-text-fill: #ffffff;")
                    .append("-fx-font-size: 13px;")
                    .toString());

            // Custom cell with the accent background color
            sceneCombo.setCellFactory(lv -> new ColorListCell(accent));

            // The handler is attached before setValue, so the setValue below can fire it, writing
            // the same name back and updating the link.
            sceneCombo.setOnAction(new ActionHandler(this, link));
            sceneCombo.setValue(this.sceneCollection);
            // Items load later on the JavaFX thread. sceneCombo must already be assigned because
            // SceneRefresher reads it through the owner.
            Platform.runLater(new SceneRefresher(this));
            contentBoxPane.getChildren().add(sceneCombo);

            container.getChildren().add(contentBoxPane);
            // Zero margins keep the label flush with the box, whose right-only rounding (0 10 10
            // 0) closes the shape.
            HBox.setMargin(prefix3, new Insets(0, 0, 0, 0));
            HBox.setMargin(contentBoxPane, new Insets(0, 0, 0, 0));
            return this.container;
        }
    }
}
