/*
 * Defines an action that names one source inside one scene by scene name, source name and source
 * id. On execute it posts a SourceToggleEvent carrying only the id to EventBus2. The three strings
 * round-trip through toJsonObject and fromJson, and keys missing from the JSON leave the current
 * values. buildPane shows two combo boxes: picking a scene stores its name and reloads the source
 * list through loadSources, and picking a source stores its id and name. Both handlers then call
 * updateLink. The scene box is filled from ActionCatalog and is built before the source box, which
 * loadSources checks for.
 */
package app.actions.xsplit;

import app.actions2.ActionCatalog;
import app.actions2.SceneInfo;
import app.actions2.SourceItem;
import app.actions.xsplit.events.SourceToggleEvent;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.events2.ColorUtil;
import app.events2.EventBus2;
import app.core.theme.ColorScheme.ColorPalette;

import java.awt.Color;
import java.util.HashSet;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class XSplitSourceAction extends BaseAction {
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * These defaults stay until fromJson or a setter replaces them; getRawName and buildPane read
     * the fields as they are.
     */
    private String sceneName = "scene";
    private String sourceName = "source";
    private String sourceId = "id";

    @Override
    public final void execute(StringStore cache) {
        // Only sourceId travels with the event. sceneName and sourceName serve display and
        // restoring the pane's selections.
        EventBus2.getInstance().post(new SourceToggleEvent(sourceId));
    }

    public XSplitSourceAction() {
        putAttribute("link_ref", "xsplit-set-source-visibility");
        putAttribute("kCI", Integer.valueOf(8)); // the XSplit palette category
    }


    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        // Builds a fresh object holding the type tag, the enabled flag and the three strings, but
        // not the attributes set in the constructor.
        JSONObject jo = new JSONObject();
        jo.put("KEY_TYPE", "XSPLIT_SOURCE_SELECTION_ACTION");

        jo.put("kIEn", isEnabled());
        jo.put("KEY_SCENE_VALUE", sceneName);
        jo.put("KEY_SOURCE_VALUE", sourceName);
        jo.put("KEY_SOURCE_ID_VALUE", sourceId);
        return jo;
    }

    @Override
    public final void fromJson(String json) {
        // Each key is read only if it is present, so a partial object such as
        // {"KEY_SOURCE_VALUE":"cam"} changes sourceName alone and keeps sceneName and sourceId.
        // getString throws if the stored value is not a string.
        JSONObject jo = new JSONObject(json);

        if(jo.has("KEY_SCENE_VALUE"))
            sceneName = jo.getString("KEY_SCENE_VALUE");

        if(jo.has("KEY_SOURCE_VALUE"))
            sourceName = jo.getString("KEY_SOURCE_VALUE");

        if(jo.has("KEY_SOURCE_ID_VALUE"))
            sourceId = jo.getString("KEY_SOURCE_ID_VALUE");

        if(jo.has("kIEn"))
        {
            // has() is already checked, so the default true applies only when the stored value is
            // neither a boolean nor a "true"/"false" string.
            boolean isEnabled = jo.optBoolean("kIEn", true);
            setEnabled(isEnabled);
        }
    }

    @Override
    public final String getLegacyName() {
        // With the default fields this gives "[XSplit Source Toggle] Scene: scene     Source:
        // source".
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public String toString()
    {
        // Converting the action to text yields only the source name, with no scene.
        return sourceName;
    }

    public final void setSceneName(String val)
    {
        sceneName = val;
    }

    public final void setSourceName(String val)
    {
        sourceName = val;
    }

    public final void setSourceId(String val)
    {
        sourceId = val;
    }

    @Override
    public final String getDisplayName() {
        return "XSplit Source Toggle";
    }

    @Override
    public final String getRawName() {
        return "Scene: " + sceneName + "     Source: " + sourceName;
    }

    @Override
    public final Color getThemeColor() {
        return ColorPalette.themeColor(18);
    }

    @Override
    public final Color getAccentColor() {
        return ColorPalette.accentColor(18);
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    /**
     * Replaced on every buildPane call; loadSources and the handlers use whichever boxes were
     * built last.
     */
    ComboBox<SceneInfo> sceneBox;
    ComboBox<SourceItem> sourceBox;

    protected final void loadSources(SceneInfo value)
    {
        // buildPane's sceneBox.setValue runs this before sourceBox exists; buildPane loads the
        // sources itself once it has made sourceBox.
        if (sourceBox == null)
            return;
        // Clears the list before refilling it, so switching scenes never keeps the previous
        // scene's sources; a null scene leaves the list empty.
        sourceBox.getItems().clear();
        if(value != null)
            sourceBox.getItems().addAll(value.getSources());
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Pane buildPane(final int width, final int marginTop, final int marginBottom,
                               final int radiusTopLeft, final int radiusBottomLeft) {

        final XSplitSourceAction self = this;

        final String colorHex = ColorUtil.toHex(self.getThemeColor());
        final String colorHex2 = ColorUtil.toHex(self.getAccentColor());

        HBox container = new HBox(0);

        Label nameLabel = new Label(getDisplayName());
        nameLabel.setStyle("-fx-background-color: " + colorHex + ";" +
                "-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + "; -fx-pref-height: 36px;" +
                "-fx-padding: 0 0 0 20;" +
                "-fx-text-fill: #ffffff;");
        container.getChildren().add(nameLabel);

        StackPane scenePane = new StackPane();
        scenePane.setStyle("-fx-background-color: " + colorHex + ";" +
                "\t-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 0 0 0;" +
                "-fx-text-fill: #ffffff;");

        sceneBox = new ComboBox<>();
        sceneBox.setStyle("-fx-background-color: " + colorHex2 + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-font-size: 13px;");

        // Drop-down rows show the scene name on the accent color. Empty rows clear both text and
        // style because cells are reused for different items.
        sceneBox.setCellFactory(x -> new ListCell<SceneInfo>() {
            private final String cellColor = colorHex2;

            @Override
            protected void updateItem(SceneInfo item, boolean empty)
            {
                super.updateItem(item, empty);

                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item.getName());
                    setStyle("-fx-background-color: " + cellColor + ";");
                }
            }
        }
        );


        sceneBox.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t)
            {
                // An empty selection stores an empty string as the name, not null.
                setSceneName(sceneBox.getValue() == null ? "" : sceneBox.getValue().getName());
                loadSources(sceneBox.getValue());
                updateLink(link);
            }
        });

        // The handler is installed before items are added, so setValue below also runs it.
        sceneBox.getItems().addAll(ActionCatalog.getInstance().getActions());

        // Looks up the saved scene by name. If the catalog lacks it, a placeholder SceneInfo with
        // id "emptyId" keeps the saved name visible. The setValue fires the handler above, which
        // writes back the same name and calls updateLink. If sceneName is null, nothing is
        // selected and the source box stays empty.
        SceneInfo sceneInfo = null;
        if(sceneName != null)
        {
            sceneInfo = ActionCatalog.getInstance().findAction(sceneName);
            if(sceneInfo == null)
                sceneInfo = new SceneInfo("emptyId", sceneName);
            sceneBox.setValue(sceneInfo);
        }

        scenePane.getChildren().add(sceneBox);
        container.getChildren().add(scenePane);

        StackPane sourcePane = new StackPane();
        sourcePane.setStyle("-fx-background-color: " + colorHex + ";" +
                "\t-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 10 10 0;" +
                "-fx-text-fill: #ffffff;");

        sourceBox = new ComboBox<>();
        sourceBox.setStyle("-fx-background-color: " + colorHex2 + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-font-size: 13px;");

        sourceBox.setCellFactory(x -> new ListCell<SourceItem>() {
            private final String cellColor = colorHex2;

            @Override
            protected void updateItem(SourceItem item, boolean empty)
            {
                super.updateItem(item, empty);

                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item.getName());
                    setStyle("-fx-background-color: " + cellColor + ";");
                }
            }
        }
        );


        sourceBox.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t)
            {
                // Id and name are always stored together; clearing the selection blanks both to
                // empty strings.
                if(sourceBox.getValue() != null)
                {
                    setSourceId(sourceBox.getValue().getId());
                    setSourceName(sourceBox.getValue().getName());
                }
                else
                {
                    setSourceId("");
                    setSourceName("");
                }
                updateLink(link);
            }
        });

        // This runs after sourceBox exists, so loadSources now fills it. The saved source is
        // looked up by id; if that fails, it is rebuilt from the saved id and name, so the
        // selection survives a source that the scene no longer lists. Setting the value fires the
        // handler, which writes back the same id and name.
        SourceItem sourceItem = null;
        if(sceneInfo != null) {
            loadSources(sceneInfo);

            sourceItem = sceneInfo.findSource(sourceId);
            if (sourceItem == null) {
                if(sourceId != null && sourceName != null)
                    sourceItem = new SourceItem(sourceId, sourceName);
            }

            if(sourceItem != null)
                sourceBox.setValue(sourceItem);
        }

        sourcePane.getChildren().add(sourceBox);
        container.getChildren().add(sourcePane);

        // All three parts get the same top and bottom margins, which keeps them aligned in one
        // row.
        HBox.setMargin(nameLabel, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(scenePane, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(sourcePane, new Insets(marginTop, 0, marginBottom, 0));

        return container;
    }
}
