/*
 * Builds an undecorated stage that shows a Notice's title, body and documentation link, adding
 * each to a BorderPane only when its text is not null or blank. The stage is placed 20 up and left
 * of the given point, and its size is bound to the content pane. Creation and each mouse entry
 * call incrementOpenCount on the caller's Notice, while leaving the content resets that count and
 * calls its closeStage.
 */
package app.core.tagedit;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import app.core.model3.Notice;
import app.events2.Notification;
import app.events2.WindowUtil;

/******************************************************************************
 * Undecorated help window that closes when the mouse moves away from it. 
 *****************************************************************************/

public final class HelpWindow extends Stage
{
    private Notice helpContent = new Notice();
    private Label titleLabel = new Label();
    private Label bodyLabel = new Label();
    private Hyperlink linkButton = new Hyperlink();
    private static double defaultOffset = 50;
    
    /******************************************************************************
     * Constructor
     * 
     * @param helpContent
     * @param sceneX
     * @param sceneY
     * ******************************************************************************/
    public HelpWindow(Notice helpContent, double sceneX, double sceneY)
    {
        // Uses the shared defaultOffset of 50.
        this(helpContent, sceneX, sceneY, defaultOffset);
    }

    /******************************************************************************
     * Constructor with offsets
     * 
     * @param helpContent
     * @param sceneX
     * @param sceneY
     * @param offset
      ******************************************************************************/
    public HelpWindow(Notice helpContent, double sceneX, double sceneY, double offset)
    {
        // The style is set in the constructor because a stage's style can only be chosen before it
        // is first shown.
        this.initStyle(StageStyle.UNDECORATED);
        
        StackPane root;
        Notification.applyBaseStyles(root = new StackPane(), this);

        titleLabel.setStyle("-fx-text-fill: #ffffff; -fx-font-size: 14px;");
        titleLabel.setPadding(new Insets(8, 10, 0, 10));
        titleLabel.setWrapText(true);
        // Using the preferred size as minimum keeps the title label from being squeezed narrower
        // than its text.
        titleLabel.setMinWidth(Region.USE_PREF_SIZE);
        
        bodyLabel.setStyle("-fx-text-fill: #ffffff; ");
        bodyLabel.setPadding(new Insets(8, 10, 8, 10));
        bodyLabel.setWrapText(true);
        // The body wraps within 200 to 500 wide, preferring 500, and its minimum height follows
        // its preferred height so wrapped lines are not cut off.
        bodyLabel.setMinWidth(200);
        bodyLabel.setMaxWidth(500);
        bodyLabel.setPrefWidth(500);
        bodyLabel.setMinHeight(Region.USE_PREF_SIZE);
        
        linkButton.setStyle("-fx-text-fill: #aaaaaa;");
        linkButton.setPadding(new Insets(16, 10, 8, 10));
        
        BorderPane contentPane;
        contentPane = new BorderPane();
        contentPane.setMaxWidth(500);
        
        // A null or blank title leaves the top slot empty, though the label still receives the
        // text below.
        if (helpContent.getTitle() != null && 
            !helpContent.getTitle().isBlank())
        {
            contentPane.setTop(titleLabel);
        }
        
        {
            String value = helpContent.getTitle();
            // The parameter shadows the field, so this.helpContent is the window's own Notice and
            // the bare name is the caller's.
            this.helpContent.setTitle(value);
            titleLabel.setText(value);
        }
        
        if (helpContent.getBody() != null && 
            !helpContent.getBody().isBlank())
        {
            contentPane.setCenter(bodyLabel);
        }
        
        {
            String value = helpContent.getBody();
            this.helpContent.setBody(value);
            bodyLabel.setText(value);
        }
        
        if (helpContent.getDocUrl() != null && 
            !helpContent.getDocUrl().isBlank())
        {
            contentPane.setBottom(linkButton);
        }
    
        {
            String value = helpContent.getDocUrl();
            this.helpContent.setDocUrl(value);
            linkButton.setText("Link to documentation");
            // The lambda captures this doc URL, which WindowUtil.openUrl receives on click.
            linkButton.setOnAction(e -> 
            {
                WindowUtil.openUrl(value);
            });
        }
        
        root.getChildren().add(contentPane);
        
        Scene scene;
        scene = new Scene(root, 300, Region.USE_PREF_SIZE);
        scene.setFill(Color.valueOf("#1e1e1e"));
        this.setScene(scene);
        
        // Binding both min and max to the pane's size makes the stage exactly as large as its
        // content and makes it follow when the content resizes.
        this.minWidthProperty().bind(contentPane.widthProperty());
        this.maxWidthProperty().bind(contentPane.widthProperty());
        this.minHeightProperty().bind(contentPane.heightProperty());
        this.maxHeightProperty().bind(contentPane.heightProperty());
    
        /* Close when leaving pane */
        helpContent.incrementOpenCount();
        contentPane.setOnMouseEntered(e -> helpContent.incrementOpenCount());
        contentPane.setOnMouseExited(e -> 
        {
            helpContent.resetOpenCount();
            // The window does not close itself; closing is delegated to closeStage on the caller's
            // Notice.
            helpContent.closeStage();
        });

        // Moving the corner 20 up and left puts the given point inside the window, provided it is
        // at least 20 wide and tall.
        this.setX(sceneX - 20);
        this.setY(sceneY - 20);
        
        Platform.runLater(() -> 
        {
            // Runs after the constructor has finished, so the scene is sized to the completed
            // content.
            this.sizeToScene();
            
            System.err.println("ROOT size: " + contentPane.getWidth() +
                    " x " + contentPane.getHeight() +
                    " | start height: " + offset);
        });
    }
}
