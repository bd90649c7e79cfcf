/*
 * Shows the asset market as a tab pane with tabs for pages, plugins, icon packs and installed icon
 * packs. All tabs share one scroll pane and one asset box. Each load points the given tab at the
 * scroll pane and replaces the box's children. loadRemoteItems fetches a category list through a
 * SearchListener thread, filters it by price type and operating system, and shows it only if its
 * tab is still selected. loadLocalItems builds entries from the installed assets directory, and
 * dispose empties the box and detaches every tab's content.
 */
package app.assets;

import app.core.log.Logger;
import app.core.model3.PageInfo;
import app.core.text.AppPaths;
import app.events2.EventBus2;
import app.events2.SystemUtils;
import app.frames.Messages;
import app.mainwindow.BasePanel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.theme.ThemeManager;

public final class AssetsMarketPanel extends BasePanel
{
	/**
	 * Shared list container. Its children are replaced on every load, so only one tab's entries
	 * exist at a time.
	 */
	VBox assetBox;
    Tab pagesTab;
    Tab pluginsTab;
    Tab iconPacksTab;
    Tab installedIconPacksTab;
    
    private ScrollPane scrollPane;

    public AssetsMarketPanel()
    {
        this.getStyleClass().add("generalTabBackground");
        this.setStyle(ThemeManager.getInstance().getStyle());

        final TabPane notificationsTabPane = new TabPane();        
        
        // Pages
        this.pagesTab = new Tab(Messages.getString("AssetsMarket.tab_title_pages"));
        this.pagesTab.setClosable(false);
        // Each tab gets its own selection handler, built with a reference to this panel.
        this.pagesTab.setOnSelectionChanged(new PagesTabSelectionHandler(this));

        // Plugins
        this.pluginsTab = new Tab(Messages.getString("Settings.option.plugin"));
        this.pluginsTab.setClosable(false);
        this.pluginsTab.setOnSelectionChanged(new PluginsTabSelectionHandler(this));
        
        // Icon packs
        this.iconPacksTab = new Tab(Messages.getString("AssetsMarket.tab_title_icon_packs"));
        this.iconPacksTab.setClosable(false);
        this.iconPacksTab.setOnSelectionChanged(new IconPacksTabSelectionHandler(this));
        
	     // Installed icon packs
        this.installedIconPacksTab = new Tab(Messages.getString("AssetsMarket.tab_title_installed_icon_packs"));
        this.installedIconPacksTab.setClosable(false);
        this.installedIconPacksTab.setOnSelectionChanged(new InstalledIconPacksTabSelectionHandler(this));
        
        this.assetBox = new VBox();
        this.scrollPane = new ScrollPane();
        this.scrollPane.setFitToWidth(true);
        this.scrollPane.setContent(this.assetBox);
        this.scrollPane.setStyle("-fx-background: #2a2a2a;"
        									+ " -fx-background-radius: 15 15 15 15;"
        									+ "\t-fx-border-radius: 15 15 15 15;");
        
        this.assetBox.setStyle("-fx-background-color: #2a2a2a;"
								+ "-fx-background-radius: 15 15 15 15;"
								+ "\t-fx-border-radius: 15 15 15 15;");
        
        notificationsTabPane.getTabs().add(this.pagesTab);
        notificationsTabPane.getTabs().add(this.pluginsTab);
        notificationsTabPane.getTabs().add(this.iconPacksTab);
        notificationsTabPane.getTabs().add(this.installedIconPacksTab);
        
        VBox.setVgrow(notificationsTabPane, Priority.ALWAYS);
        
        notificationsTabPane.getStyleClass().add("AssetsTabPane");
        notificationsTabPane.setStyle(ThemeManager.getInstance().getStyle());
            
        this.getChildren().add(notificationsTabPane);       
        
        VBox.setMargin(notificationsTabPane, new Insets(26, 20, 20, 20));
    }
    
