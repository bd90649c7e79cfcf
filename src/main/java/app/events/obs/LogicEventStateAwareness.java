/*
 * Evaluates one condition on incoming state updates and builds the JavaFX row that lets a user
 * configure that condition. The condition is held in fields (stateId, state, negated,
 * compareOption and the custom and plugin flags). The editor controls write into these fields,
 * calculate reads them, and toJsonObject and fromJson save and restore them under fixed keys.
 * calculate compares each ObsSceneItemState whose source id equals stateId in one of two ways.
 * Custom, plugin and audio states use the numbered operator in compareOption, and all other states
 * use exact match optionally negated. buildPane chooses among seven layouts from the flags and
 * stateId, and dispose detaches the text listener and drops the control references.
 */
package app.events.obs;

import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.audio.WindowsAudioController;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.device.AudioSource;
import app.core.state.Channels;
import app.core.state.ObsSceneItemState;
import app.core.state.State;
import app.core.state.StateManager;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.plugin.PluginManager;
import app.plugin.PluginSelectionListener;
import app.integrations.streaming.streamlabs.SceneItem;
import app.integrations.streaming.streamlabs.SceneManager;
import app.values.ui.StateRegistry;
import app.ui.popups.ValueSelector;

import java.awt.Color;
import java.awt.MouseInfo;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.PatternSyntaxException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import org.json.JSONObject;

/**
 * An event-type action: calculate does the work, execute is empty, and the final overrides fix the
 * type tag, colours and flags for every instance.
 */
public class LogicEventStateAwareness extends BaseAction {
    /**
     * Public, static and mutable: the static block below adds 0, 1 and 3 when the class loads, and
     * any code with access to the class can read or change the set afterwards.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();

    static {
        // Runs once at class initialisation, before any instance exists, so the three entries are
        // present whenever the set is first read.
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(3);
    }

    /**
     * The value the condition compares against. The text-field layouts store free text here and
     * the dropdown layouts store the chosen item. It starts empty, so an unconfigured event
     * compares against an empty string.
     */
    private String state = "";
    /**
     * Key of the bound state. calculate matches it case-insensitively against
     * ObsSceneItemState.getSourceId(). buildPane, isAudioSource, stateLabel and fillTargetItems
     * also pick their branch from it, so changing it changes both matching and layout.
     */
    private String stateId = "";
    /**
     * Read only by the exact-match branch of calculate, by getRawName and by the is/is-not
     * dropdown; the operator branch ignores it.
     */
    private boolean negated = false;
    /**
     * Fallback text for getDisplayName when StateManager has no State for stateId. The default is
     * non-empty, so the last fallback in getDisplayName is reached only after this is set to null
     * or empty.
     */
    private String stateDescription = "On state changes to";
    /**
     * Checked first in buildPane and as part of the first test in calculate, so a custom state
     * wins over every other layout and always uses the operator comparison. It is persisted under
     * kICustom.
     */
    private boolean customState = false;

    /** Whether the bound state is owned by a plugin. */
    private boolean pluginState = false;

    /**
     * Comparison operator applied to the value for custom, plugin and audio
     * states. Other built-in states use the exact-match
     * ({@link #negated}/{@code state}) semantics.
     */
    private int compareOption = 0;

    /** Audio sources listed in the source picker. */
    ArrayList<AudioSource> candidates = new ArrayList<AudioSource>();

    /**
     * Both controls are created anew on every buildPane call. The handlers reach them through the
     * owner alias, so they always act on the controls from the latest build.
     */
    ComboBox<String> targetCombo, compareCombo;
    /**
     * Exists only in the two negatable layouts, where it sets negated from its "is" or "is not"
     * value.
     */
    ComboBox<String> notCombo;

    /**
     * Only the audio layout creates it. refreshCandidates reads its value to choose input or
     * output sources, and treats a null combo or value as output.
     */
    ComboBox<String> sourceTypeCombo;
    /**
     * Dropdown of the plugin layout. Its popup writes stateId and cachedName.
     */
    DropdownField pluginPicker;
    /**
     * Text field shared by the custom, plugin and audio layouts. valueListener copies its text
     * into state on every edit.
     */
    private TextField valueField;
    /**
     * dispose clears its children and releases it when it is non-null.
     */
    private HBox container4;
    /**
     * Dropdown of the custom layout. Its selector callback replaces stateId and relabels this
     * picker.
     */
    private DropdownField statePicker = null;
    /**
     * Plugin name kept from the last selection. When PluginManager returns null or blank for
     * stateId, the plugin picker shows this text instead. It is persisted under
     * KEY_STATE_CACHED_NAME.
     */
    String cachedName = "";

    /**
     * This listener writes the field text back into state when the text changes.
     */
    private ChangeListener<String> valueListener = (observable, oldValue, newValue) -> {
        // newValue is the field's full text after the edit, not just the inserted characters.
        String current = newValue;
        // Acts only on a real text change. A new TextField starts with empty text, so the
        // setText(owner.state) in buildPane passes through here and writes the saved value back
        // into state.
        if (!oldValue.equals(newValue)) {
            state = current;
            // Refreshes the field through WindowUtil after each stored edit.
            WindowUtil.refresh(valueField);
        }
    };

    /**
     * Has no body: this action is evaluated through calculate, not executed.
     */
    @Override
    public final void execute(StringStore stringStore) {
    }

