/*
 * Builds the card shown for one AssetInfo in the market list: an image on the left, name, author
 * and description in the middle, and a column with an action button and the download count. The
 * image comes from the promo URL when one is set. It is read from the local asset image cache if a
 * plain-named copy exists, and otherwise fetched from the shop and copied into that cache by a
 * background thread. Only without a promo URL is imageUrl used. The action button opens the
 * details page for plugins and starts a confirmed download for everything else, and plugins also
 * get a support button.
 */
package app.assets;

import app.core.dialogs.AlertDialogs;
import app.core.log.Logger;
import app.core.text.AppPaths;
import app.events2.ImageLoader;
import app.events2.ImageUtil;
import app.events2.Notification;
import app.events2.WindowUtil;
import app.frames.Messages;

import java.io.File;
import java.net.URL;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import javax.imageio.ImageIO;

public final class AssetItemView extends StackPane
{
    private ImageView imageView = null;

    public AssetItemView(final AssetInfo assetInfo) 
    {
    	HBox root = new HBox();
    	// The margin applies when this card is placed in a VBox, as AssetsMarketPanel does with
    	// its asset box.
    	VBox.setMargin(this, new Insets(10, 10, 10, 10));
    	root.setStyle("-fx-background-color: #444444;"
    			+ "-fx-padding: 16px 16px 16px 16px;"
    			+ "-fx-background-radius: 10px;");
    	
    	
        imageView = new ImageView();
        imageView.setFitWidth(200);
        imageView.setCache(false);
        imageView.setStyle("-fx-background-radius: 10px;");
        
        // Set as soon as a promo URL exists, even for a remote image that is still loading, so
        // imageUrl serves only assets without a promo URL.
        boolean isFoundImg = false;
        
        if (assetInfo.getPromoImageUrl() != null && !assetInfo.getPromoImageUrl().isBlank()) {
            // Only a single plain file name may be used as a path inside the cache directory.
            // Other names are still shown from the server but are neither looked up nor saved
            // locally.
            final boolean promoCacheable = isPlainFileName(assetInfo.getPromoImageFileName());
            File promoFile = new File(AppPaths.getAssetImagesDirectory() + File.separator + assetInfo.getPromoImageFileName());
            if (promoCacheable && promoFile.exists()) {
                // Width 200 with height 0 keeps the aspect ratio. The last argument loads in the
                // background, so building the card does not wait for the image.
                Image image = new Image(promoFile.toURI().toString(), 200, 0, true, true, true);
                imageView.setImage(image);
                isFoundImg = true;
            } else {
                // Try to download the file
            	final String imgUrl = "https://www.asset-shop.example/showImage.php?path=" + assetInfo.getPromoImageFileName();
            	
                final Image image = new Image(imgUrl, 200, 0, true, true, true);
                // Runs when the error flag changes, which JavaFX sets when the background load
                // fails. The failure only goes to standard error.
                image.errorProperty().addListener(observable -> {
                    System.err.println("Error Loading Image " + image.getUrl());
                    image.getException().printStackTrace();
                });

                imageView.setImage(image);
                isFoundImg = true;
                // save the downloaded image to the local cache
                if (promoCacheable) {
                    // Downloads the URL a second time with ImageIO and writes it under the same
                    // name, using the extension without its dot as the format name. A failed
                    // fetch, an unsupported format (read returns null, so write throws) or a write
                    // error is only logged, and the card keeps the image JavaFX loaded.
                    Thread thread = new Thread(() -> {
                        try {
                            // Creates the cache directory on first use; mkdirs does nothing if it
                            // already exists.
                            new File(AppPaths.getAssetImagesDirectory()).mkdirs();
                            ImageIO.write(ImageIO.read(new URL(imgUrl)),
                                    ImageUtil.getFileExtension(assetInfo.getPromoImageFileName()).replace(".", ""), new File(AppPaths.getAssetImagesDirectory() + File.separator + assetInfo.getPromoImageFileName()));
                        } catch (Exception e) {
                            Logger.getInstance().logError("Asset Gallery", "Could not save asset image file: " + e.getMessage());
                        }
                    });
                    thread.start();
                }
            }
        }
        
        if (!isFoundImg) {
	        if (assetInfo.getImageUrl() != null && !assetInfo.getImageUrl().isBlank()) {
		    	Image image = new Image(assetInfo.getImageUrl(), 200, 0, true, true, true);
		        imageView.setImage(image);
	        }
        }
        
        root.getChildren().add(imageView);
        
        
        VBox dataBox = new VBox();
        
        Label lbName = new Label(assetInfo.getName());
        lbName.setStyle("-fx-text-fill: #82abff;"
        		+ "-fx-font-size: 18px;");
        VBox.setMargin(lbName, new Insets(0, 0, 0, 10));
        
        
        // Only the "&amp;" escape is turned back into "&". Other entities stay as text.
        Label lbAuthor = new Label("by " + (assetInfo.getAuthor() == null ? "" : assetInfo.getAuthor().replace("&amp;", "&")));
        lbAuthor.setStyle("-fx-text-fill: white;"
        		+ "-fx-font-size: 10px;");
        VBox.setMargin(lbAuthor, new Insets(0, 0, 0, 10));
        
        Label lbDescription = new Label(assetInfo.getDescription());
        lbDescription.setStyle("-fx-text-fill: white;");
        lbDescription.setWrapText(true);
        VBox.setMargin(lbDescription, new Insets(10, 10, 10, 10));
        Notification.setControlWidth(lbDescription, 300);
        
        dataBox.getChildren().addAll(lbName, lbAuthor, lbDescription);
        root.getChildren().add(dataBox);
        
        // button box
        VBox buttonBox = new VBox();
        
        String labelInstall = Messages.getString("AssetItemView.label_install");
        // Plugins are not downloaded from here, so their button is labelled as a link to more
        // information.
        if (assetInfo.getPriceType() == AssetInfo.PRICE_TYPE_PLUGIN) {
        	labelInstall = Messages.getString("General.more_info");
        }
        
        final Button btnDownload = new Button(labelInstall);
        btnDownload.setStyle("-fx-pref-height: 36px;"
        		+ "-fx-background-color: #4682b4;"
        		
        		+ "-fx-background-radius: 6;"
        		+ "-fx-text-fill: #ffffff;");
        
        btnDownload.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent arg0)
            {
            	// Returns before the confirmation, so plugins never reach startDownload.
            	if (assetInfo.getPriceType() == AssetInfo.PRICE_TYPE_PLUGIN) {
            		WindowUtil.openUrl("https://www.asset-shop.example/assetsdb/assets-details.php?id=" + assetInfo.getAssetId() + "&name=" + assetInfo.getName() + "&type=plugin");
            		return;
            	}
            	
                final boolean confirmResult = AlertDialogs.confirm(Messages.getString("AssetItemView.sure_to_download_this_asset"));
                if (confirmResult) {
                    // The numeric id becomes the download identifier string. fileSize may be the
                    // 102400 default when the JSON gave none.
                    startDownload(assetInfo.getFileUrl(), assetInfo.getName(), assetInfo.getFileSize(), assetInfo.getAssetId() + "");
                }
            }
        });
        Notification.setControlWidth(btnDownload, 150);
        buttonBox.getChildren().add(btnDownload);
        
        if (assetInfo.getPriceType() == AssetInfo.PRICE_TYPE_PLUGIN) {
	        final Button btnSupport = new Button(Messages.getString("General.get_support"));
	        btnSupport.setStyle("-fx-pref-height: 36px;"
	        		+ "-fx-background-color: #4682b4;"
	        		
	        		+ "-fx-background-radius: 6;"
	        		+ "-fx-text-fill: #ffffff;");
        
	        btnSupport.setOnAction(new EventHandler<ActionEvent>()
	        {
	            @Override
	            public void handle(ActionEvent arg0)
	            {
	            	if (assetInfo.getSupportLink() != null && !assetInfo.getSupportLink().isBlank()) {
	            		// A link starting with "#" is treated as a channel name and shown inside a
	            		// message instead of being opened, e.g. "#help". Surrounding spaces are
	            		// trimmed first.
	            		if (assetInfo.getSupportLink().trim().startsWith("#")) {
	            			AlertDialogs.showMessage(Messages.getString("Marketplace.msg_support_on_our_discord_server", assetInfo.getSupportLink().trim()));
	            		} else {
	            			WindowUtil.openUrl(assetInfo.getSupportLink());
	            		}
	            		
	            		return;
	            	}
	
	            	// Reached when the asset has no support link or only whitespace.
	            	AlertDialogs.showMessage(Messages.getString("Marketplace.msg_unknown_support_on_our_discord_server"));
	                
	            }
	        });
	        Notification.setControlWidth(btnSupport, 150);
	        buttonBox.getChildren().add(btnSupport);
	        VBox.setMargin(btnSupport, new Insets(10, 0, 0, 0));
        }
        
        Label lbDownloads = new Label("Downloads: " + assetInfo.getDownloads());
        lbDownloads.setStyle("-fx-text-fill: white;"
        		+ "-fx-font-size: 16px;");
        VBox.setMargin(lbDownloads, new Insets(10, 0, 0, 10));
        
        buttonBox.getChildren().add(lbDownloads);
        root.getChildren().add(buttonBox);
        
        Notification.setPaneWidth(root, 714);
        
        this.getChildren().add(root);
    }
    
    /**
     * Strips one leading slash, as produced by getPromoImageFileName. It then accepts the rest
     * only if it is non-empty, not "." or "..", and free of slashes, backslashes and colons, so it
     * names one entry directly inside the cache directory. "/p.png" passes, "//p.png" fails on the
     * remaining slash, and null fails at once.
     */
    private static boolean isPlainFileName(final String fileName)
    {
        if (fileName == null) return false;
        final String name = fileName.startsWith("/") ? fileName.substring(1) : fileName;
        return !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(':') < 0;
    }
    
    /**
     * Hands the URL, name, size and identifier to a new ActionStore and shows it. The card keeps
     * no reference to it.
     */
    protected static void startDownload(final String url, final String fileName, final long fileSize, final String downloadIdentifier) 
    {
    	ActionStore downloadDialog = new ActionStore(url, fileName, fileSize, downloadIdentifier);
        downloadDialog.show();
    }
    
    /**
     * Called by AssetsMarketPanel.clearTab. It leaves the image view with no image and removes the
     * card's content, so the card is empty when the box drops it.
     */
    public void clear2() {
        this.imageView.setImage(ImageLoader.getInstance().getDefaultImage());
        this.imageView.setImage(null);
        
        this.getChildren().clear();
    }
}
