/*
 * Defines an action that tells Streamlabs Desktop, through the SceneManager singleton, to load one
 * chosen scene collection. The choice is held in a SceneCollectionRef set from JSON under "kSC",
 * through setSceneCollection, or by the combo box in createPane. That combo lists whatever
 * collections SceneManager reports when the pane is built. execute passes the stored reference on
 * unchanged, and getRawName and getLegacyName show its name.
 */
package app.scene.actions;

import app.integrations.streaming.streamlabs.SceneCollectionRef;
import app.integrations.streaming.streamlabs.SceneManager;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;

import java.awt.Color;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import org.json.JSONObject;

public class SetSceneCollectionAction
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
    /**
     * Null until a collection is chosen or read from JSON; while it is null, getRawName returns an
     * error text and toJsonObject leaves out "kSC".
     */
    private SceneCollectionRef sceneCollection = null;


    /**
     * Reassigned on each createPane call, so it always belongs to the latest pane.
     */
    ComboBox<SceneCollectionRef> collectionCombo;

    public SetSceneCollectionAction() {
        putAttribute("link_ref", "sldesktop-set-scene-collection");
    }



    @Override
    public void execute(StringStore storE) {
        // Passes the reference as stored, which is still null if nothing has been chosen or
        // loaded.
        SceneManager.getInstance().loadSceneCollection(sceneCollection);
    }


    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject o = new JSONObject();
        o.put("KEY_TYPE", "NORNETIX_SCENE_COLLECTION_ACTION");

        o.put("kIEn", isEnabled());

        // Writing "kSC" only for a set collection means fromJson on this output leaves the field
        // null instead of reading a missing object.
        if (sceneCollection != null)
            o.put("kSC", sceneCollection.toJsonObject());

        return o;
    }


    @Override
    public void fromJson(String json) {
        JSONObject obj = new JSONObject(json);

        if (obj.has("kSC")) {
            // Replaces the current reference only when "kSC" is present; otherwise the previous
            // value stays, which is null for a fresh instance.
            sceneCollection = SceneCollectionRef.fromJsonObject(obj.getJSONObject("kSC"));
        }

        if (obj.has("kIEn")) {
            setEnabled(obj.optBoolean("kIEn", true));
        }
    }


    @Override
    public String getLegacyName() {
        // For a collection named Main this gives "Change Streamlabs Desktop Scene Collection to
        // Main"; with none set, it ends in the error text from getRawName.
        return "Change Streamlabs Desktop Scene Collection to " + getRawName();
    }


    @Override
    public String getDisplayName() {
        return "Streamlabs Desktop Set Scene Collection";
    }


    @Override
    public String getRawName() {
        if (sceneCollection == null)
            return "<ERROR scene collection not set>";

        return sceneCollection.getName();
    }


    @Override
    public Color getThemeColor() { return ColorPalette.getThemeColor(19); }


    @Override
    public Color getAccentColor() { return ColorPalette.getAccentColor(19); }


    public void setSceneCollection(SceneCollectionRef val) {
        sceneCollection = val;
    }


    @Override
    public boolean isEdit() {
        return false;
    }


    @Override
    public Pane createPane(Hyperlink link) {
        int INDEX = 0;

        // Calls the inherited resetPosition with index 0 before any nodes are created.
        resetPosition(INDEX);

        String theme = ColorUtil.toHex(getThemeColor());

        String accentColor = ColorUtil.toHex(getAccentColor());

        HBox hb = new HBox(0d);
        {
            String textGeneralStyle = "-fx-background-color: " + theme + ";";
            String generalPadding = "-fx-pref-height: 36px;-fx-padding: 0 0 0 20;";
            String generalTextColor = "-fx-text-fill: #ffffff;";
            // Unlike the other radius strings, this one holds only the values; the property name
            // is added where the style is built below, which gives the left label square corners.
            String generalRadius = "0 0 0 0";

            Label l1 = new Label(getDisplayName());
            l1.setStyle(textGeneralStyle + "-fx-background-radius: " + generalRadius + "; " + generalPadding + generalTextColor);
            hb.getChildren().add(l1);

        } // eof left box



        // Scene collection selection
        {
            String textGeneralStyle = "-fx-background-color: " + theme + ";";
            String generalPadding = "\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;";
            String generalTextColor = "-fx-text-fill: #ffffff;";
            String generalRadius = "-fx-background-radius: 0 10 10 0;";

            StackPane s1 = new StackPane();
            s1.setStyle(textGeneralStyle + generalPadding + generalRadius + generalTextColor);

            //Set up a combo box to supply the values
            collectionCombo = new ComboBox<>();
            String mainStyle = "-fx-background-color: " + accentColor+";";
            String comboAdditions = "-fx-background-radius: 10 10 10 10;" +
                    "-fx-border-width: 0px;" +
                    "-fx-text-fill: #ffffff;" +
                    "-fx-font-size: 13px;";
            collectionCombo.setStyle(mainStyle+ comboAdditions);

            collectionCombo.setCellFactory(new Callback<ListView<SceneCollectionRef>, ListCell<SceneCollectionRef>>() {
                @Override
                public ListCell<SceneCollectionRef> call(ListView<SceneCollectionRef> param) {
                    return new ListCell<SceneCollectionRef>() {
                        @Override
                        protected void updateItem(SceneCollectionRef t, boolean bln) {
                            super.updateItem(t, bln);

                            if(bln || t == null){
                                setText(null);
                                setStyle(null);
                            }else {
                                setText(t.getName());
                                setStyle("-fx-background-color: " +accentColor + ";");
                            }
                        }
                    };
                }
            });

            collectionCombo.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Stores the picked reference first and then hands the link to updateLink, so
                    // the new value is already in place when updateLink runs.
                    setSceneCollection(collectionCombo.getValue());
                    updateLink(link);
                }
            });

            // The list is a snapshot of SceneManager's collections at build time; collections
            // added later appear only after the pane is rebuilt.
            collectionCombo.getItems().addAll(SceneManager.getInstance().getSceneCollections());
            if (sceneCollection != null)
                collectionCombo.setValue(sceneCollection);

            s1.getChildren().add(collectionCombo);

            hb.getChildren().add(s1);

        } // eof right box




        // Both children get zero margins, unlike the studio-mode and streaming rows, which take
        // their top and bottom margins from buildPane.
        HBox.setMargin(hb.getChildren().get(0), new Insets(0, 0, 0, 0));
        HBox.setMargin(hb.getChildren().get(1), new Insets(0, 0, 0, 0));

        return hb;
    }
}
