/*
 * Defines an event action with no settings that matches any raid notification. calculate checks
 * only the event's type, and the JSON methods write and read nothing but the type key. buildPane
 * draws a single coloured caption label, so an instance carries nothing of its own beyond the
 * link_ref attribute set in the constructor.
 */
package app.twitch.event;

import app.plugins.twitch.chat.RaidNotification;
import app.core.model3.ActionContext;
import app.core.model.Option;
import app.core.action.BaseAction;
import app.core.connection.DeviceConnection;
import app.core.model3.StringStore;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

import app.core.theme.ColorScheme;
import app.events2.ColorUtil;

public class TwitchRaidEvent extends BaseAction {

    /**
     * Static set filled once by the static block with the ids 0, 1 and 3, and shared by every
     * instance.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(3);
    }
    
    public TwitchRaidEvent() {
        putAttribute("link_ref", "twitch-event-raid");
    }

    @Override
    public final void execute(StringStore stringStore) {
    }

    @Override
    public final int calculate(Option event, ActionContext ac, int row, int col, StringStore ss, DeviceConnection drs) {
        // Only the event's type is checked, so every RaidNotification yields 1 whatever it
        // carries, and anything else yields 2.
        if (event instanceof RaidNotification) {
            return 1;
        }
        return 2;
    }

    @Override
    public final String getType() {
        return "ON_TWITCH_NEW_RAID_EVENT";
    }

    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        // The type string is the only field written, because the action keeps no configurable
        // values.
        obj.put("KEY_TYPE", getType());
        return obj;
    }

    @Override
    public final void fromJson(String jsonString) {
        // Nothing is read back: the saved object holds only KEY_TYPE, which getType already
        // returns as a constant.
        return;
    }

    @Override
    public final String getLegacyName() {
        // Returns the same text as getRawName, so the legacy and raw names never differ.
        return getRawName();
    }

    @Override
    public final String getDisplayName() {
        return "On Twitch Raid event";
    }

    @Override
    public final String getRawName() {
        return "On Twitch Raid Event";
    }

    @Override
    public final Color getThemeColor() {
        // Palette index 0 serves both the theme and the accent colour, the same index buildPane
        // uses for the caption.
        return ColorScheme.ColorPalette.themeColor(0);
    }

    @Override
    public final Color getAccentColor() {
        return ColorScheme.ColorPalette.accentColor(0);
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    @Override
    public final boolean isEventAction() {
        return true;
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

        {
            String primary = ColorUtil.toCss(ColorScheme.ColorPalette.themeColor(0));
            ColorUtil.toCss(ColorScheme.ColorPalette.accentColor(0));

            // Zero spacing, since the box holds just the one label.
            HBox childrenContainer = new HBox(0.0);

            Label label = new Label(Messages.getString("OnTwitchRaidEvent.event_text"));
            // The label background is the palette's theme colour as CSS, with only the top two
            // corners rounded by 10 px and white text over it.
            label.setStyle("-fx-background-color: " + primary + ";"
                    + "-fx-background-radius: 10 10 0 0; -fx-pref-height: 36px;"
                    + "-fx-padding: 0 20 0 20;"
                    + "-fx-text-fill: #ffffff;");

            childrenContainer.getChildren().add(label);
            // Insets take top, right, bottom, left; for example marginTop 12 and marginBottom 4
            // give 12 px above the label and 4 px below it.
            HBox.setMargin(label, new Insets(marginTop, 0.0, marginBottom, 0.0));
            return childrenContainer;
        }
    }

}