    protected final void loadLocalItems(final Tab tab) {
		
    	// Moves the shared scroll pane into this tab before the entries are built, so the tab
    	// shows the old entries until the swap below.
    	tab.setContent(this.scrollPane);    	

        final File path = new File(AppPaths.getInstalledAssetsDirectory());
        final List<PageInfo> pluginInfoList = new ArrayList<PageInfo>();
        // Every subdirectory of the installed assets directory counts as one asset, described by
        // its info.txt. Plain files are skipped.
        for (final File file : path.listFiles()) {
            if (file.isDirectory()) {
                final File f1 = new File(file.getAbsolutePath() + "/info.txt");
                final PageInfo info = PageInfo.fromFile(f1);
                
                pluginInfoList.add(info);
            }
        }        	

        // Sorts by the natural ordering of PageInfo.
        Collections.sort(pluginInfoList);
        
        final List<PluginItemView> boxlist = new ArrayList<>();        	
        for (final PageInfo item : pluginInfoList) {
        	boxlist.add(new PluginItemView(item, new EventHandler<ActionEvent>() {  		
        		@Override
                public void handle(final ActionEvent arg0)
                {
        			// Each item's action reloads the installed icon packs tab.
        			loadLocalItems(installedIconPacksTab);
                }        		
        	}));
        }
        
        // The box's children are swapped on the JavaFX application thread. Clearing the temporary
        // list afterwards leaves the added nodes in place.
        Platform.runLater(() -> {
        	this.assetBox.getChildren().clear();
        	this.assetBox.getChildren().addAll(boxlist);
        	
        	boxlist.clear();
        });
    }
    
    final void loadRemoteItems(final String categoryType, final Tab tab, final int priceType)
	{
    	tab.setContent(this.scrollPane);
		
        // The callback builds the views where it is called and touches the shared box only through
        // Platform.runLater.
        final SearchListener listener = new SearchListener(categoryType, new ListCallback()
        {
            @Override
            public void onSuccess(final JSONObject result)
            {
        		Logger.getInstance().logInfo("Asset Gallery", "Successful retrieved assets list");
            	
            	if (result.has("data")) {
            		JSONArray data = result.getJSONArray("data");
            		
            		if (data == null) return;
            		
            		final List<AssetItemView> boxlist = new ArrayList<>();
            		
            		for (int i = 0; i < data.length(); i++) {
            			
            			AssetInfo asset = AssetInfo.fromJson(data.getJSONObject(i));
            			// The tab's price type replaces the one parsed from amount, so the filters
            			// below and AssetItemView use the caller's value.
            			asset.setPriceType(priceType);
            			
            			boolean matchingOs = true;
            			// A plugin stays only if its type string names the running system. For
            			// example, on Windows a plugin typed "mac,lin" is skipped.
            			if (asset.getPriceType() == AssetInfo.PRICE_TYPE_PLUGIN) {
            				if (SystemUtils.isWindows() && !asset.getType().contains("win")) matchingOs = false;
            				if (SystemUtils.isMac() && !asset.getType().contains("mac")) matchingOs = false;
            				if (SystemUtils.isUnix() && !asset.getType().contains("lin")) matchingOs = false;
            			}
            			
            			// Free and paid entries whose file URL ends in .zip are skipped.
            			if ( (asset.getPriceType() == AssetInfo.PRICE_TYPE_PAID || asset.getPriceType() == AssetInfo.PRICE_TYPE_FREE) && asset.getFileUrl().endsWith(".zip")) {
        					matchingOs = false;
        				}
            			
            			if (!matchingOs) continue;
            			
            			boxlist.add(new AssetItemView(asset));
            		}
                	
                    Platform.runLater(new Runnable() {
						@Override
						public void run() {
                        	// A response that arrives after the user has switched tabs is dropped,
                        	// so it cannot overwrite the list of the tab now shown.
                        	if (!tab.isSelected()) return;
                        	
                        	assetBox.getChildren().clear();
                        	
                        	for (final AssetItemView item : boxlist) {
                        		assetBox.getChildren().add(item);
                        	}
                        	
                        	boxlist.clear();
                        }
					});
                	
            	}
            }
           
            @Override
            public void onError(final int responseCode)
            {
        		// Only logged; the box keeps whatever it showed before.
        		Logger.getInstance().logError("Asset Gallery", "Failed retrieving assets list, error code: " + responseCode);
            	
            }
        });
        
        // Runs as a daemon, so a pending request does not keep the application running at exit.
        listener.setDaemon(true);
        listener.start();
	}

    /**
     * Releases each card's image through clear2, empties the shared box and detaches the tab's
     * content. After the first call the box is already empty, so later calls only reset their tab.
     */
    private void clearTab(Tab tab) {
        for (Node item : this.assetBox.getChildren()) {
            if (item instanceof AssetItemView) {
            	final AssetItemView itemView = (AssetItemView)item;
                itemView.clear2();
            }
        }
        
        
        this.assetBox.getChildren().clear();
        
        tab.setContent(null);    
    }
    
    /**
     * Clear the panel for destruction
     */
    @Override
    public final void dispose()
    {
        clearTab(this.pagesTab);
        clearTab(this.iconPacksTab);
        clearTab(this.pluginsTab);
        clearTab(this.installedIconPacksTab);
    	
        EventBus2.getInstance().unregister(this);

        this.getChildren().clear();
        
        super.dispose();
    }

	@Override
	public final void onShow() {
		
	}
}
