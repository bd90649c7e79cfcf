/*
 * Defines an action that starts or stops a stream to a named destination by posting a
 * StreamingEvent, carrying an action code and a destination string, to EventBus2.
 * streamActionLabel maps the code (1 start, 2 stop, 3 toggle) to a localized label, and
 * parseStreamAction maps it back. The stream-type combo box in buildPane depends on both, because
 * it holds labels rather than codes. The destination box holds fixed service names and stores the
 * picked name through DestinationHandler. Both fields round-trip through toJsonObject and
 * fromJson.
 */
package app.actions.xsplit;

import app.actions.xsplit.events.StreamingEvent;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.events2.ColorUtil;
import app.events2.EventBus2;
import app.core.theme.ColorScheme.ColorPalette;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

import javafx.application.Platform;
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

public class XSplitStreamingAction extends BaseAction {
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Defaults to code 1 (start) and Twitch, which buildPane preselects.
     */
    private int streamAction = 1;
    private String destination = "Twitch";

    @Override
    public final void execute(StringStore scope) {
        // The post is queued to the JavaFX application thread, so listeners run there and execute
        // returns before they do.
        Platform.runLater(() -> {
            EventBus2.getInstance().post(new StreamingEvent(streamAction, destination));
        });
    }

    public XSplitStreamingAction() {
        putAttribute("link_ref", "xsplit-set-streaming");
        putAttribute("kCI", Integer.valueOf(8)); // the XSplit palette category
    }

    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        JSONObject jo = new JSONObject();
        jo.put("KEY_TYPE", "XSPLIT_STREAMING_ACTION");

