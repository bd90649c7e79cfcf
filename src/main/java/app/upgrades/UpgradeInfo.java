/*
 * Holds one upgrade prompt's type, feature id, texts, image and link, which the dialog code reads
 * directly, and reports whether its type is currently unlocked by the license.
 */
package app.upgrades;

import app.core.connection.LicenseManager;

public final class UpgradeInfo {
	
	public int type = -1;
	public int featureId = -1;
	public String message = "";
	public String title = "Upgrade Required";
	public String imageUrl = "";
	public String link = "https://www.product.example";
	public String details = "";
	
	

	public UpgradeInfo(int type, int featureId, String title, String message, String imageUrl, String link) {
		this.type = type;
		this.featureId = featureId;
		this.message = message;
		this.title = title;
		
		this.imageUrl = imageUrl;
		this.link = link;
		
	}
	
	/**
	 * Refreshes the license state on every call before checking whether this type is locked.
	 */
	public final boolean isEnabled() {
		LicenseManager.refresh();
		return !LicenseManager.isFeatureLocked(type);
	}
}
