/*
 * Defines a scene action that makes one Streamlabs Desktop scene active; the scene is held as a
 * SceneRef that stays null until one is chosen. The scene is written to JSON as a nested object
 * and read back from either that object or a plain name string. createPane fills a combo box with
 * the scenes SceneManager reports when the pane is built. SceneHandler writes the user's pick back
 * through setScene and then refreshes the hyperlink passed in.
 */
package app.scene.actions;

import app.integrations.streaming.streamlabs.SceneManager;
import app.integrations.streaming.streamlabs.SceneRef;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class SceneSelectionAction extends BaseAction {
    @Override
    public void execute(final StringStore inputStore) {
        // Passes the stored scene exactly as held, which is null when none has been chosen or
        // loaded.
        SceneManager.getInstance().makeSceneActive(scene);
    }

    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public JSONObject toJsonObject() {
        final JSONObject ret = new JSONObject();
        ret.put("KEY_TYPE", TYPE);
        ret.put("kIEn", isEnabled());
        // An unset scene is left out of the JSON, so a later fromJson keeps whatever scene that
        // instance already has.
        if (scene != null) {
            ret.put("KEY_SCENE_VALUE", scene.toJsonObject());
        }

        return ret;
    }

    @Override
    public void fromJson(final String json) {
        final JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("KEY_SCENE_VALUE")) {
            // Accepts two shapes: a bare string is wrapped as an object holding only a name before
            // SceneRef parses it, so "Intro" becomes {"name":"Intro"}.
            if (jsonObject.get("KEY_SCENE_VALUE") instanceof String) {
                this.scene = SceneRef.fromJsonObject(new JSONObject().put("name", jsonObject.getString("KEY_SCENE_VALUE")));
            } else {
                this.scene = SceneRef.fromJsonObject(jsonObject.getJSONObject("KEY_SCENE_VALUE"));
            }
        }
        // An absent kIEn leaves the flag unchanged; a value that org.json cannot read as a boolean
        // enables the action.
        if (jsonObject.has("kIEn")) {
            setEnabled(jsonObject.optBoolean("kIEn", true));
        }
    }

    @Override
    public String getLegacyName() {
        // Yields, for example, "Change Streamlabs Desktop scene to Intro", or the error
        // placeholder from getRawName when no scene is set.
        return new StringBuilder()
                .append("Change Streamlabs Desktop scene to ")
                .append(this.getRawName())
                .toString();
    }

    @Override
    public String getDisplayName() {
        return "Streamlabs Desktop Scene Selection";
    }

    @Override
    public String getRawName() {
        if (scene == null) {
            return "<ERROR scene not set>";
        }
        return scene.getName();
    }

    @Override
    public Color getThemeColor() {
        return ColorPalette.getColor(19);
    }

    @Override
    public Color getAccentColor() {
        return ColorPalette.getAccentColor(19);
    }

    @Override
    public boolean isEdit() {
        return false;
    }

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    private static final String TYPE = "NORNETIX_SCENE_SELECTION_ACTION";
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Null until setScene or fromJson assigns it; getRawName and toJsonObject both handle the null
     * case.
     */
    private SceneRef scene = null;

    public SceneSelectionAction() {
        super();
        // Set in the constructor after super(), so every instance carries this attribute.
        putAttribute("link_ref", "sldesktop-set-scene");
    }

    public void setScene(final SceneRef s) {
        scene = s;
    }

    /* UI */
    ComboBox<SceneRef> sceneSelector;
    /**
     * Takes the hyperlink that SceneHandler refreshes after each selection. It also replaces
     * sceneSelector, which is package-private so that SceneHandler can read the pick from it.
     */
    @Override
    public Pane createPane(final Hyperlink l) {
        final SceneSelectionAction self = this;
        self.resetPosition(0);
        final String colorTheme = ColorUtil.toHex(getThemeColor());
        final String colorAccent = ColorUtil.toHex(getAccentColor());

        final HBox ret = new HBox(0);
        final Label left = new Label(getDisplayName());
        // This label has square corners; only the selector segment on the right rounds its
        // right-hand corners.
        left.setStyle("-fx-background-color: " + colorTheme + ";" +
                "-fx-background-radius: 0" +
                " 0 0 0" +
                "; -fx-pref-height: 36px;" +
                "-fx-padding: 0 0 0 20;" +
                "-fx-text-fill: #ffffff;"
        );

        ret.getChildren().add(left);
        final StackPane right = new StackPane();
        right.setStyle(
                "-fx-background-color: " + colorTheme + ";" +
                        "\t-fx-pref-height: 36px;" +
                        "-fx-padding: 0 10 0 10;" +
                        "-fx-background-radius: 0 10 10 0;" +
                        "-fx-text-fill: #ffffff;"
        );
        sceneSelector = new ComboBox<>();
        sceneSelector.setStyle("-fx-background-color: " + colorAccent + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-font-size: 13px;"
        );
        sceneSelector.setCellFactory((list) -> new SceneCell(colorAccent));
        sceneSelector.setOnAction(new SceneHandler(this, l));
        // The scene list is copied into the combo box here, so scenes that SceneManager reports
        // later appear only when the pane is built again.
        sceneSelector.getItems().addAll(SceneManager.getInstance().getScenes());
        // Preselects the stored scene when there is one; otherwise the selector starts empty.
        if (scene != null) {
            sceneSelector.setValue(scene);
        }

        right.getChildren().add(sceneSelector);
        ret.getChildren().add(right);

        // All margins are zero, so this method adds no outer spacing around either segment.
        HBox.setMargin(left,
                new Insets(0,
                        0,
                        0,
                        0)
        );
        HBox.setMargin(right,
                new Insets(0,
                        0,
                        0,
                        0)
        );
        return ret;
    }

}
