/*
 * Shows an undecorated wizard window that walks through the pages of an OnboardingFlow one at a
 * time. The constructor builds a frame that is dragged by its title bar, with a footer holding an
 * optional guide box and a button bar. It then registers with EventBus2 and shows the first page
 * through refreshStep. refreshStep rebuilds the centre from the current page, picks the navigation
 * buttons, and runs per-integration actions that may disable Next or skip a step. The @Subscribe
 * handlers react to connection messages: they update tagged nodes on the current page and advance
 * stepIndex on the FX thread.
 */
package app.onboarding;

import app.core.events.messages.OnboardingCompletedMsg;
import app.core.utilities.Pref;
import app.events2.ActionSender;
import app.events2.EventBus2;
import app.events2.Notification;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.lightroom.DevelopBridge;
import app.integrations.lightroom.events.ConnectedEvent;
import app.obs.ObsConnection;
import app.plugins.obs.messages.ObsAuthFailedMsg;
import app.plugins.obs.messages.ObsConnectedMsg;
import app.plugins.obs.messages.ObsDoneMsg;
import app.plugins.obs.messages.ObsRetrievingDataMsg;
import app.cyronix.HueBridges;
import app.integrations.cyronix.messages.HueBridgesListMsg;
import app.integrations.cyronix.events.HueConnectedMsg;
import app.photoshop.tools.events.PhotoshopConnectedMsg;
import app.integrations.twitch.events.TwitchConnectedMsg;
import app.mainwindow.MainStage;

import com.google.common.eventbus.Subscribe;

import java.awt.Point;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;

public final class OnboardingStage extends Stage {
    /**
     * Last screen position seen while dragging the title bar. Each drag event moves the window by
     * the change since this point.
     */
    double dragStartX = 0;
    double dragStartY = 0;
    private BorderPane contentPane = new BorderPane();
    private HBox buttonBar = null;
    private VBox footer = null;
    private HBox guideBox = null;
    private Button firstStatusButton = null;
    private Button secondStatusButton = null;
    private Button cancelButton = null;
    private Button nextButton = null;
    private Button previousButton = null;
    private Button closeButton = null;
    private Button hiddenButton = null;
    /**
     * Root of the page built by the last refreshStep call. The message handlers search only this
     * tree, so a status node is found only while its step is shown.
     */
    private VBox currentPage = null;
    /**
     * Zero-based index into flow.getPages(). Next and the message handlers raise it, Previous
     * lowers it, and refreshStep caps it at the last page.
     */
    private int stepIndex = 0;
    private OnboardingFlow flow = null;

