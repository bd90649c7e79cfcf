/*
 * Defines an action that shows, hides or flips one item in a named scene through the shared
 * SceneManager, along with the row a user configures it in. The scene and the item are kept as
 * plain names and ids rather than live objects. This lets toJsonObject save the action, fromJson
 * restore it, and execute look the item up again each time it runs. buildPane wires three combo
 * boxes: picking a scene updates the scene fields and refills the source list through
 * refreshSourceItems, and picking a source updates the name and item id that execute searches for.
 */
package app.scene.actions;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.frames.Messages;
import app.integrations.streaming.streamlabs.SceneItem;
import app.integrations.streaming.streamlabs.SceneManager;
import app.integrations.streaming.streamlabs.SceneRef;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.event.ActionEvent;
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

public class SourceVisibilityAction extends BaseAction {

    /**
     * The static block below adds four integer codes to this set when the class loads; because the
     * set is public and mutable, other code can read or extend it.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();


    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Stores the link_ref attribute for this action kind before any settings are loaded.
     */
    public SourceVisibilityAction() {
        putAttribute("link_ref", "sldesktop-set-source-visibility");
    }

    /**
     * Until they are set or loaded, the names are empty and both ids hold the literal "id".
     * execute matches on itemId and sourceName, while buildPane uses sceneName and sceneId to
     * select or rebuild the scene entry.
     */
    private String sceneName = "";
    private String sceneId = "id";
    private String sourceName = "";
    private String itemId = "id";
    // 1 = show, 2 = hide, 3 = toggle
    private int mode = 3;



