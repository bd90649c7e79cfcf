/*
 * Base for the editor's actions: each subclass does its work in execute against a StringStore. The
 * base keeps two string-keyed maps. Attributes hold flags, the name and the colour index, and only
 * their kActionType entry is written out. Properties are written by toJsonObject and filled again
 * by fromJson. createPane leads to buildPane, which draws a two-label pill, and getNodes caches
 * that pane's children until clearNodes. dispose empties the container and option row a subclass
 * built, and the static helpers sort actions into groups by their concrete class.
 */
package app.core.action;

import app.fileactions.EndFileIfAction;
import app.fileactions.IfFileAction;
import app.actions.general.GeneralEvent;
import app.keyaction.HoldKeyPressAction;
import app.keyaction.HoldKeyPressEndAction;
import app.events.obs.AutoUpdaterEvent;
import app.action.flow.IfStateAction;
import app.actions.logic.flow.LogicBlockAction;
import app.actions.logic.flow.LogicBranchAction;
import app.action.flow.LogicElseAction;
import app.action.flow.LogicIfEndAction;
import app.action.flow.LogicRepeatAmountEndAction;
import app.core.text.OptionRow;
import app.core.model.Option;
import app.core.capture.CaptureMode;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.events2.Notification;
import app.obs.event.ObsCpuStateEvent;
import app.obs.event.ObsSourceToIcon;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public abstract class BaseAction implements Serializable {
    public static String DEFAULT_TYPE = "BASE_ACTION";
    /**
     * Row a subclass may build; dispose empties it and drops the reference, and HeaderAction
     * stores its pane here.
     */
    protected HBox container;
    /**
     * Option row whose ComboBox children lose their items and cell factory in dispose.
     */
    protected OptionRow childPane;
    public Hyperlink link;
    /**
     * Node registered through setNode; hideNode and showNode toggle its visibility and do nothing
     * while it is null.
     */
    private Node node;
    private int position;
    private boolean clicked = false;
    private boolean enabled = true;
    /**
     * Per-object flags and display data, such as kName, kColorIndex, kIsEdit and kActionType, read
     * by the is* getters; they are not serialized except kActionType.
     */
    private HashMap<String, Object> attributes = new HashMap<>();
    /**
     * Values that round-trip through toJsonObject and fromJson, including the range keys read by
     * getRangeStart, getRangeEnd and getRangeScale.
     */
    private HashMap<String, Object> properties = new HashMap<>();
    /**
     * Children of the pane built on the first getNodes call; null means not yet built.
     */
    private ArrayList<Node> nodeCache = null;

    public BaseAction() {
    }

    public abstract void execute(StringStore kv);

    public String getType() {
        return DEFAULT_TYPE;
    }

    public final void resetPosition(int fullWidth) {
        position = 0;
    }

    public final void clearClicked() {
        clicked = false;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean isDisabled() {
        // Always the inverse of isEnabled.
        return enabled ? false : true;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Pane createPane(Hyperlink link) {
        this.link = link;
        this.position = 0;
        // Only marginTop and marginBottom are read by the base buildPane; they become the top and
        // bottom margins.
        return buildPane(0, 0, 0, 0, 0);
    }

    /**
     * The left label shows getDisplayName on the theme colour with rounded left corners, and the
     * right label shows getRawName on the accent colour with rounded right corners, so the two
     * read as one pill; with no kName the left text is "" while the right text is null.
     */
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        String colorLeft = ColorUtil.toCss(this.getThemeColor());
        String colorRight = ColorUtil.toCss(this.getAccentColor());
        HBox pane = new HBox(0.0D);
        Label lLeft = new Label(this.getDisplayName());
        lLeft.setStyle("-fx-background-color: " + colorLeft + ";-fx-background-radius: 10 0 0 10;    -fx-pref-height: 36px;-fx-padding: 0 20 0 20;" + "-fx-text-fill: #ffffff;");
        Label lRight = new Label(this.getRawName());
        lRight.setStyle("-fx-background-color: " + colorRight + ";-fx-background-radius: 0 10 10 0;    -fx-pref-height: 36px;-fx-padding: 0 20 0 20;" + "-fx-text-fill: #ffffff;");
        pane.getChildren().addAll(new Node[]{lLeft, lRight});
        javafx.scene.layout.HBox.setMargin(lLeft, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
        javafx.scene.layout.HBox.setMargin(lRight, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
        return pane;
    }

    public Pane createTopPane() {
        return null;
    }

    public Pane createConnectorPane() {
        return null;
    }

    public boolean shouldHideLink() {
        return true;
    }

    public final void updateLink(Hyperlink link) {
        // A null link leaves the call a no-op.
        if (link == null) {
            return;
        }

        // Hidden links also get width 0 through Notification.setControlWidth so they take no space
        // in the row, while visible ones get 50.
        if (this.shouldHideLink()) {
            link.setVisible(false);
            Notification.setControlWidth(link, 0);
        } else {
            link.setVisible(true);
            Notification.setControlWidth(link, 50);
        }

    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public static CheckBox createCheckBox(String title, String c1, String c2) {
        CheckBox box = new CheckBox(title);
        box.getStyleClass().add("actionCheckbox");
        box.setStyle("color1: " + c1 + ";color2: " + c2 + "; -fx-font-size: 13px;");
        return box;
    }

    /**
     * Protected so only subclasses set attributes, while getAttribute and hasAttribute are public;
     * a repeated key replaces the earlier value.
     */
    protected final void putAttribute(String key, Object val) {
        this.attributes.put(key, val);
    }

    public final Object getAttribute(String key) {
        return this.attributes.get(key);
    }

    protected final void putProperty(String key, Object val) {
        this.properties.put(key, val);
    }

    public final Object getProperty(String key) {
        return this.properties.get(key);
    }

    /**
     * Public twin of putProperty with the same effect, letting outside code write a value that
     * toJsonObject will serialize.
     */
    public final void setProperty(String key, Object val) {
        this.properties.put(key, val);
    }

    public boolean isEdit() {
        // The is* flag getters treat a missing key as false and cast the stored value to Boolean.
        return this.attributes.containsKey("kIsEdit") ? (Boolean) this.attributes.get("kIsEdit") : false;
    }

    public boolean isEventAction() {
        return this.attributes.containsKey("kIsEvent") ? (Boolean) this.attributes.get("kIsEvent") : false;
    }

    public boolean isOnHoldReady() {
        return this.attributes.containsKey("kIsOnHoldReady") ? (Boolean) this.attributes.get("kIsOnHoldReady") : false;
    }

    /**
     * Rows of an action drawn as the top of a block that continues below (the editor then keeps
     * the bottom corners square); set through the kIsDark attribute.
     */
    public boolean isDarkMode() {
        return this.attributes.containsKey("kIsDark") ? (Boolean) this.attributes.get("kIsDark") : false;
    }

    /** Id of a connector: its subtitle (the id the device and the value store use). */
    public String getId() {
        return this.getSubtitle();
    }

    public boolean isSimpleControl() {
        return this.attributes.containsKey("kISC") ? (Boolean) this.attributes.get("kISC") : false;
    }

    /**
     * KEY_TYPE comes from the kActionType attribute, but a KEY_TYPE entry in properties, such as
     * one copied in by fromJson, replaces it because properties are written afterwards; kIEn is
     * written last, so the live enabled flag wins over any property of that name.
     */
    public JSONObject toJsonObject() {
        JSONObject obj;
        (obj = new JSONObject()).put("KEY_TYPE", this.getAttribute("kActionType"));
        Iterator iterator = this.properties.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Object> en = (Map.Entry) iterator.next();
            obj.put((String) en.getKey(), en.getValue());
        }

        obj.put("kIEn", this.enabled);
        return obj;
    }

    /**
     * Every key is copied into properties, kIEn and KEY_TYPE included, and existing keys are
     * overwritten but none are removed. onJsonLoaded runs only after all keys are in place, so
     * subclasses can read their values there.
     */
    public void fromJson(String json) {
        JSONObject obj;
        if ((obj = new JSONObject(json)).has("kIEn")) {
            // Only when kIEn is present; otherwise enabled keeps its current value.
            this.enabled = obj.optBoolean("kIEn", true);
        }

        Iterator itr = obj.keys();

        while (itr.hasNext()) {
            String key = (String) itr.next();
            Object o = obj.get(key);
            this.properties.put(key, o);
        }

        this.onJsonLoaded();
    }

    public void onJsonLoaded() {
    }

    public String toJsonString() {
        return this.toJsonObject().toString();
    }

    public Color getThemeColor() {
        return this.attributes.containsKey("kColorIndex") ? ColorPalette.getThemeColor((Integer) this.getAttribute("kColorIndex")) : null;
    }

    public Color getAccentColor() {
        return this.attributes.containsKey("kColorIndex") ? ColorPalette.getAccentColor((Integer) this.getAttribute("kColorIndex")) : null;
    }

    public String getNameOrEmpty() {
        // Concatenating onto "" turns any stored kName object into text, and a missing kName
        // yields "" rather than the null getRawName returns.
        String empty = "";
        if (this.attributes.containsKey("kName")) {
            empty = empty + this.attributes.get("kName");
        }

        return empty;
    }

    @Deprecated
    public String getLegacyName() {
        return this.getNameOrEmpty();
    }

    public String getDisplayName() {
        return this.getNameOrEmpty();
    }

    public String getLabel() {
        return this.getNameOrEmpty();
    }

    public String getRawName() {
        return this.attributes.containsKey("kName") ? (String) this.getAttribute("kName") : null;
    }

    public void onRefresh() {
    }

    /**
     * The null checks make a second call a no-op.
     */
    public void dispose() {
        if (this.container != null) {
            this.container.getChildren().clear();
            this.container = null;
        }

        Iterator iterator;
        if (this.childPane != null) {
            OptionRow pane;
            // ComboBoxes lose their items and cell factory before the row itself is cleared.
            for (iterator = (pane = this.childPane).getChildren().iterator(); iterator.hasNext();) {
                Node node;
                if ((node = (Node) iterator.next()) instanceof ComboBox) {
                    ComboBox box;
                    (box = (ComboBox) node).getItems().clear();
                    box.setCellFactory(null);
                }
            }

            pane.getChildren().clear();
            this.childPane = null;
        }

    }

    public void onSizeChanged(double newWidth) {
    }

    public String getSubtitle() {
        return "";
    }

    /**
     * Accepts a numeric String, a Double or an Integer, trying them in that order. For example,
     * "42" gives 42.0 and Integer 7 gives 7.0, while a missing key or any other type falls through
     * to 0.0.
     */
    public final Double getRangeStart() {
        if (this.properties.containsKey("kRangeStart")) {
            try {
                return Double.parseDouble((String) this.getProperty("kRangeStart"));
            } catch (Exception parseEx) {
                try {
                    return (Double) this.getProperty("kRangeStart");
                } catch (Exception doubleEx) {
                    try {
                        return (double) (Integer) this.getProperty("kRangeStart");
                    } catch (Exception intEx) {
                    }
                }
            }
        }

        return 0.0D;
    }

    /**
     * Same three-step conversion as getRangeStart, but a missing or unconvertible value gives
     * 100.0.
     */
    public final Double getRangeEnd() {
        if (this.properties.containsKey("kRangeEnd")) {
            try {
                return Double.parseDouble((String) this.getProperty("kRangeEnd"));
            } catch (Exception parseEx) {
                try {
                    return (Double) this.getProperty("kRangeEnd");
                } catch (Exception doubleEx) {
                    try {
                        return (double) (Integer) this.getProperty("kRangeEnd");
                    } catch (Exception intEx) {
                    }
                }
            }
        }

        return 100.0D;
    }

    /**
     * A numeric String is parsed and an Integer is widened, while a missing key or any other type
     * gives 0.0.
     */
    public final double getRangeScale() {
        if (this.properties.containsKey("kRangeScale")) {
            Object value;
            try {
                return Double.parseDouble((String) this.getProperty("kRangeScale"));
            } catch (Exception parseEx) {
                return (value = this.getProperty("kRangeScale")) instanceof Integer ? (double) (Integer) value : 0.0D;
            }
        } else {
            return 0.0D;
        }
    }

    public final boolean isMouseScrollEnabled() {
        return this.attributes.containsKey("kIOMS") ? (Boolean) this.attributes.get("kIOMS") : false;
    }

    public String getTypeName() {
        return "unknown";
    }

    public JSONObject createDefaultJson() {
        return new JSONObject();
    }

    /**
     * Built once: later calls return the same list whatever mode they pass, until clearNodes
     * resets it. Each child of the pane is added in order.
     */
    public final ArrayList<Node> getNodes(CaptureMode mode) {
        if (this.nodeCache == null) {
            this.nodeCache = new ArrayList<>();
            Pane btn;
            if (mode == CaptureMode.FOR_RANGE_CONNECTORS) {
                btn = this.createConnectorPane();
            } else {
                // Any mode other than FOR_RANGE_CONNECTORS takes the regular pane, built without a
                // link.
                btn = this.createPane((Hyperlink) null);
            }

            Iterator iterator = btn.getChildren().iterator();

            while (iterator.hasNext()) {
                Node node;
                if ((node = (Node) iterator.next()) instanceof Label) {
                    this.nodeCache.add((Label) node);
                } else if (node instanceof StackPane) {
                    this.nodeCache.add((StackPane) node);
                } else {
                    this.nodeCache.add(node);
                }
            }
        }

        return this.nodeCache;
    }

    public final void clearNodes() {
        if (this.nodeCache != null) {
            this.nodeCache.clear();
            this.nodeCache = null;
        }

    }

    /**
     * An explicit kCI attribute wins; otherwise the index is read from a static int
     * THEME_COLOR_INDEX declared directly on the runtime class (getDeclaredField does not see
     * inherited fields) and passed through ActionItem.remapCategory. If that lookup fails, a
     * message goes to stderr and 0 is returned.
     */
    public int getThemeIndex() {
        if (attributes.containsKey("kCI")) {
            return (Integer) attributes.get("kCI");
        } else {
            int colorIndex = 0;
            try {
                colorIndex = ActionItem.remapCategory(this.getClass().getDeclaredField("THEME_COLOR_INDEX").getInt((Object) null));
            } catch (Exception ex) {
                System.err.println("Found static member FAILED: " + ex.getMessage());
            }

            return colorIndex;
        }
    }

    public final boolean hasAttribute(String key) {
        return this.attributes.containsKey(key);
    }

    /**
     * True for IfStateAction, IfFileAction, LogicBranchAction, HoldKeyPressAction and
     * LogicBlockAction. For any other action it is false only when it is an event action that is
     * not an AutoUpdaterEvent, ObsCpuStateEvent, ObsSourceToIcon or GeneralEvent; a plain
     * non-event action gives true.
     */
    public static boolean isSupportedAction(BaseAction action) {
        return !(!(action instanceof IfStateAction)
            && !(action instanceof IfFileAction)
            && !(action instanceof LogicBranchAction)
            && !(action instanceof HoldKeyPressAction)
            && !(action instanceof LogicBlockAction)
            && (action.isEventAction()
            && !(action instanceof AutoUpdaterEvent
            || action instanceof ObsCpuStateEvent
            || action instanceof ObsSourceToIcon
            || action instanceof GeneralEvent)));
    }

    public static boolean isSpecialAction(BaseAction action) {
        return action instanceof LogicElseAction;
    }

    public static boolean isCustomAction(BaseAction action) {
        // True for the four block-closing action types listed.
        return action instanceof LogicIfEndAction || action instanceof EndFileIfAction || action instanceof HoldKeyPressEndAction || action instanceof LogicRepeatAmountEndAction;
    }

    public Node buildNode() {
        // Builder steps run in the order begin, style, layout, build.
        return (new ActionNodeBuilder(this)).begin().style().layout().build();
    }

    public final void setNode(Node node) {
        this.node = node;
    }

    public final void hideNode() {
        if (this.node != null) {
            this.node.setVisible(false);
        }
    }

    public final void showNode() {
        if (this.node != null) {
            this.node.setVisible(true);
        }

    }

    public int calculate(Option option, ActionContext context, int x, int y, StringStore kv, DeviceConnection device) {
        return 0;
    }
}