    /**
     * Returns 1 when option is an ObsSceneItemState for the bound stateId whose value meets the
     * condition, and 2 in every other case. Only option is read; the remaining parameters do not
     * affect the result.
     */
    @Override
    public final int calculate(Option option, ActionContext ctx, int t, int f, StringStore store, DeviceConnection device) {
        Option o = option;
        // A null option also fails instanceof, so null input yields 2 without reaching any
        // comparison.
        if (!(o instanceof ObsSceneItemState)) {
            return 2;
        }
        ObsSceneItemState channel = (ObsSceneItemState) o;
        // Updates for other states are rejected here. The id test ignores case, so a stateId of
        // "MainAudioInVolume" accepts a source id of "mainaudioinvolume".
        if (channel == null || !stateId.equalsIgnoreCase(channel.getSourceId())) {
            return 2;
        }

        // Chooses the operator path. The flags come from fromJson or the mark methods, and the
        // audio test looks for substrings in stateId, so an audio stateId uses operators even when
        // both flags are false.
        if ((customState || pluginState) || isAudioSource()) {
            String channelValue = channel.getValue();
            String eventValue = state;
            // Codes 0 to 8 come from compareOptionOf. Any other value matches no case, leaves the
            // switch and returns 2.
            switch (compareOption) {
                // Equality ignoring case: state "Live" matches a value of "live".
                case 0:
                    if (channel != null && channelValue != null && channelValue.equalsIgnoreCase(state)) {
                        return 1;
                    }
                break;
                // Inequality ignoring case: state "Live" and value "LIVE" count as equal, so this
                // returns 2. A null value also returns 2.
                case 1:
                    if (channel != null && channelValue != null && !channelValue.equalsIgnoreCase(state)) {
                        return 1;
                    }
                break;
                // Numeric greater-than. With state "50", a value of "72.5" gives 72.5 > 50 and
                // returns 1, while a value of "50" returns 2. A non-numeric string on either side
                // throws NumberFormatException, which is caught and returns 2.
                case 2:
                    try {
                        double event = Double.parseDouble(eventValue);
                        double val = Double.parseDouble(channelValue);
                        if (val > event) {
                            return 1;
                        }
                    } catch (NumberFormatException e) {
                        // not numeric — no match
                    }
                break;
                // Numeric less-than. With state "50", a value of "20" returns 1. Non-numeric text
                // on either side is caught and yields 2, as in the greater-than case.
                case 3:
                    try {
                        double event = Double.parseDouble(eventValue);
                        double val = Double.parseDouble(channelValue);
                        if (val < event) {
                            return 1;
                        }
                    } catch (NumberFormatException e) {
                        // not numeric — no match
                    }
                break;
                // Substring test, case-sensitive: a value of "Main Scene" contains "Scene" but not
                // "scene".
                case 4:
                    if (channel != null && channelValue != null && channelValue.contains(state)) {
                        return 1;
                    }
                break;
                // Negated substring test. It is also case-sensitive, so a value of "Main Scene"
                // with state "scene" returns 1.
                case 5:
                    if (channel != null && channelValue != null && !channelValue.contains(state)) {
                        return 1;
                    }
                break;
                // Prefix test, case-sensitive: state "Cam" matches a value of "Camera 2".
                case 6:
                    if (channel != null && channelValue != null && channelValue.startsWith(state)) {
                        return 1;
                    }
                break;
                // Suffix test, case-sensitive: state "2" matches a value of "Camera 2".
                case 7:
                    if (channel != null && channelValue != null && channelValue.endsWith(state)) {
                        return 1;
                    }
                break;
                // String.matches needs the whole value to match the pattern. State "Cam.*" matches
                // "Camera 2", but a plain "Cam" does not. A malformed pattern throws
                // PatternSyntaxException, which is caught and yields 2.
                case 8:
                    try {
                        if (channel != null && channelValue != null && channelValue.matches(state)) {
                            return 1;
                        }
                    } catch (PatternSyntaxException e) {
                        // not a valid pattern — no match
                    }
                break;
            }
        } else {
            // Exact-match path for the remaining built-in states. The plain form compares ignoring
            // case. The negated form uses case-sensitive equals, so with state "On" a value of
            // "on" also satisfies the negated condition.
            boolean approve = negated;
            String channelValue = channel.getValue();
            if (!approve && channel != null && channel.getValue() != null && channelValue.equalsIgnoreCase(state)) {
                return 1;
            } else if (approve && channel != null && channel.getValue() != null && !channelValue.equals(state)) {
                return 1;
            }
        }

        // Every path that finds no match ends here with 2.
        return 2;
    }

    @Override
    public final String getType() {
        // The same tag that toJsonObject writes under KEY_TYPE.
        return "ON_STATE_AWARENESS_CHANGE";
    }

    @Override
    public final String toJsonString() {
        // Serialises through toJsonObject, so both forms always carry the same keys.
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        // Writes the type tag plus eight fields. fromJson reads back the same eight keys, so a
        // save and load keeps state, negated, stateId, cachedName, stateDescription, both flags
        // and compareOption.
        JSONObject object = new JSONObject();
        object.put("KEY_TYPE", "ON_STATE_AWARENESS_CHANGE");
        object.put("KEY_STATE", state);
        object.put("KEY_IS_NOT_EQUAL", negated);
        object.put("KEY_STATE_ID", stateId);
        object.put("KEY_STATE_CACHED_NAME", cachedName);
        object.put("KEY_STATE_DESCRIPTION", stateDescription);
        object.put("kICustom", customState);
        object.put("kPSC", pluginState);
        object.put("kCSC", compareOption);
        return object;
    }

    @Override
    public final void fromJson(String jsonString) {
        // Malformed JSON makes the JSONObject constructor throw. Each key is optional: a missing
        // key leaves that field at its current value, so partial JSON keeps the defaults. A key
        // with the wrong type makes the getter throw.
        JSONObject obj = new JSONObject(jsonString);
        if (obj.has("KEY_STATE")) {
            state = obj.getString("KEY_STATE");
        }
        if (obj.has("KEY_STATE_ID")) {
            stateId = obj.getString("KEY_STATE_ID");
        }
        if (obj.has("KEY_STATE_CACHED_NAME")) {
            cachedName = obj.getString("KEY_STATE_CACHED_NAME");
        }
        if (obj.has("KEY_IS_NOT_EQUAL")) {
            negated = obj.getBoolean("KEY_IS_NOT_EQUAL");
        }
        if (obj.has("KEY_STATE_DESCRIPTION")) {
            stateDescription = obj.getString("KEY_STATE_DESCRIPTION");
        }
        if (obj.has("kICustom")) {
            customState = obj.getBoolean("kICustom");
        }
        if (obj.has("kPSC")) {
            pluginState = obj.getBoolean("kPSC");
        }
        if (obj.has("kCSC")) {
            // compareOption is restored without a range check. A code outside 0 to 8 matches
            // nothing in calculate and shows as the equals label.
            compareOption = obj.getInt("kCSC");
        }
    }

