/*
 * Shows two fixed tabs, Guides and Help, each holding a WebView whose engine is kept on one web
 * site. The constructor builds the tabs at once but defers building the WebViews and the first
 * page loads to a Platform.runLater runnable. Until that runnable runs, or if building a view
 * fails, the engine fields stay null. Each engine gets a load listener that sends it back to its
 * start page whenever a finished load lands outside the site. dispose blanks both engines, swaps
 * in a new default cookie manager and drops every reference.
 */
package app.guides;

import app.core.log.Logger;
import app.core.theme.ThemeManager;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.BasePanel;

import java.net.CookieHandler;
import java.net.CookieManager;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.geometry.Insets;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public final class GuidesHelpPanel extends BasePanel {

	/**
	 * Created in the constructor and never reassigned, so dispose can clear their content without
	 * a null check; the WebViews are attached later by the deferred runnable.
	 */
	Tab guidesTab;
	Tab helpTab;
	
	/**
	 * Null until the runnable below has built each view, and null again after dispose; every use
	 * checks for null first.
	 */
	private WebEngine helpEngine;
	private WebEngine guidesEngine;
	
	public GuidesHelpPanel() {
		getStyleClass().add("generalTabBackground");
		setStyle(ThemeManager.getInstance().getStyle());
		
		Logger.getInstance().logWhenDebugging("Guides & Help", "Loading guide and help page");
		
		TabPane tabPane = new TabPane();
    	guidesTab = new Tab(Messages.getString("GuidesAndHelp.tab_label_guides")); // Guides
    	guidesTab.setClosable(false);
    	// An empty handler, so a tab switch does not reload or change either page.
    	guidesTab.setOnSelectionChanged(actionEvent -> {
    		// selection changes need no handling
    	});
    	Logger.getInstance().logWhenDebugging("Guides & Help", "Guides tab added");
    	
    	helpTab = new Tab(Messages.getString("GuidesAndHelp.tab_label_help")); // Help
        helpTab.setClosable(false);
        helpTab.setOnSelectionChanged(actionEvent -> {
        	// selection changes need no handling
        });
        Logger.getInstance().logWhenDebugging("Guides & Help", "Help tab added");
        
    	
    	tabPane.getTabs().add(guidesTab);
        tabPane.getTabs().add(helpTab);
        
    	tabPane.setPrefHeight(8000);
    	tabPane.getStyleClass().add("AssetsTabPane");
    	
    	getChildren().add(tabPane);
    		
    	// Runs after the constructor returns, on the FX application thread. So the panel can be
    	// placed and shown with empty tabs before any WebView exists.
    	Platform.runLater(() -> {
    		
	    	try {
	    		WebView browser = new WebView();
	    		
		        // The same radius on background and border lets the two follow one rounded
		        // outline.
		        browser.setStyle(
				        "\t-fx-background-radius: 15 15 15 15;" +
						"\t-fx-border-radius: 15 15 15 15;");
		        browser.setContextMenuEnabled(false);
		        Logger.getInstance().logWhenDebugging("Guides & Help", "Adding Guides tab.");
		        guidesEngine = browser.getEngine();
		        Logger.getInstance().logWhenDebugging("Guides & Help", "Adding Guides tab..");
		        guidesEngine.setUserAgent("VendorAppInternal");
		        // With a history size of zero the guides engine keeps no back or forward entries;
		        // the help engine does not set this.
		        guidesEngine.getHistory().setMaxSize(0);
		        // The listener reads the field rather than a captured local, so once dispose has
		        // set the field to null, later state changes are ignored.
		        guidesEngine.getLoadWorker().stateProperty().addListener((state, oldState, newState) -> {
		        	if (Worker.State.SUCCEEDED.equals(newState) && guidesEngine != null) {
		        		Logger.getInstance().logInfo("Guides & Help", "[Guides URL Loaded]" + guidesEngine.getLocation()); 
			            
		        		// keep the guides view on the vendor site
		        		if(!guidesEngine.getLocation().contains("https://www.vendor.example")) {
		        			guidesEngine.load("https://www.vendor.example/blog/post/tutorials/get_started.php");
		        		}
			        }
		        });
		        
		        guidesTab.setContent(browser);
		        Logger.getInstance().logWhenDebugging("Guides & Help", "Loaded webview guides");
	        } catch (Exception e) {
		        Logger.getInstance().logError("Guides & Help", "Could not create webview for Guide page: " + e.getMessage());
		    }
      
	    	
	        // This block is separate from the guides block, so a failure there is logged and the
	        // help tab is still built.
	        try {
		        WebView browser2 = new WebView();
		        browser2.setContextMenuEnabled(false);
		        Logger.getInstance().logWhenDebugging("Guides & Help", "Adding Help tab..");
		        helpEngine = browser2.getEngine();
		        helpEngine.setUserAgent("VendorAppInternal");
		        // The same rule as for guides, but an off-site page is replaced by the FAQ page.
		        helpEngine.getLoadWorker().stateProperty().addListener((state2, oldState2, newState2) -> {
		        	if (Worker.State.SUCCEEDED.equals(newState2) && helpEngine != null) {
		        		Logger.getInstance().logInfo("Guides & Help", "[FAQ URL Loaded]" + helpEngine.getLocation()); 
			            
		        		// keep the help view on the vendor site
		        		if(!helpEngine.getLocation().contains("https://www.vendor.example")) {
		        			helpEngine.load("https://www.vendor.example/faq.php");
		        		}
			        }
		        });
		        
		        helpTab.setContent(browser2);
		        Logger.getInstance().logWhenDebugging("Guides & Help", "Loaded webview help");
	        } catch (Exception e) {
		        Logger.getInstance().logError("Guides & Help", "Could not create webview for FAQ page: " + e.getMessage());
	        }
		        
	        // Starts loading only if the engine was created. The same start page is requested
	        // three times, with WindowUtil.sleep(100) between requests.
	        if(guidesEngine != null) {
				guidesEngine.load("https://www.vendor.example/blog/post/tutorials/get_started.php");
				WindowUtil.sleep(100);
				guidesEngine.load("https://www.vendor.example/blog/post/tutorials/get_started.php");
				WindowUtil.sleep(100);
				guidesEngine.load("https://www.vendor.example/blog/post/tutorials/get_started.php");
				Logger.getInstance().logWhenDebugging("Guides & Help", "Loaded content guides");
	        }
			
			// The help page follows the same three-request pattern, after the guides loads.
			if(helpEngine != null) {
				helpEngine.load("https://www.vendor.example/faq.php");
				WindowUtil.sleep(100);
				helpEngine.load("https://www.vendor.example/faq.php");
				WindowUtil.sleep(100);
				helpEngine.load("https://www.vendor.example/faq.php");
				Logger.getInstance().logWhenDebugging("Guides & Help", "Loaded content help");
			}
    	});
    	
		VBox.setMargin(tabPane, new Insets(26, 20, 20, 20));
	}
	
	/**
	 * Either engine may still be null if dispose runs before the runnable above, or after a
	 * build failure; a null engine is skipped.
	 */
	@Override
	public final void dispose() {
		// Loads a blank page into each engine that still exists, replacing the current site page
		// before the references are dropped.
		if (helpEngine != null) {
			helpEngine.load("about:blank");
		}
		if (guidesEngine != null) {
			guidesEngine.load("about:blank");
		}
		// Replaces the process-wide default cookie handler with a fresh, empty CookieManager, so
		// cookies held by the old handler are not used by later web views.
		CookieHandler.setDefault(new CookieManager());
		
		// Clearing the fields also makes both load listeners skip any event that arrives from here
		// on.
		helpEngine = null;
		guidesEngine = null;
		guidesTab.setContent(null);
		helpTab.setContent(null);
		
		// Removes the tab pane before the base class runs its own dispose.
		getChildren().clear();
		super.dispose();
	}
	
	/**
	 * Nothing to refresh when shown; both pages are loaded once by the runnable in the
	 * constructor.
	 */
	@Override
	public final void onShow() { }
}