    @Override
    public final void execute(StringStore context) {
        // Mode 2 hides, mode 3 inverts the item's current visibility, and any other mode shows.
        // Example: mode 3 on a visible item sends show=false, while mode 1 sends true whatever the
        // current state.
        boolean show = true;
        if( mode == 2 ) {
            show = false;
        }
        SceneItem item = SceneManager.getInstance().findSceneItemByIdAndName(itemId, sourceName);
        // When SceneManager finds no item with the stored id and name, nothing is sent and the
        // call returns quietly.
        if( item!=null ) {
            if (mode == 3) {
                show = !item.isVisible(); // Flip the visibility
            }

            // The item's resource id (the JSON-RPC resource) takes precedence; the item id is used
            // only when getResourceId() is null.
            if( item.getResourceId()!=null ) {
                SceneManager.getInstance().setVisibility(item.getResourceId(), show);
            }
            else {
                SceneManager.getInstance().setVisibility(item.getSceneItemId(), show);
            }
        }
    }

    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        // The mode is stored under "AT". The scene and source values are names, while KEY_SCENE_ID
        // and KEY_ITEM_ID_VALUE carry the ids that fromJson restores.
        JSONObject go = new JSONObject();
        go.put("KEY_TYPE", "NORNETIX_SOURCE_SELECTION_ACTION");
        go.put("kIEn", isEnabled());
        go.put("KEY_SCENE_VALUE", sceneName);
        go.put("KEY_SCENE_ID", sceneId);
        go.put("KEY_SOURCE_VALUE", sourceName);
        go.put("KEY_ITEM_ID_VALUE", itemId);
        go.put("AT", mode);
        return go;
    }


    @Override
    public final void fromJson(String jsonString) {
        // Only keys present in the JSON are applied, so absent keys keep their defaults or earlier
        // values. getInt throws a JSONException when AT is not numeric.
        JSONObject rp = new JSONObject(jsonString);
        if (rp.has("KEY_SCENE_VALUE")) {
            sceneName = rp.getString("KEY_SCENE_VALUE");
        }
        if (rp.has("KEY_SOURCE_VALUE")) {
            sourceName = rp.getString("KEY_SOURCE_VALUE");
        }
        if (rp.has("KEY_ITEM_ID_VALUE")) {
            itemId = rp.getString("KEY_ITEM_ID_VALUE");
        }
        if (rp.has("KEY_SCENE_ID")) {
            sceneId = rp.getString("KEY_SCENE_ID");
        }

        if (rp.has("AT")) {
            mode = rp.getInt("AT");
        }

        if (rp.has("kIEn")) {
            // The enabled flag falls back to true when the stored value is not a boolean.
            setEnabled(rp.optBoolean("kIEn", true));
        }
    }

    @Override
    public final String getLegacyName() {
        return "[" + getDisplayName() + "] " + getRawName();
    }

    public final void setSceneName(String sn) {
        sceneName = sn;
    }

    public final void setSourceName(String sn) {
        sourceName = sn;
    }

    /**
     * The name we display to the user
     */
    @Override
    public final String getDisplayName() {
        return "Streamlabs Desktop Source Toggle";
    }

    @Override
    public final String getRawName() {
        // Built from the names only; the ids never appear in the label.
        return "Scene: "+sceneName+" - Source: "+sourceName;
    }

    @Override
    public final Color getThemeColor() {
        // Palette index 19 matches the mute action, so both scene actions share one color pair.
        return ColorScheme.ColorPalette.getPrimary(19);
    }

    @Override
    public final Color getAccentColor() {
        return ColorScheme.ColorPalette.getAccent(19);
    }

    public final void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public final void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    @Override
    public final boolean shouldHideLink() {
        // Returns false while the scene name or the source name is blank; a name of only
        // whitespace counts as blank, and so does a null source name. Only when both names are
        // filled does the base class decide.
        if (sceneName.trim().isEmpty()) {
            return false;
        }

        if (sourceName == null || sourceName.trim().isEmpty()) {
            return false;
        }
        return super.shouldHideLink();
    }

    public static int parseMode(String modeName) {
        // Maps the localized show, hide and toggle texts to modes 1, 2 and 3, ignoring case. Null
        // or any other text falls back to 1, because equalsIgnoreCase(null) is false.
        if (Messages.getString("General.show").equalsIgnoreCase(modeName)) {
            return 1;
        }
        if (Messages.getString("General.hide").equalsIgnoreCase(modeName)) {
            return 2;
        }
        if (Messages.getString("General_toggle").equalsIgnoreCase(modeName)) {
            return 3;
        }
        return 1;
    }


    /**
     * Each buildPane call creates new boxes and stores them here, so refreshSourceItems and the
     * handlers work on the boxes from the latest call.
     */
    ComboBox<String> sourceBox;
    ComboBox<SceneRef> sceneBox = new ComboBox<SceneRef>();
    ComboBox<String> visibilityBox;
    private ArrayList<SceneItem> sourceItems = new ArrayList<SceneItem>();

    /**
     * Rebuilds the source list from the selected scene's items. The stored sourceName is set as
     * the value first, so the box still shows it when no scene is selected or the scene lacks that
     * name. sourceBox must already exist, which is why the scene handler checks it for null before
     * calling this.
     */
    final void refreshSourceItems() {
        sourceBox.getItems().clear();
        sourceItems.clear();
        String found = sourceName;
        sourceBox.setValue(found);

        if( sceneBox.getValue()!=null ) {
            for( SceneItem item : sceneBox.getValue().getSceneItems() ) {
                // Nodes whose type is folder, in any letter case, are skipped. Example: a scene
                // holding item A, folder F and item B lists A and B.
                if (!item.getSceneNodeType().equalsIgnoreCase("folder")) {
                    sourceBox.getItems().add(item.getName());
                    // The name match ignores case, so a stored "Cam" keeps its selection when the
                    // scene lists "cam".
                    if (found.equalsIgnoreCase(item.getName())) {
                        sourceBox.setValue(sourceName);
                    }
                }
            }
        }
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        // Lays out one row: a leading label, the show/hide/toggle box, then a label and box for
        // the scene and a label and box for the source. Only the two ends of the row are rounded.
        // The visibility and scene boxes are filled and selected before the source box is made,
        // and the source list is filled last from the chosen scene.
        HBox hbox = null;
        SourceVisibilityAction action = this;
        String colorString = ColorUtil.toHex(action.getThemeColor());
        String accentString = ColorUtil.toHex(action.getAccentColor());
        {// hbox
            hbox = new HBox(0.0f);

            Label vLabel = new Label("Streamlabs Desktop");
            vLabel.setStyle("-fx-background-color: " + colorString + ";-fx-background-radius: 10 0 0 10; -fx-pref-height: 36px;-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");
            hbox.getChildren().add(vLabel);

            StackPane visPane = new StackPane();
            visPane.setStyle("-fx-background-color: " + colorString + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");

            action.visibilityBox = new ComboBox<String>();
            action.visibilityBox.setStyle("-fx-background-color: " + accentString + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
            // Popup cells use the accent color, and empty cells clear their text and style so a
            // reused cell shows nothing stale.
            action.visibilityBox.setCellFactory(
                    new Callback<ListView<String>, ListCell<String>>() {
                        @Override
                        public final ListCell<String> call(ListView<String> p) {
                            return new ListCell<String>() {
                                @Override
                                protected void updateItem(String item, boolean empty) {
                                    super.updateItem(item, empty);
                                    if (item == null || empty) {
                                        setText(null);
                                        setStyle(null);
                                        return;
                                    }

                                    setText(item);

                                    setStyle("-fx-background-color: " + accentString + ";");


                                }
                            };
                        }
                    });
            // This handler is installed before the value is set below, so the initial setValue
            // also runs it and writes the mode back through parseMode.
            action.visibilityBox.setOnAction((ActionEvent e) -> {
                action.setMode(parseMode(action.visibilityBox.getValue()));

            });

            action.visibilityBox.getItems().add(Messages.getString("General.show"));
            action.visibilityBox.getItems().add(Messages.getString("General.hide"));
            action.visibilityBox.getItems().add(Messages.getString("General_toggle"));

            // A mode outside 1 to 3 leaves the value null, so the box starts with nothing
            // selected.
            String value = null;
            switch (action.mode) {
                case 1:
                    value = Messages.getString("General.show");
                    break;
                case 2:
                    value = Messages.getString("General.hide");
                    break;
                case 3:
                    value = Messages.getString("General_toggle");
                    break;
            }

            action.visibilityBox.setValue(value);

            visPane.getChildren().add(action.visibilityBox);


            hbox.getChildren().add(visPane);

            Label sceneLabel = new Label(Messages.getString("ObsSourceVisibilityAction.scene_prefix"));
            sceneLabel.setStyle("-fx-background-color: " + colorString + ";-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
            hbox.getChildren().add(sceneLabel);


            StackPane sceneNamePane = new StackPane();
            sceneNamePane.setStyle("-fx-background-color: " + colorString + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");

            action.sceneBox = new ComboBox<SceneRef>();
            action.sceneBox.setStyle("-fx-background-color: " + accentString + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
            action.sceneBox.setCellFactory(
                    new Callback<ListView<SceneRef>, ListCell<SceneRef>>() {
                        @Override
                        public final ListCell<SceneRef> call(ListView<SceneRef> p) {
                            return new ListCell<SceneRef>() {
                                @Override
                                protected void updateItem(SceneRef item, boolean empty) {
                                    super.updateItem(item, empty);
                                    if (item == null || empty) {
                                        setText(null);
                                        setStyle(null);
                                        return;
                                    }

                                    setText(item.toString());

                                    setStyle("-fx-background-color: " + accentString + ";");


                                }
                            };
                        }
                    });
            // Copies the name and id from the chosen scene. On the first build, sourceBox is still
            // null when the scene value is set below, so the refresh is skipped there and runs
            // explicitly once the source box exists.
            action.sceneBox.setOnAction((ActionEvent e) -> {
                if (action.sceneBox.getValue() != null) {
                    action.setSceneName(action.sceneBox.getValue().getName());
                    action.setSceneId(action.sceneBox.getValue().getId());
                    if (action.sourceBox != null) {
                        action.refreshSourceItems();
                    }
                    action.updateLink(action.link);
                }
            });

            // When the manager has no scene with the stored name, a SceneRef is rebuilt from
            // sceneId and sceneName, so the box still shows the saved choice.
            SceneRef ref = SceneManager.getInstance().findSceneByName(action.sceneName);
            if( ref!=null ) {
                action.sceneBox.setValue(ref);
            }
            else { // Not present in the SceneManager, rebuild one from the stored id and name
                ref = new SceneRef();
                ref.setId(action.sceneId);
                ref.setName(action.sceneName);
                action.sceneBox.setValue(ref);
            }


            sceneNamePane.getChildren().add(action.sceneBox);
            // The saved scene is selected before the list is filled, so it need not be one of the
            // listed scenes.
            action.sceneBox.getItems().addAll(SceneManager.getInstance().getScenes());

            hbox.getChildren().add(sceneNamePane);

            Label sourceLabel = new Label(Messages.getString("ObsSourceToggleAction.label_source"));
            sourceLabel.setStyle("-fx-background-color: " + colorString + ";-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
            hbox.getChildren().add(sourceLabel);

            StackPane sourcePane = new StackPane();
            sourcePane.setStyle("-fx-background-color: " + colorString + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");

            action.sourceBox = new ComboBox<String>();
            action.sourceBox.setStyle("-fx-background-color: " + accentString + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
            action.sourceBox.setCellFactory(
                    new Callback<ListView<String>, ListCell<String>>() {
                        @Override
                        public final ListCell<String> call(ListView<String> p) {
                            return new ListCell<String>() {
                                @Override
                                protected void updateItem(String item, boolean empty) {
                                    super.updateItem(item, empty);
                                    if (item == null || empty) {
                                        setText(null);
                                        setStyle(null);
                                        return;
                                    }

                                    setText(item);

                                    setStyle("-fx-background-color: " + accentString + ";");


                                }
                            };
                        }
                    });
            // Looks the chosen name up in the currently selected scene. If nothing matches,
            // sourceName and itemId keep their previous values, and updateLink still runs.
            action.sourceBox.setOnAction((ActionEvent e) -> {
                SceneItem item = action.sceneBox.getValue().findItemByName(action.sourceBox.getValue());
                if (item != null) {

                    action.setSourceName(item.getName());
                    action.setItemId(item.getSceneItemId());
                }

                action.updateLink(action.link);
            });

            // Shows the stored name before any items exist; refreshSourceItems below then fills
            // the list and keeps that name as the value.
            action.sourceBox.setValue(action.sourceName);


            sourcePane.getChildren().add(action.sourceBox);

            // This call must come after sourceBox is created, because refreshSourceItems uses that
            // box directly.
            action.refreshSourceItems();

            hbox.getChildren().add(sourcePane);

            {// apply margins
                // Only top and bottom margins are set, applied to all six pieces so that they line
                // up in height.
                Insets insets = new Insets(marginTop, 0.0, marginBottom, 0.0);
                HBox.setMargin(visPane, insets);
                HBox.setMargin(vLabel, insets);
                HBox.setMargin(sceneLabel, insets);
                HBox.setMargin(sourceLabel, insets);
                HBox.setMargin(sceneNamePane, insets);
                HBox.setMargin(sourcePane, insets);
            }
        }
        return hbox;
    }
}
