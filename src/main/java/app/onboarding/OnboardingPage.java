/*
 * Builds the JavaFX content of one onboarding step. The first constructor takes a numeric state: 1
 * shows a "not set up yet" message with an intro text, and 2 shows a "setup done" message with an
 * outro text. The second constructor fixes the state so that createContent shows fallbackText
 * above a pane the caller supplies. Every branch starts with a header row from createMessageRow,
 * which pairs the integration's logo with the step's message.
 */
package app.onboarding;

import app.events2.ImageLoader;
import app.events2.Notification;
import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public final class OnboardingPage {
    /**
     * Selects the branch in createContent. Values 1 and 2 have fixed layouts, and every other
     * value goes to the default branch.
     */
    private int state = 1;
    private String integrationName = "";
    private String integrationId = "";
    private String fallbackText = "";
    private Pane customContent = null;

    public OnboardingPage(int pState, String pIntegrationName, String pIntegrationId) {
        this.state = pState;
        this.integrationName = pIntegrationName;
        this.integrationId = pIntegrationId;
    }

    /**
     * Sets state to 99, which matches neither fixed case, so createContent takes its default
     * branch and uses pFallbackText and pCustomContent.
     */
    public OnboardingPage(String pIntegrationName, String pIntegrationId, String pFallbackText, Pane pCustomContent) {
        state = 99;
        this.integrationName = pIntegrationName;
        this.fallbackText = pFallbackText;
        this.customContent = pCustomContent;
        this.integrationId = pIntegrationId;
    }

    public final VBox createContent() {
        VBox content = null;
        switch (state) {
            // integration is not set up yet
            case 1:
                content = new VBox();
                // The row text is the trimmed name, a space, and the localized message. The intro
                // label below is formatted with the untrimmed name.
                content.getChildren().add(createMessageRow(
                        this.integrationName.trim() + " " + Messages.getString("IntegrationOnboarder.label_is_not_setup_yet_in_tp")));


                Label oLab = new Label(Messages.format("IntegrationOnboarder.intro_text", this.integrationName));
                oLab.setWrapText(true);
                // A top inset of 20 separates the explanatory label from the logo row. The
                // setup-done branch uses the same margin.
                VBox.setMargin(oLab, new Insets(20, 0, 0, 0));
                oLab.getStyleClass().add("IntegrationOnboardingDefaultLabel");
                content.getChildren().add(oLab);
                break;

            // setup is done
            case 2:
                content = new VBox();
                content.getChildren().add(createMessageRow(Messages.format("IntegrationOnboarder.label_done_with_setup", this.integrationName.trim())));


                Label oLab2 = new Label(Messages.format("IntegrationOnboarder.outtro_text", this.integrationName));
                oLab2.setWrapText(true);
                VBox.setMargin(oLab2, new Insets(20, 0, 0, 0));
                oLab2.getStyleClass().add("IntegrationOnboardingDefaultLabel");
                content.getChildren().add(oLab2);
                break;

            default:
                content = new VBox();
                content.getChildren().add(createMessageRow(this.fallbackText));
                // customContent is added as given. Pages built with the second constructor
                // therefore carry their own controls below the message row.
                content.getChildren().add(this.customContent);
                break;
        }
        return content;
    }

    private HBox createMessageRow(String pText) {
        HBox row = new HBox();

        StackPane imagePanel = new StackPane();
        // The logo path comes from integrationId. For example, an id of "obs" gives
        // "integration/obs_logo_128.png".
        String logo = "integration/" + this.integrationId + "_logo_128.png";
        ImageView iconDisplay = new ImageView(ImageLoader.getInstance().loadImage(logo));
        imagePanel.getChildren().add(iconDisplay);
        row.getChildren().add(imagePanel);
        // The image column gets a width of 198 (128 plus 70) and the text column below gets 384
        // (32 plus 352). Because both widths are fixed, message rows line up alike on every page.
        Notification.setPaneWidth(imagePanel, 128 + 70);

        StackPane labelPanel = new StackPane();
        Label oLab = new Label(pText);
        oLab.setWrapText(true);
        oLab.getStyleClass().add("IntegrationOnboardingNotSetupLabel");

        labelPanel.getChildren().add(oLab);
        row.getChildren().add(labelPanel);
        Notification.setPaneWidth(labelPanel, 32 + 352);

        return row;
    }
}