    @Override
    public final String getLegacyName() {
        // Joins the two names. With a display name D and a negated state "Live", the result is
        // "[D] IS NOT Live".
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public final String getDisplayName() {
        // Prefers the label StateManager holds for stateId and falls back to stateDescription. In
        // both cases the operator label from compareLabel is inserted, even for layouts that show
        // is/is-not instead.
        State sDetails = StateManager.getInstance().getState(stateId);
        if (sDetails != null) {
            // With a state labelled Scene, the equals operator and state "Live", the result is
            // "When Scene " + the equals label + " 'Live'".
            return "When " + sDetails.getOption().label + " " + compareLabel() + " '" + state + "'";
        } else if (stateDescription != null && !stateDescription.isEmpty()) {
            return "When " + stateDescription + " " + compareLabel() + " '" + state + "'";
        }
        // Reached only when StateManager has no State for stateId and stateDescription is null or
        // empty.
        return "On state changes to";
    }

    @Override
    public final String getRawName() {
        // Only the negated flag changes the raw name: "Live" becomes "IS NOT Live". compareOption
        // is not shown here.
        if (negated) {
            return "IS NOT " + state;
        } else {
            return state;
        }
    }

    @Override
    public final Color getThemeColor() {
        // Palette index 0, the same primary colour buildPane uses for labels and containers.
        return ColorPalette.getPrimary(0);
    }

    @Override
    public final Color getAccentColor() {
        // Palette index 0, the same secondary colour buildPane uses for the controls and list
        // cells.
        return ColorPalette.getSecondary(0);
    }

    @Override
    public final boolean isEdit() {
        // Reports that this action is not an edit action.
        return false;
    }

    @Override
    public final boolean isEventAction() {
        // Marks this action as an event action, which is why its work happens in calculate rather
        // than execute.
        return true;
    }

    public final String getState() {
        return state;
    }

    public final void setState(String state) {
        // Stores the value without touching any control; the editor reflects it only on the next
        // buildPane.
        this.state = state;
    }

    public final boolean isNegated() {
        return negated;
    }

    public final void setNegated(boolean negated) {
        // Takes effect at the next calculate. Only the exact-match branch reads it.
        this.negated = negated;
    }

    public final String getStateId() {
        return stateId;
    }

    public final void setStateId(String stateId) {
        // Changes both matching and the layout buildPane picks next time. It does not relabel
        // controls already built.
        this.stateId = stateId;
    }


    public final void setStateDescription(String stateDescription) {
        // Used only as the getDisplayName fallback, and it is not checked for null.
        this.stateDescription = stateDescription;
    }

    public final boolean isCustomState() {
        return this.customState;
    }

    public final boolean isPluginState() {
        return this.pluginState;
    }

    /**
     * Whether this binding targets a Windows audio source or the main audio
     * input/output volume.
     */
    public final boolean isAudioSource() {
        // Plain case-sensitive substring checks. "(Windows Audio Source IN) - Microphone" and
        // "MainAudioOutVolume" both return true, but "mainaudiooutvolume" returns false.
        return stateId.contains("(Windows Audio Source OUT) - ")
                || stateId.contains("(Windows Audio Source IN) - ")
                || stateId.contains("MainAudioInVolume")
                || stateId.contains("MainAudioOutVolume");
    }

    /** The comparison operator applied to the value (custom/plugin/audio states). */
    public final int getCompareOption() {
        // A code from 0 to 8 as produced by compareOptionOf, or whatever fromJson or
        // setCompareOption stored.
        return compareOption;
    }

    public final void setCompareOption(int compareOption) {
        // Accepts any int without validation; see calculate for how out-of-range codes behave.
        this.compareOption = compareOption;
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

        // Custom layout: prefix label, a state picker, a compare dropdown with four operators and
        // a free-text value field.
        if (this.customState) {
            int rightSeparator = 0;
            // Alias used inside the anonymous classes and lambdas below, where a bare this would
            // mean the inner class instance rather than this event.
            LogicEventStateAwareness owner = this;

            // Colours are read once per build, so a palette change shows only after a rebuild; the
            // picker popup reads them again when it opens.
            String primaryHex = ColorUtil.toHex(ColorPalette.getPrimary(0));
            String secondaryHex = ColorUtil.toHex(ColorPalette.getSecondary(0));

            // Spacing 0 makes the segments touch and form one continuous bar.
            HBox row = new HBox(rightSeparator);


            Label label = new Label(Messages.get("LogicEventCustomStateAction.id_prefix"));
            // A radius of "10 0 0 0" rounds only the top-left corner, which opens the bar; the
            // value container later rounds the top-right corner to close it.
            label.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 0 + " " + 0 + " " + 0 + ";"
                    + " -fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 0 + " " + 0 + " " + 20 + ";"
                    + "-fx-text-fill: #ffffff;");

            row.getChildren().add(label);
            StackPane cont = new StackPane();
            cont.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "\t-fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-text-fill: #ffffff;");

            // Clicking opens a 400x400 ValueSelector. A choice replaces stateId, shows the state's
            // pretty name and calls the inherited updateLink with the inherited link.
            owner.statePicker = new DropdownField(owner1 -> {
                String p2 = ColorUtil.toHex(ColorPalette.getPrimary(0));
                String s2 = ColorUtil.toHex(ColorPalette.getSecondary(0));
                ValueSelector vl = new ValueSelector(400, 400, p2, s2, false, item -> {

                    String name = item.getState().getPrettyName();
                    String id = item.getState().getId();

                    // Only the id changes; the value text in state is kept for the newly chosen
                    // state.
                    owner.stateId = (id);

                    owner.statePicker.setText(name);

                    owner.updateLink(owner.link);
                });
                // The selector is placed next to the picker and owned by the main stage before it
                // is shown.
                WindowUtil.positionNear(vl, owner.statePicker);
                vl.initOwner(MainStage.instance);
                vl.show();
            });
            owner.statePicker.setColors(secondaryHex, primaryHex);
            // Shows the registry's name for the stored stateId, so a reloaded event shows its
            // state's name rather than the raw id.
            owner.statePicker.setText(StateRegistry.getInstance().getValueName(owner.stateId));
            // Deferred to a later pass on the FX thread, after the picker has been added to the
            // row below.
            Platform.runLater(() -> {
                owner.statePicker.updateWidth();
            });
            cont.getChildren().add(owner.statePicker);
            row.getChildren().add(cont);

            StackPane container1 = new StackPane();
            container1.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "\t-fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-text-fill: #ffffff;"
            );

            // In this layout the list offers equals, higher, lower and not equals, mapped by
            // compareOptionOf to codes 0, 2, 3 and 1.
            owner.compareCombo = new ComboBox<>();
            owner.compareCombo.setStyle("-fx-background-color: " + secondaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 10 + " " + 10 + " " + 10 + ";"
                    + "-fx-border-width"
                    + ": " + 0 + "px;"
                    + "-fx-text-fill: #ffffff;"
                    + "-fx-font-size: 13px;");

