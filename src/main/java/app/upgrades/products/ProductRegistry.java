package app.upgrades.products;

import app.frames.Messages;
import app.upgrades.UpgradeInfo;

import java.net.URL;

/**
 * The upgrade prompts by feature id: -1 plugins, 801 more than two pages, 802 grid size,
 * 803 values and folders, 807 page background colour. All of them are unlocked by the Pro
 * upgrade (type 1), so the prompt shows the Pro feature list; 601 is the icon editor upgrade
 * (type 601, the prompt shows how to buy it on the phone). Each call gives a new UpgradeInfo,
 * because callers fill in its details.
 */
public final class ProductRegistry {

    /** Upgrade type of the Pro upgrade. */
    public static final int TYPE_PRO = 1;

    private ProductRegistry() {
    }

    /** Upgrade type of the icon editor upgrade. */
    public static final int TYPE_ICON_EDITOR = 601;

    public static UpgradeInfo getUpgradeInfo(int featureId) {
        if (featureId == TYPE_ICON_EDITOR) {
            URL steps = ProductRegistry.class.getResource("/resources/android_buy_three_steps.png");
            return new UpgradeInfo(TYPE_ICON_EDITOR, featureId,
                    Messages.getString("Upgrades.icon_editor_title"),
                    Messages.getString("Upgrades.icon_editor_description"),
                    steps == null ? "" : steps.toExternalForm(), "https://www.product.example");
        }
        UpgradeInfo info = new UpgradeInfo(TYPE_PRO, featureId,
                Messages.getString("Upgrades.GoPro_title"),
                Messages.getString("Upgrades.GoPro_description"),
                "", "https://www.product.example");
        switch (featureId) {
            case -1:
                info.details = Messages.getString("ProUpgrade.msg_use_plugin_needs_pro");
                break;
            case 801:
                info.details = Messages.getString("ProUpgrade.msg_multiple_pages_needs_pro");
                break;
            case 802:
                info.details = Messages.getString("ProUpgrade.msg_change_grid_size_needs_pro");
                break;
            case 803:
                info.details = Messages.getString("ProUpgrade.msg_global_states_needs_pro");
                break;
            case 807:
                info.details = Messages.getString("ProUpgrade.msg_page_background_color_needs_pro");
                break;
            default:
                break;
        }
        return info;
    }

    public static UpgradeInfo get(int featureId) {
        return getUpgradeInfo(featureId);
    }

    public static UpgradeInfo getUpgrade(int featureId) {
        return getUpgradeInfo(featureId);
    }

    public static UpgradeInfo getProduct(int featureId) {
        return getUpgradeInfo(featureId);
    }
}