        jo.put("kIEn", isEnabled());
        // Stored under kV and kB, the same keys fromJson reads.
        jo.put("kV", streamAction);
        jo.put("kB", destination);
        return jo;
    }

    @Override
    public final void fromJson(String json) {
        JSONObject jo = new JSONObject(json);

        // Both keys are optional, and a missing one keeps the current value. getInt and getString
        // throw if the stored value cannot be read as that type.
        if (jo.has("kV"))
            streamAction = jo.getInt("kV");

        if (jo.has("kB"))
            destination = jo.getString("kB");

        if (jo.has("kIEn")) {
            boolean isEnabled = jo.optBoolean("kIEn", true);
            setEnabled(isEnabled);
        }
    }

    @Override
    public final String getLegacyName() {
        return "[" + getDisplayName() + "] " + getRawName();
    }

    public final String getDisplayName() {
        return "XSplit Streaming";
    }

    public final String getRawName() {
        // For code 2 and Twitch this is the General_stop message followed by " stream with
        // Twitch".
        return streamActionLabel(streamAction) + " stream with " + destination;
    }

    public final Color getThemeColor() {
        return ColorPalette.themeColor(18);
    }

    public final Color getAccentColor() {
        return ColorPalette.accentColor(18);
    }

    public final boolean isEdit() {
        return false;
    }

    public final void setStreamAction(int newVal) {
        streamAction = newVal;
    }

    public final void setDestination(String newVal) {
        destination = newVal;
    }

    // 1 = start, 2 = stop, 3 = toggle
    private static String streamActionLabel(int action) {
        switch (action) {
            case 1:
                return Messages.get("General_start");
            case 2:
                return Messages.get("General_stop");
            case 3:
                return Messages.get("General_toggle");
        }

        // Any code outside 1 to 3 gives null.
        return null;
    }

    /**
     * Matches the text against the current localized labels, ignoring case. Text that matches
     * none, including null, yields 2 (stop); the General_toggle label yields 3.
     */
    public static int parseStreamAction(String streamAction) {
        if (Messages.get("General_start").equalsIgnoreCase(streamAction))
            return 1;
        if (Messages.get("General_stop").equalsIgnoreCase(streamAction))
            return 2;
        if (Messages.get("General_toggle").equalsIgnoreCase(streamAction))
            return 3;
        return 2;
    }

    ComboBox<String> streamTypeBox;
    ComboBox<String> destinationBox;

    @SuppressWarnings("unchecked")
    public final Pane buildPane(final int width, final int marginTop, final int marginBottom,
                               final int radiusTopLeft, final int radiusBottomLeft) {

        final XSplitStreamingAction self = this;

        final String colorHex = ColorUtil.toHex(self.getThemeColor());
        final String colorHex2 = ColorUtil.toHex(self.getAccentColor());

        HBox container = new HBox(0);

        {
            StackPane stackPane = new StackPane();
            stackPane.setStyle("-fx-background-color: " + colorHex + ";" +
                    "\t-fx-pref-height: 36px;" +
                    "-fx-padding: 0 10 0 10;" +
                    "-fx-background-radius: 10 0 0 10;" +
                    "-fx-text-fill: #ffffff;");

            streamTypeBox = new ComboBox<>();
            streamTypeBox.setStyle("-fx-background-color: " + colorHex2 + ";" +
                    "-fx-background-radius: 10 10 10 10;" +
                    "-fx-border-width: 0px;" +
                    "-fx-text-fill: #ffffff;" +
                    "-fx-font-size: 13px;");

            streamTypeBox.setCellFactory(x -> new ListCell<String>() {
                        private final String cellColor = colorHex2;

                        @Override
                        protected void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);

                            if (empty || item == null) {
                                setText(null);
                                setStyle(null);
                            } else {
                                setText(item);
                                setStyle("-fx-background-color: " + cellColor + ";");
                            }
                        }
                    }
            );

            streamTypeBox.setOnAction(new EventHandler() {
                @Override
                public void handle(Event t) {

                    // The box holds labels, so the selection is turned back into a code before it
                    // is stored.
                    setStreamAction(parseStreamAction(streamTypeBox.getValue()));
                }
            });

            // Only start and stop are offered as items; the setValue below still shows the label
            // for the saved code. The handler is already installed, so that setValue parses the
            // label back and stores the same code.
            streamTypeBox.getItems().add(Messages.get("General_start"));
            streamTypeBox.getItems().add(Messages.get("General_stop"));

            streamTypeBox.setValue(streamActionLabel(streamAction));

            stackPane.getChildren().add(streamTypeBox);
            container.getChildren().add(stackPane);
        }

        Label infoMid = new Label(Messages.get("XSplitStreamingAction.postfix"));
        infoMid.setStyle("-fx-background-color: " + colorHex + ";" +
                "-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;" +
                "-fx-padding: 0 0 0 0;" +
                "-fx-text-fill: #ffffff;");
        container.getChildren().add(infoMid);

        {
            StackPane stackPane = new StackPane();
            stackPane.setStyle("-fx-background-color: " + colorHex + ";" +
                    "\t-fx-pref-height: 36px;" +
                    "-fx-padding: 0 10 0 10;" +
                    "-fx-background-radius: 0 10 10 0;" +
                    "-fx-text-fill: #ffffff;");

            destinationBox = new ComboBox<>();
            destinationBox.setStyle("-fx-background-color: " + colorHex2 + ";" +
                    "-fx-background-radius: 10 10 10 10;" +
                    "-fx-border-width: 0px;" +
                    "-fx-text-fill: #ffffff;" +
                    "-fx-font-size: 13px;");

            destinationBox.setCellFactory(x -> new ListCell<String>() {
                        private final String cellColor = colorHex2;

                        @Override
                        protected void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);

                            if (empty || item == null) {
                                setText(null);
                                setStyle(null);
                            } else {
                                setText(item);
                                setStyle("-fx-background-color: " + cellColor + ";");
                            }
                        }
                    }
            );


            // The handler is set before the items and the initial setValue, so selecting the saved
            // destination runs it once and stores the same name.
            destinationBox.setOnAction(new DestinationHandler(self));
            destinationBox.getItems().add("Twitch");
            destinationBox.getItems().add("YouTube");
            destinationBox.getItems().add("Facebook");
            destinationBox.getItems().add("Restream");
            destinationBox.getItems().add("YouNow");
            destinationBox.getItems().add("Ustream");
            destinationBox.getItems().add("GoodGame");
            destinationBox.getItems().add("Periscope");
            destinationBox.getItems().add("Custom RTMP");

            // A destination read from JSON that is not in the list is still shown, since a
            // ComboBox value need not be one of its items.
            destinationBox.setValue(destination);
            stackPane.getChildren().add(destinationBox);
            container.getChildren().add(stackPane);
        }

        HBox.setMargin(infoMid, new Insets(marginTop, 0, marginBottom, 0));
        // The boxes sit inside StackPanes, so the margins go on their parents, which are the
        // HBox's direct children.
        HBox.setMargin(streamTypeBox.getParent(), new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(destinationBox.getParent(), new Insets(marginTop, 0, marginBottom, 0));

        return container;
    }

    /**
     * Reads destinationBox at the moment of the event, so it always takes the box from the latest
     * buildPane call.
     */
    private class DestinationHandler implements EventHandler {
        private final XSplitStreamingAction self;

        public DestinationHandler(XSplitStreamingAction self) {
            this.self = self;
        }

        @Override
        public void handle(Event t) {
            self.setDestination(self.destinationBox.getValue());
        }
    }
}