    public OnboardingStage(OnboardingFlow pFlow) {
        // Registering lets the @Subscribe handlers below receive messages. The cancel, close,
        // guide and title-bar actions all unregister before closing, so a closed window stops
        // reacting.
        EventBus2.getInstance().register(this);
        this.flow = pFlow;
        initStyle(StageStyle.UNDECORATED);

        StackPane root = new StackPane();
        app.events2.Notification.applyBaseStyles(root, this);
        root.getStylesheets().add("frames.css");
        root.getStylesheets().add("onboarding.css");
        root.getStyleClass().add("baseStage");
        BorderPane wrapper = this.contentPane;

        // All bar buttons share this preferred width and grow with Priority.ALWAYS. As a result,
        // the two buttons shown side by side get equal shares of the bar.
        int standardButtonWidth = 2500;

        this.footer = new VBox();
        this.buttonBar = new HBox();
        this.buttonBar.setAlignment(Pos.BOTTOM_RIGHT);

        this.firstStatusButton = new Button("Error");
        this.firstStatusButton.setPrefWidth(standardButtonWidth);
        this.firstStatusButton.getStyleClass().add("secundaryButton");
        this.secondStatusButton = new Button("Error");
        this.secondStatusButton.setPrefWidth(standardButtonWidth);
        this.secondStatusButton.getStyleClass().add("primaryButton");

        this.nextButton = new Button(Messages.getString("General_next"));
        this.nextButton.setPrefWidth(standardButtonWidth);
        this.nextButton.getStyleClass().add("primaryButton");
        this.nextButton.setOnAction(actionEvent -> {
            // Next does nothing on the last page. For example, with 3 pages it moves from index 1
            // to 2 but no further.
            if (this.stepIndex != this.flow.getPages().size() - 1) {
                ++this.stepIndex;
                refreshStep();
            }
        });

        this.previousButton = new Button(Messages.getString("General_previous"));
        this.previousButton.setPrefWidth(standardButtonWidth);
        this.previousButton.getStyleClass().add("secundaryButton");
        this.previousButton.setOnAction(actionEvent -> {
            // No lower bound is checked here. Previous is only placed in the bar when stepIndex is
            // neither 0 nor the last index.
            --this.stepIndex;
            refreshStep();
        });

        this.cancelButton = new Button(Messages.getString("General_cancel"));
        this.cancelButton.setPrefWidth(standardButtonWidth);
        this.cancelButton.getStyleClass().add("secundaryButton");
        // Cancel unregisters and closes without posting OnboardingCompletedMsg. The close and
        // guide buttons do post it.
        this.cancelButton.setOnAction(actionEvent -> {
            EventBus2.getInstance().unregister(this);
            this.close();
        });

        this.closeButton = new Button(Messages.getString("General.close"));
        this.closeButton.setPrefWidth(standardButtonWidth);
        this.closeButton.getStyleClass().add("primaryButton");
        this.closeButton.setOnAction(new EventHandler() {
            public void handle(Event event) {
                EventBus2.getInstance().unregister(OnboardingStage.this);
                EventBus2.getInstance().post(new OnboardingCompletedMsg());
                OnboardingStage.this.close();
            }
        });

        // This button is invisible but still managed. On the last page it takes the left slot, so
        // the close button sits in the right half where Next sits on other steps.
        this.hiddenButton = new Button("");
        this.hiddenButton.setPrefWidth(standardButtonWidth);
        this.hiddenButton.setVisible(false);

        this.buttonBar.getChildren().add(this.firstStatusButton);
        this.buttonBar.getChildren().add(this.secondStatusButton);

        HBox.setHgrow(this.firstStatusButton, Priority.ALWAYS);
        HBox.setHgrow(this.secondStatusButton, Priority.ALWAYS);

        HBox.setMargin(this.cancelButton, new Insets(0, 5, 10, 10));
        HBox.setMargin(this.closeButton, new Insets(0, 10, 10, 5));
        HBox.setMargin(this.firstStatusButton, new Insets(0, 5, 10, 10));
        HBox.setMargin(this.secondStatusButton, new Insets(0, 10, 10, 5));
        HBox.setMargin(this.previousButton, new Insets(0, 5, 10, 10));
        HBox.setMargin(this.nextButton, new Insets(0, 10, 10, 5));

        // Show button that opens the integration guide
        if (!this.flow.getGuideUrl().isBlank()) {
            this.guideBox = new HBox();
            this.guideBox.getStyleClass().add("IntegrationOnboardingGuideBox");

            Label oLab2 = new Label(Messages.getString("IntegrationOnboarder.guide_text"));
            oLab2.setWrapText(true);
            oLab2.getStyleClass().add("IntegrationOnboardingGuideLabel");
            this.guideBox.getChildren().add(oLab2);

            StackPane buttonContainer = new StackPane();
            buttonContainer.setMinWidth(150);

            Button guideButton = new Button(Messages.getString("General.guide"));
            guideButton.getStyleClass().add("IntegrationOnboardingGuideButton");
            guideButton.setMinWidth(120 + 10);
            // Opening the guide counts as finishing the onboarding: the completion message is
            // posted, the stage unregisters, and the window closes.
            guideButton.setOnAction(actionEvent -> {
                // Open guide
                WindowUtil.openUrl(this.flow.getGuideUrl());
                EventBus2.getInstance().post(new OnboardingCompletedMsg());
                EventBus2.getInstance().unregister(this);
                this.close();
            });

            buttonContainer.getChildren().add(guideButton);
            this.guideBox.getChildren().add(buttonContainer);

            this.footer.getChildren().add(this.guideBox);
            VBox.setMargin(this.guideBox, new Insets(0, 20, 30, 20));
        }

        this.footer.getChildren().add(this.buttonBar);
        wrapper.setBottom(this.footer);

        // The title bar's own action closes the window like Cancel, without a completion message.
        BorderPane titleBar = Notification.createTitleBarWithAction("", actionEvent -> {
            EventBus2.getInstance().unregister(this);
            this.close();
        });
        titleBar.setOnMousePressed(mouseEvent -> {
            this.dragStartX = mouseEvent.getScreenX();
            this.dragStartY = mouseEvent.getScreenY();
        });
        // Moves the window by the pointer's change since the last event, then resets the anchor.
        // For example, pressing at screen x=100 and dragging to x=130 moves the window 30 pixels
        // right.
        titleBar.setOnMouseDragged(mouseEvent -> {
            this.setX(this.getX() + mouseEvent.getScreenX() - this.dragStartX);
            this.setY(this.getY() + mouseEvent.getScreenY() - this.dragStartY);
            this.dragStartX = mouseEvent.getScreenX();
            this.dragStartY = mouseEvent.getScreenY();
        });

        wrapper.setTop(titleBar);

        root.getChildren().add(wrapper);

        Scene scene = new Scene(root, 600, 720);
        scene.setFill(Color.valueOf("#1e1e1e"));
        this.setScene(scene);

        // Centres a 600 by 720 area on the main window, matching the scene size above.
        Point position = WindowUtil.getCenteredPosition(MainStage.instance, 600, 720);
        setX(position.x);
        setY(position.y);

        // Builds page 0 and replaces the bar's contents with Cancel and Next.
        refreshStep();
    }

