/*
 * Holds the catalog data of one shop asset, read from a JSON object by fromJson and then exposed
 * through getters. Only keys present in the JSON overwrite the field defaults, so a missing key
 * leaves null, 0 or the initial value shown on the field. The description is turned from simple
 * HTML into plain text, and getPromoImageFileName derives a cache file name from the promo image
 * URL. priceType is the one field that can be changed after parsing.
 */
package app.assets;

import app.core.log.Logger;

import org.json.JSONObject;

public final class AssetInfo
{
    /**
     * Price type codes compared by AssetItemView and AssetsMarketPanel. A parsed asset with no
     * "amount" key keeps priceType 0, which matches none of them.
     */
    public static final int PRICE_TYPE_FREE = 1;
    public static final int PRICE_TYPE_PAID = 2;
    public static final int PRICE_TYPE_PLUGIN = 3;
    
	private String name;
    private String description;
    private String imageUrl;
    private String fileUrl;
    private String author;
    private String promoImageUrl;
    private int assetId = 0;
    private int priceType;
    private int downloads;
    
    private String supportLink = "";
    
    /**
     * Fallback size of 102400 bytes, kept when the JSON has no fileSize. It is passed on to
     * startDownload as the asset's size.
     */
    private long fileSize = 100 * 1024;
    private String type; // platforms, checked for "win", "mac" and "lin"

    /**
     * Create an asset from a JSON object.
     *
     * @param obj The JSONObject containing the data for the asset
     * @return An AssetInfo instance with the fields set that are present in the json object
     */
    public static AssetInfo fromJson(final JSONObject obj)
    {
        final AssetInfo repo = new AssetInfo();
        
        if (obj.has("id"))
        {
        	// A key that is present but cannot be read as the requested type makes the org.json
        	// getter throw JSONException, which fromJson does not catch.
        	repo.assetId = obj.getInt("id");
        }
        
        if (obj.has("name"))
        {
            repo.name = obj.getString("name");
        }
        
        if (obj.has("description"))
        {
            // List and break tags become line separators and list items get a dash prefix. For
            // example, "<ul><li>A</li></ul>" turns into separators around "- A", which trim
            // reduces to "- A". Any other tags stay in the text.
            repo.description = obj.getString("description")
            		.replace("<br>", System.lineSeparator())
            		.replace("<ol>", System.lineSeparator())
            		.replace("</ol>", System.lineSeparator())
            		.replace("<ul>", System.lineSeparator())
            		.replace("</ul>", System.lineSeparator())
            		.replace("<li>", "- ")
            		.replace("&quot;", "\"")
            		.replace("</li>", System.lineSeparator())
            		.trim();
        }
        
        // imgUrl
        if (obj.has("imgUrl")) {
            repo.imageUrl = obj.getString("imgUrl");
        }
        
        // promoImgUrl
        if (obj.has("promoImgUrl")) {
            repo.promoImageUrl = obj.getString("promoImgUrl");
        }
        
        // fileUrl
        if (obj.has("fileUrl")) {
            repo.fileUrl = obj.getString("fileUrl");
        }
        
        // fileSize
        if (obj.has("fileSize")) {
            repo.fileSize = obj.getLong("fileSize");
        }
        
        // author
        if (obj.has("author")) {
            repo.author = obj.getString("author");
        }
        
        // authorWebsite
        if (obj.has("authorWebsite")) {
            obj.getString("authorWebsite");
        }
        
        // amount
        if (obj.has("amount")) {
            obj.getInt("amount");
            // The presence of an amount marks the asset as paid. AssetsMarketPanel.loadRemoteItems
            // then overwrites this with the price type of the tab being loaded.
            repo.priceType = PRICE_TYPE_PAID;
        }
        
        // downloads
        if (obj.has("downloads")) {
            repo.downloads = obj.getInt("downloads");
        }
        
        // gridx
        if (obj.has("gridx")) {
            obj.getInt("gridx");
        }
        
        // gridy
        if (obj.has("gridy")) {
            obj.getInt("gridy");
        }

        // supportLink
        if (obj.has("supportLink")) {
            repo.supportLink = obj.getString("supportLink");
        }
        
        // endpoint
        if (obj.has("endpoint")) {
            obj.getString("endpoint");
        }
        
        // type
        if (obj.has("type")) {
            repo.type = obj.getString("type");
        }
        
        return repo;
    }


	public String getPromoImageUrl() {
		return promoImageUrl;
	}


	public int getAssetId() {
		return assetId;
	}


	public String getName() {
		return name;
	}


	public String getDescription() {
		return description;
	}


	public int getDownloads() {
		return downloads;
	}


	public String getImageUrl() {
		return imageUrl;
	}


	public String getFileUrl() {
		return fileUrl;
	}


	public String getAuthor() {
		return author;
	}


	public int getPriceType() {
		return priceType;
	}
	
	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}


	public long getFileSize() {
		return fileSize;
	}


	public String getSupportLink() {
		return supportLink;
	}


	public String getPromoImageFileName() {
		if (this.promoImageUrl != null && !this.promoImageUrl.isBlank()) {
			try {
				final int lastIndex = this.promoImageUrl.lastIndexOf("/");
				if (lastIndex == -1) return this.promoImageUrl;
				
				return this.promoImageUrl.substring(lastIndex);
			} catch (Exception e) {
				Logger.getInstance().logError("Asset Gallery", "Could not load Promo image file: " + e.getMessage());
			}
		}
		return "placeholder_image.png";
	}


	public String getType() {
		return type;
	}
}
