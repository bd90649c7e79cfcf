/*
 * Builds the fixed-width side panel for global events: a title, a wrapped explanation text and a
 * link that opens an online tutorial through WindowUtil.openUrl. All visible text comes from
 * Messages keys, and most styling comes from ThemeManager. When LicenseManager reports no license
 * and no lock overlay exists yet, the panel locks itself at the end of construction. dispose
 * clears the panel's children before handing over to BasePanel.
 */
package app.events;

import app.core.connection.LicenseManager;
import app.core.theme.ThemeManager;
import app.events2.Notification;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.BasePanel;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public final class EventsPanel extends BasePanel {

    // Constructor
    public EventsPanel() {
        super();

        VBox contentPanel = new VBox();
        contentPanel.getStyleClass().add("panel");
        contentPanel.setStyle(ThemeManager.getInstance().getStyle());

        this.getStyleClass().add("generalTabBackground");
        this.setStyle(ThemeManager.getInstance().getStyle());
        // Setting the preferred, minimum and maximum width to the same value keeps the panel at
        // 242 pixels whatever its layout parent does.
        this.setPrefWidth(242.0);
        this.setMaxWidth(242.0);
        this.setMinWidth(242.0);

        Label title = new Label(Messages.getString("MainStage.sub_title_events_info"));
        title.getStyleClass().add("panelSubTitle");
        title.setStyle(ThemeManager.getInstance().getStyle());
        contentPanel.getChildren().add(title);
        VBox.setMargin(title, new Insets(0, 0, 0, 5));

        Label lblExplain = new Label(Messages.getString("GlobalEvents.explain_text"));
        lblExplain.setStyle("-fx-text-fill: white;");
        lblExplain.setWrapText(true);
        // The label wraps text, so a set width is needed to make wrapping happen at 170 pixels.
        Notification.setControlWidth(lblExplain, 170);
        VBox.setMargin(lblExplain, new Insets(10, 10, 20, 15));
        contentPanel.getChildren().add(lblExplain);

        Hyperlink linkReadInstructions = new Hyperlink();
        linkReadInstructions
                .setStyle("\t-fx-text-fill: #ffffff;\t-fx-font-size: 12;\t-fx-padding: 4 10 4 10;"
                        + "-fx-border-color: #5f5f5f;-fx-border-size: 1px;-fx-border-radius: 6px;");
        linkReadInstructions.setText(Messages.getString("General.link_to_open_tutorial"));
        // The click handler opens the tutorial page through WindowUtil.openUrl.
        linkReadInstructions.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                WindowUtil.openUrl(
                        "https://www.docs.example/blog/post/tutorials/understanding-global-events.php");
            }
        });
        contentPanel.getChildren().add(linkReadInstructions);
        VBox.setMargin(linkReadInstructions, new Insets(0, 0, 20, 15));

        this.getChildren().add(contentPanel);

        this.setPadding(new Insets(16, 16, 16, 0));

        // The null check on the inherited lockOverlay keeps this from locking a panel that already
        // has an overlay.
        if (!LicenseManager.getInstance().isLicensed() && this.lockOverlay == null) {
            this.setLocked(true);
        }
    }

    @Override
    public final void dispose() {
        // Clear any content
        this.getChildren().clear();

        super.dispose();
    }

}