    private void refreshStep() {
        // Caps stepIndex at the last page; for example, with 4 pages an index of 4 becomes 3. The
        // skip-ahead branches below and the message handlers increment without checking, so this
        // cap keeps get() in range.
        if (this.stepIndex > this.flow.getPages().size() - 1) {
            this.stepIndex = this.flow.getPages().size() - 1;
        }

        // Create content
        this.currentPage = this.flow.getPages().get(this.stepIndex).createContent();
        this.contentPane.setCenter(this.currentPage);

        // The bar is cleared first because each branch below adds exactly two buttons for the new
        // step.
        this.buttonBar.getChildren().clear();
        if (this.guideBox != null) {
            // The guide box is both hidden and unmanaged, so it takes no space in the footer. It
            // is shown again only on step 0.
            this.guideBox.setVisible(false);
            this.guideBox.setManaged(false);
        }

        // Update navigation buttons
        if (this.stepIndex == 0) {
            this.buttonBar.getChildren().add(this.cancelButton);
            this.buttonBar.getChildren().add(this.nextButton);

            // Show guide button
            if (this.guideBox != null) {
                this.guideBox.setVisible(true);
                this.guideBox.setManaged(true);
            }
        } else {
            if (this.stepIndex == this.flow.getPages().size() - 1) {
                this.buttonBar.getChildren().add(this.hiddenButton);
                this.buttonBar.getChildren().add(this.closeButton);
            } else {
                this.buttonBar.getChildren().add(this.previousButton);
                this.buttonBar.getChildren().add(this.nextButton);
            }
        }
        HBox.setHgrow(this.cancelButton, Priority.ALWAYS);
        HBox.setHgrow(this.nextButton, Priority.ALWAYS);
        HBox.setHgrow(this.previousButton, Priority.ALWAYS);
        HBox.setHgrow(this.closeButton, Priority.ALWAYS);

        // Next is re-enabled on every call because a branch below may have disabled it on an
        // earlier step.
        this.nextButton.setDisable(false);

        // OBS: skip ahead if a server is already known, otherwise search for one
        if ( this.flow.getIntegrationId() == 6 && this.stepIndex == 1 ) {

            // Integration 6 on step 1, driven through ObsConnection. If a server is already
            // discovered, the step is skipped by a recursive call, and the early return stops this
            // call from running further. Otherwise discovery starts, and Next stays disabled until
            // ObsDoneMsg advances the step.
            if (ObsConnection.getInstance().getDiscoveredServers().size() > 0) {
                // OBS already found as running so skip ahead
                ++this.stepIndex;
                refreshStep();
                return;
            } else {
                // Kick off a search for an OBS server
                ObsConnection.getInstance().startDiscovery();

                // disable the next button until we find an OBS server
                this.nextButton.setDisable(true);
            }
        } else if (this.flow.getIntegrationId() == 15 && this.stepIndex == 1) {

            // Integration 15 on step 1. Known HueBridges skip the step. Otherwise a background
            // thread gathers bridge addresses and posts HueBridgesListMsg, and the handler below
            // moves the list onto the FX thread.
            if (HueBridges.bridges.size() > 0) {
                // bridge connection already configured, so skip ahead
                ++this.stepIndex;
                refreshStep();
                return;
            } else {
                // Kick off a search for a hue bridge

                // Discover bridges on the network through the Philips public discovery API
                new Thread(() -> {
                    JSONArray bridgeArray = null;
                    // a bridge set by hand (Settings "hueBridgeOverride") is used without asking the discovery service
                    String override = app.events2.Settings.getInstance().getString("hueBridgeOverride", "");
                    // A non-blank override is trimmed and posted as the only entry, and the
                    // network lookup is skipped.
                    if (!override.isBlank()) {
                        EventBus2.getInstance().post(new HueBridgesListMsg(new ArrayList<>(java.util.List.of(override.trim()))));
                        return;
                    }
                        // The discovery response is parsed as a JSON array, and each non-null
                        // object contributes its "internalipaddress" value.
                        String responseData = ActionSender.sendRequest("https://discovery.meethue.com", "", "", null);
                        bridgeArray = new JSONArray(responseData);
                    if (bridgeArray.length() > 0) {
                        ArrayList<String> items = new ArrayList<>();
                        for (int i = 0; i < bridgeArray.length(); i++) {
                            if (bridgeArray.getJSONObject(i) != null) {
                                items.add(bridgeArray.getJSONObject(i).getString("internalipaddress"));
                            }
                        }

                        // Nothing is posted when no address was collected, so the combo box keeps
                        // its current items.
                        if (items.size() != 0) {
                            EventBus2.getInstance().post(new HueBridgesListMsg(items));
                        }
                    }
                }).start();
            }
        } else if (this.flow.getIntegrationId() == 11 && this.stepIndex == 2) {
            // if already setup then don't do the second step
            if ( Pref.getInstance().getTwitchToken().isBlank() || Pref.getInstance().getTwitchToken().equalsIgnoreCase("0000") ) {
                // disable the next button until Twitch is connected
                this.nextButton.setDisable(true);
            } else {
                // already set up, so skip this step
                ++this.stepIndex;
                // Integration 11 on step 2: a stored token that is not blank and not "0000" (in
                // any case) skips the step. This is the last branch of the chain, so nothing else
                // in this call runs after the recursive call.
                refreshStep();
            }
        } else if (this.flow.getIntegrationId() == 20 && this.stepIndex == 1) {
            // start the connection to Lightroom
            DevelopBridge.getInstance().start();
        } else if (this.flow.getIntegrationId() == 20 && this.stepIndex == 2) {
            // enable Lightroom and store the preferences
            Pref.getInstance().setLightroomEnabled(true);
            // Runs as soon as step 2 of integration 20 is shown, before the user presses Close or
            // Cancel.
            Pref.getInstance().save();
        } else if (this.flow.getIntegrationId() == 19 && this.stepIndex == 1) {
            // disable the next button until we found a photoshop connection
            this.nextButton.setDisable(true);
        }
    }

