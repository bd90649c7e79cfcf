/*
 * Builds the fixed-width side panel for flows: a subtitle, a wrapped explanation and a bordered
 * hyperlink that opens a tutorial page through WindowUtil.openUrl. Texts come from Messages and
 * styling from the current ThemeManager style. When no license is active and no lock overlay
 * exists yet, the panel is locked once it is built.
 */
package app.flows;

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

@SuppressWarnings("restriction")
public final class FlowsPanel extends BasePanel 
{
    @SuppressWarnings("restriction")
	public FlowsPanel() 
    {
    	VBox contents = new VBox();
    	contents.getStyleClass().add("panel");
    	contents.setStyle(ThemeManager.getInstance().getStyle());
    	
    	getStyleClass().add("generalTabBackground");
    	setStyle(ThemeManager.getInstance().getStyle());
    	
        // Preferred, minimum and maximum widths are all 242, so the layout can neither grow nor
        // shrink the panel.
        setPrefWidth(242); 
    	setMaxWidth(242);
    	setMinWidth(242);
    	
    	Label currentLabel = new Label(Messages.get("MainStage.sub_title_flows_info"));
    	currentLabel.getStyleClass().add("panelSubTitle");
    	currentLabel.setStyle(ThemeManager.getInstance().getStyle());
    	contents.getChildren().add(currentLabel);
		VBox.setMargin(currentLabel, new Insets(0, 0, 0, 5));
		
		Label info = new Label(Messages.get("FlowTemplates.explain_text"));
		info.setStyle("-fx-text-fill: white;");
		info.setWrapText(true);
		// The 180 width together with setWrapText makes the explanation break into lines inside
		// the panel.
		Notification.setControlWidth(info, 180);
		VBox.setMargin(info, new Insets(10, 10, 20, 15));
		contents.getChildren().add(info);
		
		Hyperlink tutorial = new Hyperlink();
		tutorial.setStyle(
			"\t-fx-text-fill: #ffffff;" 
		+	"\t-fx-font-size: 12;"
		+	"\t-fx-padding: 4 10 4 10;"
		+   "-fx-border-color: #5f5f5f;"
		+   "-fx-border-size: 1px;"
		+   "-fx-border-radius: 6px;"
		);
		tutorial.setText(Messages.get("General.link_to_open_tutorial"));
		tutorial.setOnAction(new EventHandler<ActionEvent>() 
		{
            @Override
            public final void handle(ActionEvent e) 
            {
            	WindowUtil.openUrl("https://www.deck-studio.example/blog/post/tutorials/understanding-flows-in-deck-studio.php");
            }
        });
    	contents.getChildren().add(tutorial);
    	VBox.setMargin(tutorial, new Insets(0, 0, 20, 15));
		
    	getChildren().add(contents);
        setPadding(new Insets(16, 16, 16, 0));
        
    	// Runs after all children are added; the lockOverlay check skips locking when an overlay
    	// is already present.
    	if(!LicenseManager.getInstance().isLicensed() && lockOverlay == null)
        {
    		setLocked(true);
        }
    }
    
    @Override
    public final void dispose()
    {
    	// Children are cleared before the base class disposes, dropping this panel's references to
    	// its label and link nodes.
    	getChildren().clear();
    	super.dispose();
    }
}
