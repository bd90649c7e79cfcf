/*
 * Builds the fixed-width side panel shown beside the asset market: a themed title, a wrapped
 * welcome text and a bordered link that opens the asset store index page through WindowUtil.
 */
package app.assets;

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

public final class AssetsInfoPanel extends BasePanel
{
    public AssetsInfoPanel()
    {
        final VBox contentBox = new VBox();
        contentBox.getStyleClass().add("panel");
        contentBox.setStyle(ThemeManager.getInstance().getStyle());

        this.getStyleClass().add("generalTabBackground");
        this.setStyle(ThemeManager.getInstance().getStyle());
        
        // Equal preferred, minimum and maximum widths pin the panel at 232 pixels, so the parent
        // layout can neither stretch nor shrink it.
        setPrefWidth(232);
        setMaxWidth(232);        
        setMinWidth(232);

        /* title  */
        final Label lblTitle = new Label(Messages.getString("MainStage.sub_title_assets_info"));
        lblTitle.getStyleClass().add("panelSubTitle");
        lblTitle.setStyle(ThemeManager.getInstance().getStyle());

        contentBox.getChildren().add(lblTitle);
        
        final Label welcomeLabel = new Label(Messages.getString("AssetsMarket.welcome_message"));
        welcomeLabel.setStyle("-fx-text-fill: white;");
        Notification.setControlWidth(welcomeLabel, 180);
        welcomeLabel.setWrapText(true);
        contentBox.getChildren().add(welcomeLabel);
        // The bottom margin of 20 separates the welcome text from the link below it.
        VBox.setMargin(welcomeLabel, new Insets(10, 10, 20, 10));
        
        final Hyperlink hplStore = new Hyperlink();
        hplStore.setStyle(""
        		+ "\t-fx-text-fill: #ffffff;"
        		+ "\t-fx-font-size: 12;"
        		+ "\t-fx-padding: 4 10 4 10;"
        		+ "-fx-border-color: #5f5f5f;"
        		+ "-fx-border-size: 1px;"
        		+ "-fx-border-radius: 6px;"
        		+ "");
        hplStore.setText(Messages.getString("AssetsMarket.label_button_more_assets_link"));
        // The handler ignores the event and only opens the fixed store index URL.
        hplStore.setOnAction(new EventHandler<ActionEvent>()
        {
        	@Override
            public void handle(ActionEvent arg0)
            {
        		 WindowUtil.openUrl("https://www.asset-shop.example/assetsdb/index.php");
            }
        });
        
        contentBox.getChildren().add(hplStore);
        VBox.setMargin(hplStore, new Insets(0, 0, 20, 10));

        this.getChildren().add(contentBox);
        this.setPadding(new Insets(16, 16, 16, 16));
    }

    @Override
    public final void dispose()
    {
        // Removing the content first detaches the labels and link from this panel before BasePanel
        // runs its own cleanup.
        this.getChildren().clear();
        super.dispose();
    }
}