    /**
     * Bus messages can arrive on other threads, as the bridge lookup above shows, so all UI work
     * is queued with Platform.runLater. The node tagged 20 on the current page is cast to Label,
     * and the step then advances.
     */
    @Subscribe
    public final void onLightroomIsConnectedMsg(ConnectedEvent rIsConnectedMsg) {
        if (this.flow.getIntegrationId() == 20) {
            Platform.runLater(()->{
                Node mydata = findNodeByTag(this.currentPage, 20 );
                if ( mydata != null ) {
                    ((Label)mydata).setText("Connected!");
                }
                // move to next page
                ++this.stepIndex;
                refreshStep();
            });
        }
    }

    /**
     * Only changes the status text of the label tagged 6. stepIndex is left as it is.
     */
    @Subscribe
    public final void onObsOnboardingStateAuthenticationFailedMsg(ObsAuthFailedMsg rObsOnboardingStateAuthenticationFailedMsg) {
        if (this.flow.getIntegrationId() == 6) {
            Platform.runLater(()->{
                Node mydata = findNodeByTag(this.currentPage, 6 );
                if ( mydata != null ) {
                    ((Label)mydata).setText(Messages.getString("IntegrationOnboarder.Obs.status_authentication_failed"));
                }
            });
        }
    }

    /**
     * Sets the connecting text on the label tagged 6 of the current page.
     */
    @Subscribe
    public final void onObsOnboardingStateConnectedMsg(ObsConnectedMsg rObsOnboardingStateConnectedMsg) {
        if (this.flow.getIntegrationId() == 6) {
            Platform.runLater(()->{
                Node mydata = findNodeByTag(this.currentPage, 6 );
                if ( mydata != null ) {
                    ((Label)mydata).setText(Messages.getString("IntegrationOnboarder.status_connecting"));
                }
            });
        }
    }

