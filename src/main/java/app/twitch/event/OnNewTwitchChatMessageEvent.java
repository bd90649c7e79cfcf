/*
 * Decides whether an incoming Twitch chat message should fire this event, and edits and saves the
 * settings for that decision. `calculate` first tests the message text against `chatText` using
 * the comparison chosen by `compareType`. It then checks the sender's badges against the `allow*`
 * flags and returns 1 on a match or 2 otherwise. `buildPane` builds checkboxes, a combo box and a
 * text field that write straight into those same fields. `toJsonObject` and `fromJson` carry the
 * fields under short keys, so the saved and restored state is the same state the UI edits.
 */
package app.twitch.event;

import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.WindowUtil;
import app.events2.ColorUtil;
import app.events2.Notification;
import app.frames.Messages;
import app.twitch.ChatMessage;
import app.plugins.twitch.model.ChatMessageEvent;

import java.awt.Color;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

public class OnNewTwitchChatMessageEvent extends BaseAction {

    /**
     * Filled once by the static block below with the codes 0, 1 and 3; the set is shared by every
     * instance.
     */
    public final static HashSet<Integer> IS_ALLOWED_IN;

    static {
        IS_ALLOWED_IN = new HashSet<>();
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(3);
    }

    private final static String containsLabel = Messages.getString("OnNewTwitchChatMessageEvent.compare_contains");
    private final static String startsWithLabel = Messages.getString("OnNewTwitchChatMessageEvent.compare_starts_with");
    private final static String endsWithLabel = Messages.getString("OnNewTwitchChatMessageEvent.compare_ends_with");
    private final static String equalsLabel = Messages.getString("OnNewTwitchChatMessageEvent.compare_equals");
    private final static String doesNotContainLabel = Messages.getString("Compare.does_not_contain");
    private final static String isNotEqualLabel = Messages.getString("Compare.is_not_equal");

    /**
     * Comparison code: 1 contains, 2 starts with, 3 ends with, 4 equals, 5 does not contain, 6 is
     * not equal; `calculate`, `compareLabel` and `parseCompareType` must all agree on this
     * numbering.
     */
    private int compareType = 1;
    /**
     * Text the chat message is compared with; while it is empty, "contains" (1) matches every
     * message and "does not contain" (5) matches none.
     */
    private String chatText = "";
    private TextField chatTextField;

    /**
     * Recreated on each `buildPane` call, so it always refers to the most recently built pane.
     */
    ComboBox<String> compareComboBox;

    /**
     * Defaults to true, so a new instance accepts a matching message from any sender whatever the
     * badge flags below say.
     */
    boolean allowAll = true;
    boolean allowMod = false;
    boolean allowSubscriber = false;
    boolean allowStaff = false;
    boolean allowAdmin = false;
    boolean allowTurbo = false;
    boolean allowBroadcaster = false;
    boolean allowVip = false;

    public OnNewTwitchChatMessageEvent() {
        putAttribute("link_ref", "twitch-event-new-chat-message");
    }

    @Override
    public final void execute(StringStore selectedVariables) {

    }

    @Override
    public final int calculate(Option event, ActionContext globalActionContext, int versionCode, int resolution, StringStore selectedVariables, DeviceConnection deviceConnection) {
        if (event instanceof ChatMessageEvent twitchComEvent) {
            String eventText = twitchComEvent.getChatMessage().getMessage();
            boolean matchedEvent = false;
            String testChatMessage = this.chatText;
            // Every comparison ignores case; only ends-with, equals and not-equal also trim, so a
            // leading space in `chatText` makes starts-with fail against an untrimmed message.
            if (compareType == 1) {
                matchedEvent = eventText.toLowerCase().contains(testChatMessage.toLowerCase());
            } else if (compareType == 5) {
                matchedEvent = !eventText.toLowerCase().contains(testChatMessage.toLowerCase());
            } else if (compareType == 2) {
                matchedEvent = eventText.toLowerCase().startsWith(testChatMessage.toLowerCase());
            } else if (compareType == 3) {
                // Example: message "Nice GG" and chatText "gg " give "nice gg" ending with "gg",
                // so the event matches.
                matchedEvent = eventText.toLowerCase().trim().endsWith(testChatMessage.toLowerCase().trim());
            } else if (compareType == 4) {
                // A lone "*" works as a wildcard for equals only; under the other codes it is
                // compared as a literal character.
                if (testChatMessage.equalsIgnoreCase("*")) {
                    matchedEvent = true;
                }
                if (eventText.trim().equalsIgnoreCase(testChatMessage.trim())) {
                    matchedEvent = true;
                }
            } else if (compareType == 6) {
                matchedEvent = !eventText.trim().equalsIgnoreCase(testChatMessage.trim());
            }
            if (matchedEvent) {
                ChatMessage chatMessage = twitchComEvent.getChatMessage();
                // Badge checks run only after the text matched; with `allowAll` off, the first
                // badge the sender has whose flag is also on returns 1, and a sender with no
                // enabled badge gets 2.
                if (allowAll) {
                    return 1;
                }
                if (chatMessage.isTurbo() && allowTurbo) {
                    return 1;
                }
                if (chatMessage.isAdmin() && allowAdmin) {
                    return 1;
                }
                if (chatMessage.isBroadcaster() && allowBroadcaster) {
                    return 1;
                }
                if (chatMessage.isMod() && allowMod) {
                    return 1;
                }
                if (chatMessage.isStaff() && allowStaff) {
                    return 1;
                }
                if (chatMessage.isSubscriber() && allowSubscriber) {
                    return 1;
                }
                if (chatMessage.isVip() && allowVip) {
                    return 1;
                }
            }
        }
        return 2;
    }

