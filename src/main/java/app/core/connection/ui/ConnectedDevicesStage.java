package app.core.connection.ui;

import app.core.connection.ConnectionType;
import app.core.connection.DeviceConnection;
import app.core.connection.LicenseManager;
import app.events2.Notification;
import app.frames.Messages;
import app.upgrades.FeatureState;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Stage that shows the connected devices.
 */
public final class ConnectedDevicesStage extends Stage {

    /**
     * Current width of the content pane
     */
    private int contentWidth = 300;
    /**
     * Current height of the content pane
     */
    private int contentHeight = 300;
    /**
     * Main device list
     */
    private VBox deviceList = new VBox();
    /**
     * Vertical anchor position of the stage
     */
    private double anchorY = 0;

    /**
     * Constructor
     */
    public ConnectedDevicesStage(Point2D top) {

        // Store the anchor position for later
        anchorY = top.getY();

        // Use the undecorated type of the frame
        initStyle(StageStyle.UNDECORATED);

        // Create next container and add our custom content
        StackPane outsidePane = new StackPane();
        Notification.applyBaseStyles(outsidePane, this);
        BorderPane borderPane = new BorderPane();
        borderPane.setTop(buildContent());

        // Finish with the stack pane, next create our scene
        outsidePane.getChildren().add(borderPane);
        // The height of 10 is a placeholder; the height listener below sets the real height once
        // the list is laid out.
        Scene scene = new Scene(outsidePane, contentWidth, 10);
        // Dark background
        scene.setFill(Color.valueOf("#1e1e1e"));
        // The stage grows upward from the anchor: height = list height + 20, and Y = anchorY -
        // height. For example, an anchor of 800 with a list of 240 gives a height of 260 at Y =
        // 540, so the bottom edge stays at 800.
        setScene(scene);

        // Watch for changes of the box height. We need to reposition our anchor
        deviceList.heightProperty().addListener((observable, oldValue, newValue) -> {

            // Compute the new height, with offsets
            double newH = newValue.doubleValue() + 20;
            // Move the box up so it stays with the anchor position
            setY(anchorY - newH);
            // Change the height of stage
            setHeight(newH);
            // Apply to the control as well
            Notification.setPaneHeight(outsidePane, (int) newH);
            // Both panes get the same height as the stage, so the styled background covers the
            // whole window.
            Notification.setPaneHeight(borderPane, (int) newH);
        });

        // Every time focus is lost on the frame, close the frame.
        focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                // Losing focus only hides the stage; the owner may show it again.
                if (newValue == false) {
                    // We lost focus, close!
                    hide();
                }
            }
        });
    }

    /**
     * Hide the frame later
     */
    protected final void hideLater() {
        // Deferred so this can be called from any thread; hide() must run on the JavaFX
        // application thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    /**
     * Create the content of the pane
     */
    private VBox buildContent() {

        // Primary device
        addTitle(deviceList, Messages.getString("MultiConnection.label_primary_device"));

        DeviceConnection primaryDevice = LicenseManager.getInstance().getPrimaryDevice();
        if (primaryDevice == null) {
            addMessage(deviceList, Messages.getString("MultiConnection.primary_device_connected"));
        } else {
            addDeviceCard(deviceList, primaryDevice);
        }

        // Add secondary devices
        Label t = addTitle(deviceList, Messages.getString("MultiConnection.label_secondary_devices"));
        t.setPadding(new Insets(5, 0, 0, 0));

        if (LicenseManager.getInstance().getDevices().size() > 0) {
            for (DeviceConnection device : LicenseManager.getInstance().getDevices()) {
                // Devices with connection role 1 are left out, and so are devices not yet ready.
                if ((device.getConnectionRole() != 1) && (device.isReady())) {
                    addDeviceCard(deviceList, device);
                }
            }
        } else {
            addMessage(deviceList, Messages.getString("MultiConnection.no_secondary_devices_connected"));
        }

        return deviceList;
    }

    /**
     * Add a grey message line
     */
    private static void addMessage(VBox panel, String message) {
        Label t = new Label(message);
        t.setStyle("-fx-text-fill: grey;");
        VBox.setMargin(t, new Insets(4, 0, 0, 15));
        panel.getChildren().add(t);
    }

    /**
     * Add a single box with this one connected device
     */
    private void addDeviceCard(VBox panel, DeviceConnection device) {
        VBox devicePanel = new VBox();
        devicePanel.setStyle("-fx-background-radius: 10px;" + "-fx-background-color: #2f2f2f;");
        devicePanel.setPadding(new Insets(4, 4, 4, 4));
        VBox.setMargin(devicePanel, new Insets(8, 15, 0, 15));

        // First Row: Device Name of the connected user device
        HBox row = new HBox();
        devicePanel.getChildren().add(row);
        Label t;
        // A null, blank or "??" id falls back to showing the device name.
        if ((device.getDeviceId() == null) || (device.getDeviceId().isBlank()) || (device.getDeviceId().equalsIgnoreCase("??"))) {
            // No valid name to set use the device name again
            t = new Label(device.getDeviceName());
            t.setStyle("-fx-text-fill: white;" + "-fx-font-size:14px;");
            row.getChildren().add(t);
            HBox.setMargin(t, new Insets(5, 0, 0, 10));
        } else {
            // Set the device ID given to us by the user, assuming is' not blank of course...
            t = new Label(device.getDeviceId());
            t.setStyle("-fx-text-fill: white;" + "-fx-font-size:14px;");
            row.getChildren().add(t);
            t.setMaxWidth(Integer.MAX_VALUE);
            HBox.setMargin(t, new Insets(5, 0, 0, 10));

            // Show the device name as well, except for iPhones and iPads
            if ((!device.getDeviceName().toLowerCase().contains("ipad")) && (!device.getDeviceName().toLowerCase().contains("iphone"))) {
                // Second Row: Device name as happened for the device connecting to us
                HBox row2 = new HBox();
                devicePanel.getChildren().add(row2);
                t = new Label(Messages.getString("MultiConnection.label_device_name"));
                t.setStyle("-fx-text-fill: #777777;" + "-fx-font-size: 10px;");
                // The label column is 30% of the content width: 300 * 0.3 = 90 px.
                Notification.setControlWidth(t, (int) (contentWidth * 0.3));
                HBox.setMargin(t, new Insets(0, 0, 0, 10));
                row2.getChildren().add(t);
                t = new Label(device.getDeviceName());
                t.setStyle("-fx-text-fill: #aaaaaa;" + "-fx-font-size: 10px;");
                row2.getChildren().add(t);
            }
        }

        // Next Row: Connection Type
        HBox row4 = new HBox();
        devicePanel.getChildren().add(row4);
        t = new Label("Type");
        t.setStyle("-fx-text-fill: #777777;" + "-fx-font-size: 10px;");
        Notification.setControlWidth(t, (int) (contentWidth * 0.3));
        HBox.setMargin(t, new Insets(0, 0, 0, 10));
        row4.getChildren().add(t);
        t = new Label(device.getConnectionType().toString());
        t.setStyle("-fx-text-fill: #aaaaaa;" + "-fx-font-size: 10px;");
        row4.getChildren().add(t);

        // Networking
        HBox row5 = new HBox();
        devicePanel.getChildren().add(row5);
        t = new Label(Messages.getString("MultiConnection.label_network_ip"));
        t.setStyle("-fx-text-fill: #777777;" + "-fx-font-size: 10px;");
        Notification.setControlWidth(t, (int) (contentWidth * 0.3));
        HBox.setMargin(t, new Insets(0, 0, 0, 10));
        row5.getChildren().add(t);

        // See if we have a local connection to display correctly
        String ip = device.getActualIp();
        if ((device.getConnectionType() == ConnectionType.USB) && (ip.equalsIgnoreCase("127.0.0.1"))) {
            // It's a local connection. Show the text to easily distinguish this.
            ip = "Local using ADB";
        }
        t = new Label(ip);
        t.setStyle("-fx-text-fill: #aaaaaa;" + "-fx-font-size: 10px;");
        row5.getChildren().add(t);

        // Platform
        HBox row7 = new HBox();
        devicePanel.getChildren().add(row7);
        t = new Label(Messages.getString("General.platform"));
        t.setStyle("-fx-text-fill: #777777;" + "-fx-font-size: 10px;");
        Notification.setControlWidth(t, (int) (contentWidth * 0.3));
        HBox.setMargin(t, new Insets(0, 0, 0, 10));
        row7.getChildren().add(t);
        t = new Label("" + device.getProtocol().toString());
        t.setStyle("-fx-text-fill: #aaaaaa;" + "-fx-font-size: 10px;");
        row7.getChildren().add(t);

        // Screen size
        HBox row9 = new HBox();
        devicePanel.getChildren().add(row9);
        t = new Label(Messages.getString("General.button_field_size"));
        t.setStyle("-fx-text-fill: #777777;" + "-fx-font-size: 10px;");
        Notification.setControlWidth(t, (int) (contentWidth * 0.3));
        HBox.setMargin(t, new Insets(0, 0, 0, 10));
        row9.getChildren().add(t);
        t = new Label(device.getDeviceWidth() + " x " + device.getDeviceHeight());
        t.setStyle("-fx-text-fill: #aaaaaa;" + "-fx-font-size: 10px;");
        row9.getChildren().add(t);

        // Finally the feature upgrade badges
        HBox featureRow = buildBadges(device);
        devicePanel.getChildren().add(featureRow);

        // Add the device panel to the main one
        panel.getChildren().add(devicePanel);
    }

    /**
     * Six fixed product ids, each with its short badge name, always in this order.
     */
    private static HBox buildBadges(DeviceConnection device) {

        // Get started
        HBox col = new HBox();
        VBox.setMargin(col, new Insets(6, 0, 6, 10));

        // Next, all the features
        col.getChildren().add(buildBadge(device, 1, "Pro"));
        col.getChildren().add(buildBadge(device, 701, "Multi"));
        col.getChildren().add(buildBadge(device, 601, "Icon"));
        col.getChildren().add(buildBadge(device, 101, "Edge"));
        col.getChildren().add(buildBadge(device, 201, "RGB"));
        col.getChildren().add(buildBadge(device, 501, "LC"));

        // Done all
        return col;
    }

    private static Node buildBadge(DeviceConnection device, int productId, String productName) {

        // Highlight the badge when the upgrade is active, grey otherwise
        String css = "-fx-font-size: 9px; -fx-text-fill: white; -fx-pref-width:36px; -fx-background-radius:6px;";
        // A product id with no entry in the upgrades map shows as an inactive, grey badge.
        if ((device.getUpgrades().get(productId) != null) && (((FeatureState) device.getUpgrades().get(productId)).isActive())) {
            css += "-fx-background-color: #2e81dd77;";
        } else {
            css += "-fx-background-color: #67676777;";
        }

        Label l = new Label(productName);
        l.setStyle(css);
        l.setPadding(new Insets(4, 0, 4, 0));
        // With an empty ellipsis, a name too long for the 36 px width is cut off without "...".
        l.setEllipsisString("");
        l.setAlignment(Pos.CENTER);
        HBox.setMargin(l, new Insets(0, 4, 0, 0));
        return l;
    }

    /**
     * Add a title line for a new panel section
     */
    private Label addTitle(VBox panel, String title) {
        Label t = new Label(title);
        t.setStyle("-fx-text-fill: #ffffff;");
        // The title width is 300 - 15 - 15 = 270, matching the left and right margins below.
        Notification.setControlWidth(t, contentWidth - 15 - 15);
        VBox.setMargin(t, new Insets(10, 15, 0, 15));
        panel.getChildren().add(t);
        return t;
    }

    /**
     * Returns the height of the content
     */
    public final double getContentHeight() {
        // This returns the fixed 300, not the stage height that the height listener sets.
        return contentHeight;
    }

    /**
     * Returns the width of the content
     */
    public final double getContentWidth() {
        return contentWidth;
    }

}