    /**
     * Sets the retrieving-data text. The step does not change until ObsDoneMsg arrives.
     */
    @Subscribe
    public final void onObsOnboardingStateRetrievingDataMsg(ObsRetrievingDataMsg rObsOnboardingStateRetrievingDataMsg) {
        if (this.flow.getIntegrationId() == 6) {
            Platform.runLater(()->{
                Node mydata = findNodeByTag(this.currentPage, 6 );
                if ( mydata != null ) {
                    ((Label)mydata).setText(Messages.getString("IntegrationOnboarder.Obs.status_connected_retrieving_data"));
                }
            });
        }
    }

    /**
     * The only OBS handler that advances the wizard. The resulting refreshStep re-enables Next for
     * the following step.
     */
    @Subscribe
    public final void onObsOnboardingStateDoneMsg(ObsDoneMsg rObsOnboardingStateDoneMsg) {
        if (this.flow.getIntegrationId() == 6) {
            Platform.runLater(()-> {
                Node mydata = findNodeByTag(this.currentPage, 6 );
                if ( mydata != null ) {
                    ((Label)mydata).setText(Messages.getString("IntegrationOnboarder.Obs.status_done"));
                }

                ++this.stepIndex;
                refreshStep();
            });
        }
    }

    /**
     * Advances one step. This is what leaves step 1 of integration 19, where refreshStep disabled
     * Next.
     */
    @Subscribe
    public final void onPhotoshopOnboardingStateConnectedMsg(PhotoshopConnectedMsg rPhotoshopConnectedMsg) {
        if (this.flow.getIntegrationId() == 19) {
            Platform.runLater(()-> {
                // move forward
                ++this.stepIndex;
                refreshStep();
            });
        }
    }


    /**
     * Replaces the items of the node tagged 15 with the posted addresses. That node must be a
     * ComboBox<String>.
     */
    @Subscribe
    public final void onOnboardingStateHueBridgesListMsg(HueBridgesListMsg rOnboardingStateHueBridgesListMsg) {
        if (this.flow.getIntegrationId() == 15) {
            Platform.runLater(()->{
                Node mydata = findNodeByTag(this.currentPage, 15 );
                if ( mydata != null ) {
                    ComboBox<String> myBox = ( ComboBox<String>)mydata;
                    myBox.getItems().clear();
                    myBox.getItems().addAll( rOnboardingStateHueBridgesListMsg.getBridges());
                }
            });
        }
    }

    /**
     * Advances one step once the bridge connection is reported.
     */
    @Subscribe
    public final void onOnboardingStateHueConnected(HueConnectedMsg rOnboardingStateHueConnected) {
        if (this.flow.getIntegrationId() == 15) {
            Platform.runLater(()-> {
                ++this.stepIndex;
                refreshStep();
            });
        }
    }

    /**
     * Advances one step. This leaves step 2 of integration 11, where refreshStep disabled Next.
     */
    @Subscribe
    public final void onOnboardingStateTwitchConnectedMsg(TwitchConnectedMsg rOnboardingStateTwitchConnectedMsg) {
        if (this.flow.getIntegrationId() == 11) {
            Platform.runLater(()-> {
                ++this.stepIndex;
                refreshStep();
            });
        }
    }

    /**
     * Depth-first search in child order that returns the first node whose user data equals pTag,
     * or null if none does. It descends only into Pane children, and any user data it meets is
     * cast to int, so that data must be an Integer.
     */
    private Node findNodeByTag(Pane parent, int pTag ) {
        for ( Node child : parent.getChildren() ) {
            if ( child.getUserData() != null && (int)child.getUserData() == pTag ) {
                return child;
            } else if ( child instanceof Pane ) {
                Node foundNode = findNodeByTag((Pane)child, pTag );
                if ( foundNode != null )
                    return foundNode;
            }
        }

        return null;
    }
}
