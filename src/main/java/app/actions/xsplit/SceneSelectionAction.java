/*
 * Defines an XSplit action that switches to a stored scene, kept as a SceneInfo whose id execute
 * posts in a SceneChangeEvent. buildPane lists the scenes from ActionCatalog in a combo box;
 * picking one replaces the stored SceneInfo and calls updateLink. The scene is persisted under
 * KEY_SCENE_VALUE and the enabled flag under kIEn, and the scene's name forms the raw and legacy
 * names.
 */
package app.actions.xsplit;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.EventBus2;
import app.actions2.ActionCatalog;
import app.actions2.SceneInfo;
import app.actions.xsplit.events.SceneChangeEvent;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class SceneSelectionAction extends BaseAction {
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();


    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);

    }
    /**
     * Rebuilt on each buildPane call, so it points at the latest pane's combo box.
     */
    ComboBox<SceneInfo> sceneBox;
    /**
     * Starts as a SceneInfo built from an empty string, so the action has a scene object before
     * any selection or load.
     */
    private SceneInfo scene = new SceneInfo("");

    public SceneSelectionAction() {
        putAttribute("link_ref", "xsplit-set-scene");
        putAttribute("kCI", Integer.valueOf(8)); // the XSplit palette category

    }


    @Override
    public final void execute(StringStore StringStore) {
        // Unlike the recording and push-to-live actions, this posts directly on the calling
        // thread, without Platform.runLater.
        EventBus2.getInstance().post(new SceneChangeEvent(scene.getId()));
    }
    @Override
    public final String toJsonString() {

        return this.toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        JSONObject jo = new JSONObject();
        jo.put("KEY_TYPE", "XSPLIT_SCENE_SELECTION_ACTION");
        jo.put("kIEn", isEnabled());
        // The result of scene.toJson() is stored as a single value, and fromJson later reads it
        // back with getString.
        jo.put("KEY_SCENE_VALUE", scene.toJson());
        return jo;
    }
    @Override
    public final void fromJson(String payload) {
        JSONObject jo = new JSONObject(payload);
        // Updates the existing SceneInfo in place rather than replacing it; an absent key leaves
        // the current scene untouched.
        if (jo.has("KEY_SCENE_VALUE"))
            scene.updateFromJson(jo.getString("KEY_SCENE_VALUE"));
        if (jo.has("kIEn"))
            this.setEnabled(jo.optBoolean("kIEn", true));
    }

    @Override
    public final String getLegacyName() {
        // For a scene named Intro this gives "[XSplit Set Scene] Intro".
        return new StringBuilder().append("[").append(getDisplayName()).append("] ").append(getRawName()).toString();
    }

    @Override
    public final String getDisplayName(){
        return "XSplit Set Scene";
    }

    @Override
    public final String getRawName(){
        return scene.getName();
    }

    @Override
    public final Color getThemeColor(){
        return ColorScheme.ColorPalette.themeColor(18);
    }
    @Override
    public final Color getAccentColor(){
        return ColorScheme.ColorPalette.accentColor(18);

    }
    public final void setScene(SceneInfo name) {
       // Stores the reference as given, including the object picked in the combo box, without
       // copying it.
       scene = name;
    }

    @Override
    public final boolean isEdit(){
        return false;
    }

    @Override
    public final Pane buildPane(int marginTop, int marginBottom, int marginBottom2, int radiusTopLeft, int radiusBottomLeft) {

        SceneSelectionAction act = this;


        String backgroundColor = ColorUtil.toHex(getThemeColor());
        String accentColor = ColorUtil.toHex(getAccentColor());
        HBox tempUIView = new HBox(0.0D);
        Label label;

        label = new Label(getDisplayName());
        StringBuilder buttonStyleSB = new StringBuilder();
        buttonStyleSB.append("-fx-background-color: ").append(backgroundColor).append(";");
        // radiusTopLeft and radiusBottomLeft round only the left side of the label; the combo
        // wrapper supplies the rounded right side.
        buttonStyleSB.append("-fx-background-radius: ").append(radiusTopLeft).append(" 0 0 ").append(radiusBottomLeft).append(";");
        // Appends height, left padding and white text to the same builder that already holds the
        // background and radius.
        label.setStyle(buttonStyleSB.append(" -fx-pref-height: 36px;").append("-fx-padding: 0 0 0 20;").append("-fx-text-fill: #ffffff;").toString());
        tempUIView.getChildren().add(label);

        StackPane wrapper = new StackPane();

        buttonStyleSB = new StringBuilder();
        buttonStyleSB.append("-fx-background-color: ").append(backgroundColor).append(";");
        buttonStyleSB.append("\t-fx-pref-height: 36px;");
        buttonStyleSB.append("-fx-padding: 0 10 0 10;");
        buttonStyleSB.append("-fx-background-radius: 0 10 10 0;");
        buttonStyleSB.append("-fx-text-fill: #ffffff;");
        wrapper.setStyle(buttonStyleSB.toString());
        act.sceneBox = new ComboBox<>();

        {

            StringBuilder comboBoxSB = new StringBuilder();
            comboBoxSB.append("-fx-background-color: " + accentColor + ";");

            comboBoxSB.append("-fx-background-radius: 10 10 10 10;");
            comboBoxSB.append("-fx-border-width: 0px;");
            comboBoxSB.append("-fx-text-fill: #ffffff;");
            comboBoxSB.append("-fx-font-size: 13px;");
            act.sceneBox.setStyle(comboBoxSB.toString());

        }

        // Cells show only the scene name, and they clear text and style when empty because JavaFX
        // reuses cells.
        act.sceneBox.setCellFactory(param -> new ListCell<SceneInfo>() {
            @Override
            protected final void updateItem(SceneInfo item, boolean empty) {
                super.updateItem(item, empty);

                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item.getName());
                    setStyle(new StringBuilder().append("-fx-background-color: ").append(accentColor)
                    .append(";").toString());

                }
            }
        });
        act.sceneBox.setOnAction(e -> {
            // The new scene is stored first, and then updateLink is called with the inherited link
            // field.
            setScene(act.sceneBox.getValue());

            updateLink(link);

        });
        // The choices come from ActionCatalog's getActions list.
        act.sceneBox.getItems().addAll(ActionCatalog.getInstance().getActions());
        // scene is null only after setScene(null); otherwise the stored SceneInfo becomes the
        // combo value even when it is not one of the listed items.
        if (null !=scene) {
            act.sceneBox.setValue(scene);
        }
        wrapper.getChildren().add(act.sceneBox);
        tempUIView.getChildren().add(wrapper);

        // Label and wrapper get identical top and bottom insets from marginTop and marginBottom.
        HBox.setMargin(label, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(wrapper, new Insets(marginTop, 0, marginBottom, 0));

        return tempUIView;
    }

}