            // Gives each list cell the secondary background. Empty or null items reset text and
            // style, so a reused cell does not keep an earlier item's look.
            Callback<ListView<String>, ListCell<String>> compareFactory = new Callback<>() {
                @Override
                public ListCell<String> call(ListView<String> param) {
                    return new ListCell<String>() {

                        private final String color = secondaryHex;

                        @Override
                        protected void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty || item == null) {
                                setText(null);
                                setStyle(null);
                                return;
                            }

                            setText(item);
                            setStyle("-fx-background-color: " + color + ";");

                        }
                    };
                }
            };
            owner.compareCombo.setCellFactory(compareFactory);

            // Registered before setValue below, so the initial selection also passes through here.
            // The null guard skips events where the value has been cleared.
            owner.compareCombo.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    if (owner.compareCombo.getValue() != null) {
                        owner.setCompareOption(compareOptionOf(owner.compareCombo.getValue()));
                        owner.updateLink(owner.link);
                    }
                }
            });

            owner.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_equals"));
            owner.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_higher"));
            owner.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_lower"));
            owner.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_not_equals"));
            // Setting the value fires the action handler above. It maps the label back to the same
            // code, so compareOption is unchanged, and it calls updateLink.
            owner.compareCombo.setValue(owner.compareLabel());

            container1.getChildren().add(owner.compareCombo);
            row.getChildren().add(container1);

            StackPane container2 = new StackPane();
            container2.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "-fx-pref-height: " + 36 + "px;"
                    + "-fx-background-radius: " + 0 + " " + 10 + " " + 0 + " " + 0 + ";"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-text-fill: #ffffff;");

            // Value field for the operator comparison. Its text becomes state through
            // valueListener.
            owner.valueField = new TextField();
            owner.valueField.setStyle("-fx-background-color: " + secondaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 10 + " " + 10 + " " + 10 + ";"
                    + "-fx-border-width"
                    + ": " + 0 + "px;"
                    + "-fx-text-fill: #ffffff;"
                    + "-fx-font-size: 13px;");

            // The listener is attached before the text is set, so the saved value flows through it
            // once.
            owner.valueField.textProperty().addListener(owner.valueListener);
            owner.valueField.setText(owner.state);
            // Deferred refresh on the FX thread after the row has been assembled.
            Platform.runLater(() -> {
                WindowUtil.refresh(owner.valueField);
            });

            container2.getChildren().add(owner.valueField);
            row.getChildren().add(container2);


            // Only top and bottom margins come from the parameters; horizontal margins stay 0 so
            // the segments keep touching.
            HBox.setMargin(label, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(cont, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(container2, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(container1, new Insets(marginTop, 0, marginBottom, 0));

            return row;
        } else if (this.pluginState) {
            int rightSeparator = 0;
            LogicEventStateAwareness owner = this;

            String primaryHex = ColorUtil.toHex(ColorPalette.getPrimary(0));
            String secondaryHex = ColorUtil.toHex(ColorPalette.getSecondary(0));

            HBox row = new HBox(rightSeparator);


            Label label = new Label(Messages.get("LogicEventPluginStateAction.id_prefix"));
            label.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 0 + " " + 0 + " " + 0 + ";"
                    + " -fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 0 + " " + 0 + " " + 20 + ";"
                    + "-fx-text-fill: #ffffff;");

            row.getChildren().add(label);
            StackPane cont = new StackPane();
            cont.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "\t-fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-text-fill: #ffffff;");

            // Clicking opens a context menu of at most 500 px, filled by PluginManager with
            // entries that call the listener below.
            owner.pluginPicker = new DropdownField(owner1 -> {
                ContextMenu bindings = new ContextMenu();
                bindings.setMaxHeight(500);
                bindings.getItems().addAll(PluginManager.getInstance()
                        .buildItems(new PluginSelectionListener() {
                    @Override
                    public void onPluginSelected(String stateId) {
                        owner.setStateId(stateId);
                        String name = PluginManager.getInstance()
                                .getPluginName(owner.getStateId());
                        owner.cachedName = name;
                        owner.pluginPicker.setText(name);
                    }
                }));
                // Screen coordinates come from the AWT pointer. The menu opens left of the pointer
                // by the text field's width: a pointer at x 900 and a 150 px field open it at x
                // 750.
                bindings.show(owner.pluginPicker.getScene().getWindow(),
                        MouseInfo.getPointerInfo().getLocation().x - owner.pluginPicker.getTextField().getWidth(),
                        MouseInfo.getPointerInfo().getLocation().y);
            });
            owner.pluginPicker.setColors(secondaryHex, primaryHex);

            // Falls back to cachedName when PluginManager returns null or blank for the stored id.
            String n = PluginManager.getInstance().getPluginName(owner.stateId);
            owner.pluginPicker.setText((n == null || n.isBlank()) ? owner.cachedName : n);
            // Unlike the custom layout, the width is updated immediately rather than through
            // runLater.
            owner.pluginPicker.updateWidth();

            cont.getChildren().add(owner.pluginPicker);
            row.getChildren().add(cont);

            StackPane container1 = new StackPane();
            container1.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "\t-fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-text-fill: #ffffff;"
            );

            owner.compareCombo = new ComboBox<>();
            owner.compareCombo.setStyle("-fx-background-color: " + secondaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 10 + " " + 10 + " " + 10 + ";"
                    + "-fx-border-width"
                    + ": " + 0 + "px;"
                    + "-fx-text-fill: #ffffff;"
                    + "-fx-font-size: 13px;");

            // Same cell styling as the other compare lists: secondary background, reset on empty
            // cells.
            Callback<ListView<String>, ListCell<String>> compareFactory = new Callback<>() {
                @Override
                public ListCell<String> call(ListView<String> param) {
                    return new ListCell<String>() {

                        private final String color = secondaryHex;

                        @Override
                        protected void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty || item == null) {
                                setText(null);
                                setStyle(null);
                                return;
                            }

                            setText(item);
                            setStyle("-fx-background-color: " + color + ";");

                        }
                    };
                }
            };
            owner.compareCombo.setCellFactory(compareFactory);

            // Maps the chosen label to its code and refreshes the link, as in the custom layout.
            owner.compareCombo.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    if (owner.compareCombo.getValue() != null) {
                        owner.setCompareOption(compareOptionOf(owner.compareCombo.getValue()));
                        owner.updateLink(owner.link);
                    }
                }
            });

            // Nine labels, one per code: compareOptionOf maps them in this order to 0, 2, 3, 1, 4,
            // 5, 6, 7 and 8.
            owner.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_equals"));
            owner.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_higher"));
            owner.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_lower"));
            owner.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_not_equals"));
            owner.compareCombo.getItems().add(Messages.get("Compare.contains"));
            owner.compareCombo.getItems().add(Messages.get("Compare.does_not_contain"));
            owner.compareCombo.getItems().add(Messages.get("Compare.begins_with"));
            owner.compareCombo.getItems().add(Messages.get("Compare.ends_with"));
            owner.compareCombo.getItems().add(Messages.get("Compare.matches_regex"));
            // Fires the handler above, which writes back the same code and calls updateLink.
            owner.compareCombo.setValue(owner.compareLabel());

            container1.getChildren().add(owner.compareCombo);
            row.getChildren().add(container1);

            StackPane container2 = new StackPane();
            container2.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "-fx-pref-height: " + 36 + "px;"
                    + "-fx-background-radius: " + 0 + " " + 10 + " " + 0 + " " + 0 + ";"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-text-fill: #ffffff;");

            owner.valueField = new TextField();
            owner.valueField.setStyle("-fx-background-color: " + secondaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 10 + " " + 10 + " " + 10 + ";"
                    + "-fx-border-width"
                    + ": " + 0 + "px;"
                    + "-fx-text-fill: #ffffff;"
                    + "-fx-font-size: 13px;");

            // Attached before setText so the saved value passes through valueListener into state.
            owner.valueField.textProperty().addListener(owner.valueListener);
            owner.valueField.setText(owner.state);
            Platform.runLater(() -> {
                WindowUtil.refresh(owner.valueField);
            });

            container2.getChildren().add(owner.valueField);
            row.getChildren().add(container2);


            HBox.setMargin(label, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(cont, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(container2, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(container1, new Insets(marginTop, 0, marginBottom, 0));

            return row;
        } else if (stateId.equalsIgnoreCase(Channels.NEGATABLE_PRIMARY.id) || stateId.equalsIgnoreCase(Channels.NEGATABLE_SECONDARY.id)) {
            int rightSeparator = 0;
            LogicEventStateAwareness owner = this;

            String primaryHex = ColorUtil.toHex(ColorPalette.getPrimary(0));
            String secondaryHex = ColorUtil.toHex(ColorPalette.getSecondary(0));

            HBox row = new HBox(rightSeparator);


            // stateLabel returns "When <label> becomes" for the bound id.
            Label label = new Label(stateLabel());
            label.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 0 + " " + 0 + " " + 0 + ";"
                    + " -fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 0 + " " + 0 + " " + 20 + ";"
                    + "-fx-text-fill: #ffffff;");

            row.getChildren().add(label);
            StackPane cont = new StackPane();
            cont.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "\t-fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-background-radius: " + 0 + " " + 0 + " " + 0 + " " + 0 + ";"
                    + "-fx-text-fill: #ffffff;");
            // Selects between plain and negated exact match.
            owner.notCombo = new ComboBox<>();
            owner.notCombo.setStyle("-fx-background-color: " + secondaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 10 + " " + 10 + " " + 10 + ";"
                    + "-fx-border-width"
                    + ": " + 0 + "px;"
                    + "-fx-text-fill: #ffffff;"
                    + "-fx-font-size: 13px;");

            // Secondary background for each entry of the is/is-not list, reset on empty cells.
            Callback<ListView<String>, ListCell<String>> factory = new Callback<>() {
                @Override
                public ListCell<String> call(ListView<String> param) {
                    return new ListCell<String>() {

                        private final String color = secondaryHex;

                        @Override
                        protected void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty || item == null) {
                                setText(null);
                                setStyle(null);
                                return;
                            }

                            setText(item);
                            setStyle("-fx-background-color: " + color + ";");

                        }
                    };
                }
            };
            owner.notCombo.setCellFactory(factory);

            owner.notCombo.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Only "is not", compared ignoring case, sets negated; "is" clears it.
                    boolean natt2 = owner.notCombo.getValue().equalsIgnoreCase("is not");
                    owner.setNegated(natt2);
                }
            });

            // Setting the value fires the handler above, which derives the same negated flag from
            // the label, so the flag is unchanged.
            if (owner.negated) {
                owner.notCombo.setValue("is not");
            } else {
                owner.notCombo.setValue("is");
            }
            // The items are filled after the value is set. A ComboBox accepts a value not yet in
            // its items, and clearing first keeps exactly two choices.
            owner.notCombo.getItems().clear();
            owner.notCombo.getItems().add("is");
            owner.notCombo.getItems().add("is not");
            cont.getChildren().add(owner.notCombo);
            row.getChildren().add(cont);
            StackPane container1 = new StackPane();
            // "0 10 0 0" rounds the top-right corner, closing the bar at the value dropdown.
            container1.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "\t-fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-background-radius: " + 0 + " " + 10 + " " + 0 + " " + 0 + ";"
                    + "-fx-text-fill: #ffffff;");
            // Dropdown of the fixed values for this state; its choice becomes state.
            owner.targetCombo = new ComboBox<>();
            owner.targetCombo.setStyle("-fx-background-color: " + secondaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 10 + " " + 10 + " " + 10 + ";"
                    + "-fx-border-width"
                    + ": " + 0 + "px;"
                    + "-fx-text-fill: #ffffff;"
                    + "-fx-font-size: 13px;");

            // Same cell styling as the other dropdowns in this row.
            Callback<ListView<String>, ListCell<String>> factory1 = new Callback<>() {
                @Override
                public ListCell<String> call(ListView<String> param) {
                    return new ListCell<String>() {

                        private final String color = secondaryHex;

                        @Override
                        protected void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty || item == null) {
                                setText(null);
                                setStyle(null);
                                return;
                            }

                            setText(item);
                            setStyle("-fx-background-color: " + color + ";");

                        }
                    };
                }
            };
            owner.targetCombo.setCellFactory(factory1);

            owner.targetCombo.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Copies the selected value into state; calculate then compares against it.
                    owner.setState(owner.targetCombo.getValue());
                }
            });
            // Preselects the stored value; the handler writes the same string back to state.
            owner.targetCombo.setValue(owner.state);
            // Adds the value list of the matching negatable id to the new, empty combo.
            fillTargetItems();


            container1.getChildren().add(owner.targetCombo);
            row.getChildren().add(container1);


            // Three segments, each with the caller's vertical margins.
            HBox.setMargin(label, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(container1, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(cont, new Insets(marginTop, 0, marginBottom, 0));
            return row;
        } else if (this.isAudioSource()) {
            int rightSeparator = 0;
            LogicEventStateAwareness owner = this;

            String primaryHex = ColorUtil.toHex(ColorPalette.getPrimary(0));
            String secondaryHex = ColorUtil.toHex(ColorPalette.getSecondary(0));

            HBox row = new HBox(rightSeparator);


            Label label = new Label(Messages.get("LogicEventWindowsSourceVolumeAction.id_prefix"));
            label.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 0 + " " + 0 + " " + 0 + ";"
                    + " -fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 0 + " " + 0 + " " + 20 + ";"
                    + "-fx-text-fill: #ffffff;");

            row.getChildren().add(label);
            // Output is listed first and input second. audioSourcePrefix and refreshCandidates
            // compare against these same localized labels.
            ArrayList<String> types = new ArrayList<String>();
            types.add(Messages.get("WindowsAudio.source_type_output"));
            types.add(Messages.get("WindowsAudio.source_type_input"));
            StackPane cont = new StackPane();
            cont.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "\t-fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-text-fill: #ffffff;");
            owner.sourceTypeCombo = new ComboBox<>();
            owner.sourceTypeCombo.setStyle("-fx-background-color: " + secondaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 10 + " " + 10 + " " + 10 + ";"
                    + "-fx-border-width"
                    + ": " + 0 + "px;"
                    + "-fx-text-fill: #ffffff;"
                    + "-fx-font-size: 13px;");

            // Secondary background for each source type entry, reset on empty cells.
            Callback<ListView<String>, ListCell<String>> factory1 = new Callback<>() {
                @Override
                public ListCell<String> call(ListView<String> param) {
                    return new ListCell<String>() {

                        private final String color = secondaryHex;

                        @Override
                        protected void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty || item == null) {
                                setText(null);
                                setStyle(null);
                                return;
                            }

                            setText(item);
                            setStyle("-fx-background-color: " + color + ";");

                        }
                    };
                }
            };
            owner.sourceTypeCombo.setCellFactory(factory1);

            // Changing the type reloads the source names for the new type.
            owner.sourceTypeCombo.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    owner.refreshCandidates();
                }
            });

            owner.sourceTypeCombo.getItems().addAll(types);
            // Derives the type from the id: IN and MainAudioInVolume select input, OUT and
            // MainAudioOutVolume select output. Setting the value fires refreshCandidates before
            // targetCombo exists; its UI update runs later through runLater, after the combo below
            // is assigned.
            if (owner.stateId.contains("(Windows Audio Source IN) - ") || owner.stateId.contains("MainAudioInVolume")) {
                owner.sourceTypeCombo.setValue(Messages.get("WindowsAudio.source_type_input"));
            } else if (owner.stateId.contains("(Windows Audio Source OUT) - ") || owner.stateId.contains("MainAudioOutVolume")) {
                owner.sourceTypeCombo.setValue(Messages.get("WindowsAudio.source_type_output"));
            }

            cont.getChildren().add(owner.sourceTypeCombo);
            row.getChildren().add(cont);
            StackPane container3 = new StackPane();
            container3.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "\t-fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-text-fill: #ffffff;");
            // Lists source names; the stored stateId adds the IN or OUT prefix to the chosen name.
            owner.targetCombo = new ComboBox<>();
            owner.targetCombo.setStyle("-fx-background-color: " + secondaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 10 + " " + 10 + " " + 10 + ";"
                    + "-fx-border-width"
                    + ": " + 0 + "px;"
                    + "-fx-text-fill: #ffffff;"
                    + "-fx-font-size: 13px;");

            // Same cell styling for the source name list.
            Callback<ListView<String>, ListCell<String>> factory1s = new Callback<>() {
                @Override
                public ListCell<String> call(ListView<String> param) {
                    return new ListCell<String>() {

                        private final String color = secondaryHex;

                        @Override
                        protected void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty || item == null) {
                                setText(null);
                                setStyle(null);
                                return;
                            }

                            setText(item);
                            setStyle("-fx-background-color: " + color + ";");

                        }
                    };
                }
            };
            owner.targetCombo.setCellFactory(factory1s);

            owner.targetCombo.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Skips events where the value has been cleared.
                    String value = owner.targetCombo.getValue();
                    if (value == null) {
                        return;
                    }
                    // The two main volume labels map to fixed ids that carry no prefix.
                    if (value.equalsIgnoreCase(Messages.get("AudioStates.Main_audio_output_volume"))) {
                        owner.setStateId("MainAudioOutVolume");
                        return;
                    } else if (value.equalsIgnoreCase(Messages.get("AudioStates.Main_audio_input_volume"))) {
                        owner.setStateId("MainAudioInVolume");
                        return;
                    }

                    // Builds the id from the type prefix and the name: input with "Mic" gives
                    // "(Windows Audio Source IN) - Mic".
                    String type = owner.sourceTypeCombo.getValue();
                    String prefix = audioSourcePrefix(type);
                    String sid = prefix + value;
                    if (sid.contains("(Windows Audio Source IN) - ") || sid.contains("(Windows Audio Source OUT) - ")) {
                        owner.setStateId(sid);
                    }
                }
            });
            // Fills the name list for the current type. Both queued updates clear the combo first,
            // so the names appear only once.
            owner.refreshCandidates();
            // Reverses the id mapping for display. "MainAudioInVolume" shows the input volume
            // label, and "(Windows Audio Source OUT) - Speakers" shows "Speakers". The handler
            // above then rebuilds the same id from the type and name.
            owner.targetCombo.setValue(owner.stateId.equalsIgnoreCase("MainAudioInVolume") ? Messages.get("AudioStates.Main_audio_input_volume")
                    : (owner.stateId.equalsIgnoreCase("MainAudioOutVolume") ? Messages.get("AudioStates.Main_audio_output_volume")
                    : (owner.stateId.replace("(Windows Audio Source IN) - ", "").replace("(Windows Audio Source OUT) - ", ""))));


            container3.getChildren().add(owner.targetCombo);
            row.getChildren().add(container3);

            StackPane container1 = new StackPane();
            container1.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "\t-fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-text-fill: #ffffff;"
            );

            owner.compareCombo = new ComboBox<>();
            owner.compareCombo.setStyle("-fx-background-color: " + secondaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 10 + " " + 10 + " " + 10 + ";"
                    + "-fx-border-width"
                    + ": " + 0 + "px;"
                    + "-fx-text-fill: #ffffff;"
                    + "-fx-font-size: 13px;");

            // Secondary background for each compare option, reset on empty cells.
            Callback<ListView<String>, ListCell<String>> modeFactory = new Callback<>() {
                @Override
                public ListCell<String> call(ListView<String> param) {
                    return new ListCell<String>() {

                        private final String color = secondaryHex;

                        @Override
                        protected void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty || item == null) {
                                setText(null);
                                setStyle(null);
                                return;
                            }

                            setText(item);
                            setStyle("-fx-background-color: " + color + ";");

                        }
                    };
                }
            };
            owner.compareCombo.setCellFactory(modeFactory);

            // Same label-to-code mapping and link refresh as the other compare dropdowns.
            owner.compareCombo.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    if (owner.compareCombo.getValue() != null) {
                        owner.setCompareOption(compareOptionOf(owner.compareCombo.getValue()));
                        owner.updateLink(owner.link);
                    }
                }
            });

            // Only four operators here: equals, higher, lower and not equals. Higher and lower
            // parse the volume value as a number in calculate.
            owner.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_equals"));
            owner.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_higher"));
            owner.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_lower"));
            owner.compareCombo.getItems().add(Messages.get("LogicEventCustomStateAction.compare_option_not_equals"));
            // Preselects the stored operator; the handler writes back the same code and calls
            // updateLink.
            owner.compareCombo.setValue(owner.compareLabel());

            container1.getChildren().add(owner.compareCombo);
            row.getChildren().add(container1);

            StackPane container0 = new StackPane();
            container0.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "-fx-pref-height: " + 36 + "px;"
                    + "-fx-background-radius: " + 0 + " " + 10 + " " + 0 + " " + 0 + ";"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-text-fill: #ffffff;");

            owner.valueField = new TextField();
            owner.valueField.setStyle("-fx-background-color: " + secondaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 10 + " " + 10 + " " + 10 + ";"
                    + "-fx-border-width"
                    + ": " + 0 + "px;"
                    + "-fx-text-fill: #ffffff;"
                    + "-fx-font-size: 13px;");

            // Attached before setText so the saved value passes through valueListener into state.
            owner.valueField.textProperty().addListener(owner.valueListener);
            owner.valueField.setText(owner.state);
            Platform.runLater(() -> {
                WindowUtil.refresh(owner.valueField);
            });

            container0.getChildren().add(owner.valueField);
            row.getChildren().add(container0);


            // Five segments, each given the caller's vertical margins.
            HBox.setMargin(label, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(cont, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(container0, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(container3, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(container1, new Insets(marginTop, 0, marginBottom, 0));

            return row;
        } else if (this.stateId.equalsIgnoreCase(Channels.NEGATABLE_COMPACT.id)) {
            int rightSeparator = 0;
            LogicEventStateAwareness owner = this;

            String primaryHex = ColorUtil.toHex(ColorPalette.getPrimary(0));
            String secondaryHex = ColorUtil.toHex(ColorPalette.getSecondary(0));

            HBox row = new HBox(rightSeparator);


            Label label = new Label(stateLabel());
            label.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 0 + " " + 0 + " " + 0 + ";"
                    + " -fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 0 + " " + 0 + " " + 0 + ";"
                    + "-fx-text-fill: #ffffff;");

            row.getChildren().add(label);
            StackPane cont = new StackPane();
            cont.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "\t-fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-background-radius: " + 0 + " " + 0 + " " + 0 + " " + 0 + ";"
                    + "-fx-text-fill: #ffffff;");
            owner.notCombo = new ComboBox<>();
            owner.notCombo.setStyle("-fx-background-color: " + secondaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 10 + " " + 10 + " " + 10 + ";"
                    + "-fx-border-width"
                    + ": " + 0 + "px;"
                    + "-fx-text-fill: #ffffff;"
                    + "-fx-font-size: 13px;");

            // Secondary background for the is/is-not entries, reset on empty cells.
            Callback<ListView<String>, ListCell<String>> factory = new Callback<>() {
                @Override
                public ListCell<String> call(ListView<String> param) {
                    return new ListCell<String>() {

                        private final String color = secondaryHex;

                        @Override
                        protected void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty || item == null) {
                                setText(null);
                                setStyle(null);
                                return;
                            }

                            setText(item);
                            setStyle("-fx-background-color: " + color + ";");

                        }
                    };
                }
            };
            owner.notCombo.setCellFactory(factory);

            owner.notCombo.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // "is not" ignoring case sets negated, and any other label clears it.
                    boolean natt = owner.notCombo.getValue().equalsIgnoreCase("is not");
                    owner.setNegated(natt);
                }
            });

            // Fires the handler above with a label derived from negated, so the flag keeps its
            // value.
            if (owner.negated) {
                owner.notCombo.setValue("is not");
            } else {
                owner.notCombo.setValue("is");
            }
            // Clearing first leaves exactly the two choices.
            owner.notCombo.getItems().clear();
            owner.notCombo.getItems().add("is");
            owner.notCombo.getItems().add("is not");
            cont.getChildren().add(owner.notCombo);
            row.getChildren().add(cont);
            StackPane container1 = new StackPane();
            container1.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "\t-fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-background-radius: " + 0 + " " + 10 + " " + 0 + " " + 0 + ";"
                    + "-fx-text-fill: #ffffff;");
            owner.targetCombo = new ComboBox<>();
            owner.targetCombo.setStyle("-fx-background-color: " + secondaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 10 + " " + 10 + " " + 10 + ";"
                    + "-fx-border-width"
                    + ": " + 0 + "px;"
                    + "-fx-text-fill: #ffffff;"
                    + "-fx-font-size: 13px;");

            // Same cell styling for the value list.
            Callback<ListView<String>, ListCell<String>> factory1 = new Callback<>() {
                @Override
                public ListCell<String> call(ListView<String> param) {
                    return new ListCell<String>() {

                        private final String color = secondaryHex;

                        @Override
                        protected void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty || item == null) {
                                setText(null);
                                setStyle(null);
                                return;
                            }

                            setText(item);
                            setStyle("-fx-background-color: " + color + ";");

                        }
                    };
                }
            };
            owner.targetCombo.setCellFactory(factory1);

            owner.targetCombo.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Writes the chosen value into state for the exact-match comparison.
                    owner.setState(owner.targetCombo.getValue());
                }
            });
            // Preselects the stored value before the list is filled.
            owner.targetCombo.setValue(owner.state);
            // Adds the compact id's value list to the empty combo.
            fillTargetItems();


            container1.getChildren().add(owner.targetCombo);
            row.getChildren().add(container1);


            HBox.setMargin(label, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(container1, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(cont, new Insets(marginTop, 0, marginBottom, 0));
            return row;
        } else if (this.stateId.contains(Channels.OBS_SOURCE_VISIBILITY.id)) {
            int rightSeparator = 0;
            LogicEventStateAwareness owner = this;

            String primaryHex = ColorUtil.toHex(ColorPalette.getPrimary(0));
            String secondaryHex = ColorUtil.toHex(ColorPalette.getSecondary(0));

            HBox row = new HBox(rightSeparator);


            Label label = new Label(Messages.get("ObsSourceVisibilityAction.prefix"));
            label.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 0 + " " + 0 + " " + 0 + ";"
                    + " -fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-text-fill: #ffffff;");

            row.getChildren().add(label);
            // Takes the text after the prefix length as the scene item id. With the prefix
            // followed by "42", sname is "42".
            String sname = owner.stateId.substring(Channels.OBS_SOURCE_VISIBILITY.id.length());
            // The name comes from SceneManager; when the item is not found, the raw id is shown
            // instead.
            SceneItem sItem = SceneManager.getInstance().findSceneItemById(sname);
            String sourceName = sname;
            if (sItem != null) {
                sourceName = sItem.getName();
            }
            Label label1 = new Label(sourceName);
            label1.setStyle("-fx-background-color: " + secondaryHex + ";"
                    + "-fx-background-radius: " + 0 + " " + 0 + " " + 0 + " " + 0 + ";"
                    + " -fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-text-fill: #ffffff;");

            row.getChildren().add(label1);
            Label label2 = new Label(Messages.get("ObsSourceVisibilityAction.source_postfix"));
            label2.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "-fx-background-radius: " + 0 + " " + 0 + " " + 0 + " " + 0 + ";"
                    + " -fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-text-fill: #ffffff;");

            row.getChildren().add(label2);
            // Shows the stored value. "0 10 0 0" rounds the top-right corner to close the bar.
            Label label3 = new Label(owner.state);
            label3.setStyle("-fx-background-color: " + secondaryHex + ";"
                    + "-fx-background-radius: " + 0 + " " + 10 + " " + 0 + " " + 0 + ";"
                    + " -fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-text-fill: #ffffff;");

            row.getChildren().add(label3);


            HBox.setMargin(label, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(label1, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(label2, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(label3, new Insets(marginTop, 0, marginBottom, 0));

            return row;
        } else {
            int rightSeparator = 0;
            LogicEventStateAwareness owner = this;

            String primaryHex = ColorUtil.toHex(ColorPalette.getPrimary(0));
            String secondaryHex = ColorUtil.toHex(ColorPalette.getSecondary(0));

            HBox row = new HBox(rightSeparator);


            Label label = new Label(stateLabel());
            label.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 0 + " " + 0 + " " + 0 + ";"
                    + " -fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 0 + " " + 0 + " " + 20 + ";"
                    + "-fx-text-fill: #ffffff;");

            row.getChildren().add(label);
            StackPane cont = new StackPane();
            cont.setStyle("-fx-background-color: " + primaryHex + ";"
                    + "\t-fx-pref-height: " + 36 + "px;"
                    + "-fx-padding: " + 0 + " " + 10 + " " + 0 + " " + 10 + ";"
                    + "-fx-background-radius: " + 0 + " " + 10 + " " + 0 + " " + 0 + ";"
                    + "-fx-text-fill: #ffffff;");
            owner.targetCombo = new ComboBox<>();
            owner.targetCombo.setStyle("-fx-background-color: " + secondaryHex + ";"
                    + "-fx-background-radius: " + 10 + " " + 10 + " " + 10 + " " + 10 + ";"
                    + "-fx-border-width"
                    + ": " + 0 + "px;"
                    + "-fx-text-fill: #ffffff;"
                    + "-fx-font-size: 13px;");

            // Same cell styling for the fallback value list.
            Callback<ListView<String>, ListCell<String>> factory1 = new Callback<>() {
                @Override
                public ListCell<String> call(ListView<String> param) {
                    return new ListCell<String>() {

                        private final String color = secondaryHex;

                        @Override
                        protected void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty || item == null) {
                                setText(null);
                                setStyle(null);
                                return;
                            }

                            setText(item);
                            setStyle("-fx-background-color: " + color + ";");

                        }
                    };
                }
            };
            owner.targetCombo.setCellFactory(factory1);

            owner.targetCombo.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // The choice becomes state for the exact-match comparison.
                    owner.setState(owner.targetCombo.getValue());
                }
            });
            // Preselects the stored value; a ComboBox accepts it even when no items are listed.
            owner.targetCombo.setValue(owner.state);
            // Fills the list only when stateId is one of the five fixed ids.
            fillTargetItems();


            cont.getChildren().add(owner.targetCombo);
            row.getChildren().add(cont);


            // Two segments, each with the caller's vertical margins.
            HBox.setMargin(label, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(cont, new Insets(marginTop, 0, marginBottom, 0));
            return row;
        }


    }

    /** Translates a compare dropdown label to its compare option. */
    protected static int compareOptionOf(String label) {
        if (label.equalsIgnoreCase(Messages.get("LogicEventCustomStateAction.compare_option_not_equals"))) {
            return 1;
        } else if (label.equalsIgnoreCase(Messages.get("LogicEventCustomStateAction.compare_option_lower"))) {
            return 3;
        } else if (label.equalsIgnoreCase(Messages.get("LogicEventCustomStateAction.compare_option_higher"))) {
            return 2;
        } else if (label.equalsIgnoreCase(Messages.get("Compare.contains"))) {
            return 4;
        } else if (label.equalsIgnoreCase(Messages.get("Compare.does_not_contain"))) {
            return 5;
        } else if (label.equalsIgnoreCase(Messages.get("Compare.begins_with"))) {
            return 6;
        } else if (label.equalsIgnoreCase(Messages.get("Compare.ends_with"))) {
            return 7;
        } else if (label.equalsIgnoreCase(Messages.get("Compare.matches_regex"))) {
            return 8;
        }
        return 0;
    }

    /** Display label for the current {@link #compareOption}. */
    private String compareLabel() {
        switch (compareOption) {
            case 1:
                return Messages.get("LogicEventCustomStateAction.compare_option_not_equals");
            case 2:
                return Messages.get("LogicEventCustomStateAction.compare_option_higher");
            case 3:
                return Messages.get("LogicEventCustomStateAction.compare_option_lower");
            case 4:
                return Messages.get("Compare.contains");
            case 5:
                return Messages.get("Compare.does_not_contain");
            case 6:
                return Messages.get("Compare.begins_with");
            case 7:
                return Messages.get("Compare.ends_with");
            case 8:
                return Messages.get("Compare.matches_regex");
            default:
                return Messages.get("LogicEventCustomStateAction.compare_option_equals");
        }
    }

    /** Row label for the built-in states that have a fixed value list. */
    private String stateLabel() {
        if (this.stateId.equalsIgnoreCase(Channels.LISTED_PRIMARY.id)) {
            return "When " + Channels.LISTED_PRIMARY.label + " becomes";
        } else if (this.stateId.equalsIgnoreCase(Channels.NEGATABLE_PRIMARY.id)) {
            return "When " + Channels.NEGATABLE_PRIMARY.label + " becomes";
        } else if (this.stateId.equalsIgnoreCase(Channels.NEGATABLE_SECONDARY.id)) {
            return "When " + Channels.NEGATABLE_SECONDARY.label + " becomes";
        } else if (this.stateId.equalsIgnoreCase(Channels.NEGATABLE_COMPACT.id)) {
            return "When " + Channels.NEGATABLE_COMPACT.label + " becomes";
        } else if (this.stateId.equalsIgnoreCase(Channels.LISTED_SECONDARY.id)) {
            return "When " + Channels.LISTED_SECONDARY.label + " becomes";
        }
        return "";
    }

    /** Fills the value dropdown with the bound built-in state's values. */
    private void fillTargetItems() {
        if (this.stateId.equalsIgnoreCase(Channels.LISTED_PRIMARY.id)) {
            targetCombo.getItems().addAll(Channels.LISTED_PRIMARY.items);
        } else if (this.stateId.equalsIgnoreCase(Channels.NEGATABLE_PRIMARY.id)) {
            targetCombo.getItems().addAll(Channels.NEGATABLE_PRIMARY.items);
        } else if (this.stateId.equalsIgnoreCase(Channels.NEGATABLE_SECONDARY.id)) {
            targetCombo.getItems().addAll(Channels.NEGATABLE_SECONDARY.items);
        } else if (this.stateId.equalsIgnoreCase(Channels.NEGATABLE_COMPACT.id)) {
            targetCombo.getItems().addAll(Channels.NEGATABLE_COMPACT.items);
        } else if (this.stateId.equalsIgnoreCase(Channels.LISTED_SECONDARY.id)) {
            targetCombo.getItems().addAll(Channels.LISTED_SECONDARY.items);
        }
    }

    /** Marks this event as bound to a custom state. */
    public final void markCustomState() {
        this.customState = true;
    }

    /** Marks this event as bound to a plugin-owned state. */
    public final void markPluginState() {
        this.pluginState = true;
    }

    /** Reloads the audio sources for the selected source type. */
    final void refreshCandidates() {
        candidates.clear();
        if (sourceTypeCombo != null && sourceTypeCombo.getValue() != null
                && sourceTypeCombo.getValue().equalsIgnoreCase(Messages.get("WindowsAudio.source_type_input"))) {
            candidates.addAll(WindowsAudioController.getInstance().getInputSources());
        } else {
            candidates.addAll(WindowsAudioController.getInstance().getOutputSources());
        }
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Runs after the current FX work, so targetCombo has been created by the time this
                // rebuilds the name list from candidates.
                targetCombo.getItems().clear();
                for (AudioSource source : candidates) {
                    targetCombo.getItems().add(source.getName());
                }
            }
        });
    }

    /** Maps the source type label to its state id prefix. */
    static String audioSourcePrefix(String uiSourceType) {
        if (uiSourceType.equalsIgnoreCase(Messages.get("WindowsAudio.source_type_input"))) {
            return "(Windows Audio Source IN) - ";
        }
        return "(Windows Audio Source OUT) - ";
    }

    @Override
    public final void dispose() {
        // Releases the audio source list from the last refresh.
        this.candidates.clear();
        if (valueField != null) {
            // The listener is removed before the field reference is dropped, so the old field can
            // no longer write into state.
            valueField.textProperty().removeListener(valueListener);
        }
        valueField = null;
        if (targetCombo != null) {
            // Clears the listed values before the reference is released.
            targetCombo.getItems().clear();
            targetCombo = null;
        }
        // The remaining controls are only dereferenced; their handlers stay attached to the
        // controls themselves.
        compareCombo = null;
        notCombo = null;
        sourceTypeCombo = null;
        // Empties the container, if one is set, before releasing it.
        if (container4 != null) {
            container4.getChildren().clear();
            container4 = null;
        }
    }
}