    @Override
    public final String getType() {
        return "ON_TWITCH_CHAT_MESSAGE_EVENT";
    }

    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        // Keys are short codes that `fromJson` reads back; renaming one breaks loading of settings
        // saved earlier.
        JSONObject iObject = new JSONObject();
        iObject.put("KEY_TYPE", getType());
        iObject.put("TwChat", this.chatText);
        iObject.put("TwComp", this.compareType);

        iObject.put("kiALL", allowAll);
        iObject.put("kiM", allowMod);
        iObject.put("kiSU", allowSubscriber);
        iObject.put("kiST", allowStaff);
        iObject.put("kiAD", allowAdmin);
        iObject.put("kiB", allowBroadcaster);
        iObject.put("kiT", allowTurbo);
        iObject.put("kiV", allowVip);

        return iObject;
    }

    @Override
    public final void fromJson(String json) {
        JSONObject iObject = new JSONObject(json);
        if (iObject.has("TwChat"))
            this.chatText = iObject.getString("TwChat");
        if (iObject.has("TwComp"))
            this.compareType = iObject.getInt("TwComp");

        if (iObject.has("kiALL")) allowAll = iObject.getBoolean("kiALL");
        if (iObject.has("kiM")) allowMod = iObject.getBoolean("kiM");
        if (iObject.has("kiSU")) allowSubscriber = iObject.getBoolean("kiSU");
        if (iObject.has("kiST")) allowStaff = iObject.getBoolean("kiST");
        if (iObject.has("kiAD")) allowAdmin = iObject.getBoolean("kiAD");
        if (iObject.has("kiB")) allowBroadcaster = iObject.getBoolean("kiB");
        if (iObject.has("kiT")) allowTurbo = iObject.getBoolean("kiT");
        if (iObject.has("kiV")) allowVip = iObject.getBoolean("kiV");
    }

    @Override
    public final String getLegacyName() {
        return getRawName();
    }

    @Override
    public final String getDisplayName() {
        return "On Twitch Chat Message event";
    }

    @Override
    public final String getRawName() {
        // Built from the localized prefix, the comparison label and the raw text, e.g. prefix + "
        // " + contains-label + " " + "hello".
        return Messages.getString("Twitch.when_twitch_message") + " " + compareLabel(this.compareType) + " " + this.chatText;
    }

    @Override
    public final Color getThemeColor() {
        return ColorPalette.themeColor(0);
    }

    @Override
    public final Color getAccentColor() {
        return ColorPalette.accentColor(0);
    }

    /**
     * No range check here; a code outside 1 to 6 matches nothing in `calculate` and shows as the
     * ends-with label.
     */
    public final void setCompareType(int compareType) {
        this.compareType = compareType;
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    @Override
    public final boolean isEventAction() {
        return true;
    }

    /**
     * Maps a code to its localized label; any unknown code falls back to the ends-with label.
     */
    private static String compareLabel(int compareType) {
        switch (compareType) {
            case 1:
                return containsLabel;
            case 2:
                return startsWithLabel;
            case 3:
                return endsWithLabel;
            case 4:
                return equalsLabel;
            case 5:
                return doesNotContainLabel;
            case 6:
                return isNotEqualLabel;
            default:
                return endsWithLabel;
        }
    }

    /**
     * Reverse of `compareLabel`, comparing case-insensitively against the localized labels; any
     * unrecognised text, ends-with included, yields 3.
     */
    private static int parseCompareType(String compareType) {
        if (compareType.equalsIgnoreCase(containsLabel)) {
            return 1;
        }
        if (compareType.equalsIgnoreCase(doesNotContainLabel)) {
            return 5;
        }
        if (compareType.equalsIgnoreCase(startsWithLabel)) {
            return 2;
        }
        if (compareType.equalsIgnoreCase(isNotEqualLabel)) {
            return 6;
        }
        if (compareType.equalsIgnoreCase(equalsLabel)) {
            return 4;
        }
        return 3;
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        // Captured so the anonymous handlers below can reach this instance's fields.
        final OnNewTwitchChatMessageEvent self = this;
        String themeColor = ColorUtil.toHex(ColorPalette.themeColor(0));
        String accentColor = ColorUtil.toHex(ColorPalette.accentColor(0));

        HBox hBox = new HBox(0);

        Label prefix = new Label(Messages.getString("OnNewTwitchChatMessageEvent.prefix"));
        prefix.setStyle("-fx-background-color: " + themeColor + ";-fx-background-radius: 10 0 0 0;-fx-padding: 11 0 0 20;" +
                "-fx-text-fill: #ffffff;");
        hBox.getChildren().add(prefix);

        HBox twitchBox = new HBox();
        twitchBox.setStyle("-fx-background-color: " + themeColor + ";-fx-padding: 7 5 4 20;-fx-text-fill: #ffffff;");





        // left side badges
        VBox leftBadges = new VBox();
        leftBadges.setPadding(new Insets(6, 0, 5, 0));

        CheckBox checkAll = BaseAction.createCheckBox(Messages.getString("Twitch.chat_message_badge_all"), themeColor, accentColor);
        // Each checkbox is set from its flag first, and its mouse-click handler copies the new
        // selection back into that flag.
        checkAll.setSelected(self.allowAll);
        checkAll.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public final void handle(Event event) {
                self.allowAll = checkAll.isSelected();
            }
        });

        CheckBox checkSubscriber = BaseAction.createCheckBox(Messages.getString("Twitch.chat_message_badge_sub"), themeColor, accentColor);
        checkSubscriber.setSelected(self.allowSubscriber);
        checkSubscriber.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public final void handle(Event event) {
                self.allowSubscriber = checkSubscriber.isSelected();
            }
        });

        CheckBox checkAdmin = BaseAction.createCheckBox(Messages.getString("Twitch.chat_message_badge_admin"), themeColor, accentColor);
        checkAdmin.setSelected(self.allowAdmin);
        checkAdmin.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public final void handle(Event event) {
                self.allowAdmin = checkAdmin.isSelected();
            }
        });

        CheckBox checkTurbo = BaseAction.createCheckBox(Messages.getString("Twitch.chat_message_badge_turbo"), themeColor, accentColor);
        checkTurbo.setSelected(self.allowTurbo);
        checkTurbo.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public final void handle(Event event) {
                self.allowTurbo = checkTurbo.isSelected();
            }
        });

        leftBadges.getChildren().addAll(checkAll, checkSubscriber, checkAdmin, checkTurbo);
        VBox.setMargin(checkAll, new Insets(2, 2, 2, 2));
        VBox.setMargin(checkSubscriber, new Insets(2, 2, 2, 2));
        VBox.setMargin(checkAdmin, new Insets(2, 2, 2, 2));
        VBox.setMargin(checkTurbo, new Insets(2, 2, 2, 2));





        // right side badges
        VBox rightBadges = new VBox();
        rightBadges.setPadding(new Insets(6, 0, 5, 0));

        CheckBox checkMod = BaseAction.createCheckBox(Messages.getString("Twitch.chat_message_badge_mod"), themeColor, accentColor);
        checkMod.setSelected(self.allowMod);
        checkMod.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public final void handle(Event event) {
                self.allowMod = checkMod.isSelected();
            }
        });

        CheckBox checkStaff = BaseAction.createCheckBox(Messages.getString("Twitch.chat_message_badge_staff"), themeColor, accentColor);
        checkStaff.setSelected(self.allowStaff);
        checkStaff.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public final void handle(Event event) {
                self.allowStaff = checkStaff.isSelected();
            }
        });

        CheckBox checkBroadcaster = BaseAction.createCheckBox(Messages.getString("Twitch.chat_message_badge_broadcaster"), themeColor, accentColor);
        checkBroadcaster.setSelected(self.allowBroadcaster);
        checkBroadcaster.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public final void handle(Event event) {
                self.allowBroadcaster = checkBroadcaster.isSelected();
            }
        });

        CheckBox checkVip = BaseAction.createCheckBox(Messages.getString("Twitch.chat_message_badge_vip"), themeColor, accentColor);
        checkVip.setSelected(self.allowVip);
        checkVip.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public final void handle(Event event) {
                self.allowVip = checkVip.isSelected();
            }
        });

        rightBadges.getChildren().addAll(checkMod, checkStaff, checkBroadcaster, checkVip);
        VBox.setMargin(checkMod, new Insets(2, 2, 2, 2));
        VBox.setMargin(checkStaff, new Insets(2, 2, 2, 2));
        VBox.setMargin(checkBroadcaster, new Insets(2, 2, 2, 2));
        VBox.setMargin(checkVip, new Insets(2, 2, 2, 2));

        twitchBox.getChildren().addAll(leftBadges, rightBadges);



        hBox.getChildren().add(twitchBox);


        Label suffix = new Label(Messages.getString("OnNewTwitchChatMessageEvent.event_text"));
        suffix.setStyle("-fx-background-color: " + themeColor + ";" +
                "-fx-padding: 11 0 0 0;" +
                "-fx-text-fill: #ffffff;");
        hBox.getChildren().add(suffix);


        StackPane comboPane = new StackPane();
        comboPane.setStyle("-fx-background-color: red;-fx-max-height: 36px;-fx-padding: 7 10 0 10;-fx-text-fill: #ffffff;");
        Notification.setPaneHeight(comboPane, 36);

        this.compareComboBox = new ComboBox();
        // The handler converts the shown label back to a code through `parseCompareType`, so the
        // combo box holds only labels and never numbers.
        this.compareComboBox.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public final void handle(ActionEvent event) {
                self.setCompareType(parseCompareType(self.compareComboBox.getValue()));
            }
        });
        // The display order differs from the numeric codes; the mapping goes through label text,
        // not item index.
        this.compareComboBox.getItems().add(containsLabel);
        this.compareComboBox.getItems().add(doesNotContainLabel);
        this.compareComboBox.getItems().add(startsWithLabel);
        this.compareComboBox.getItems().add(endsWithLabel);
        this.compareComboBox.getItems().add(equalsLabel);
        this.compareComboBox.getItems().add(isNotEqualLabel);
        this.compareComboBox.setStyle("-fx-background-color: " + accentColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;-fx-font-size: 13px;");
        this.compareComboBox.setCellFactory(view -> new ColorCell(accentColor));
        // Set after the handler is installed, so the initial value fires it once; for an unknown
        // stored code the ends-with label is shown and `compareType` is rewritten to 3.
        this.compareComboBox.setValue(compareLabel(this.compareType));

        comboPane.getChildren().add(compareComboBox);

        hBox.getChildren().add(comboPane);


        StackPane textPane = new StackPane();
        textPane.setStyle("-fx-background-color: blue;\t" +
                "-fx-max-height: 36px;" +
                "-fx-background-radius: 0 10 0 0;-fx-padding: 7 20 0 20;-fx-text-fill: #ffffff;");
        Notification.setPaneHeight(textPane, 36);

        this.chatTextField = new TextField();
        // Consuming the request stops the text field's default context menu from opening.
        this.chatTextField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> event.consume());
        this.chatTextField.setStyle("-fx-background-color: " + accentColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;-fx-font-size: 13px;");
        // Stores the typed text into `chatText`, refreshes the field and calls `updateLink` with
        // `this.link`; the case-insensitive check skips the update when old and new text differ
        // only in case.
        this.chatTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!oldValue.equalsIgnoreCase(newValue)) {
                chatText = newValue;
                WindowUtil.refreshField(chatTextField);
                updateLink(this.link);
            }
        });
        // Runs after the listener is attached, so a non-empty saved text passes through the
        // listener once when the pane is built.
        this.chatTextField.setText(this.chatText);
        // Deferred to a later pulse of the JavaFX application thread, after the field has been
        // added to the scene.
        Platform.runLater(() -> WindowUtil.refreshField(self.chatTextField));
        textPane.getChildren().add(this.chatTextField);
        hBox.getChildren().add(textPane);

        HBox.setMargin(textPane, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(comboPane, new Insets(marginTop, 0, marginBottom, 0));

        return hBox;
    }

    /**
     * List cell for the combo box drop-down that paints each item with the given background
     * colour.
     */
    private static final class ColorCell extends ListCell<String> {
        private final String color;

        ColorCell(String color) {
            super();
            this.color = color;
        }

        @Override
        protected final void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            // Cells are reused, so an empty cell must clear both text and style or it would keep a
            // previous item's look.
            if (empty || item == null) {
                setText(null);
                setStyle(null);
            } else {
                setText(item);
                setStyle("-fx-background-color: " + this.color + ";");
            }
        }
    }
}
