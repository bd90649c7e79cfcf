package app.obs;

import app.core.model3.OptionItem;
import app.frames.Messages;

import java.util.ArrayList;

/**
 * Quality choices for OBS source images on buttons: 1 low, 2 medium (the default), 3 high. Old
 * files stored the quality by name.
 */
public final class QualityUtil {
    public static final ArrayList<OptionItem> QUALITY_OPTIONS = new ArrayList<>();

    static {
        QUALITY_OPTIONS.add(new OptionItem(1, Messages.getString("Obs.quality_low")));
        QUALITY_OPTIONS.add(new OptionItem(2, Messages.getString("Obs.quality_medium")));
        QUALITY_OPTIONS.add(new OptionItem(3, Messages.getString("Obs.quality_high")));
    }

    private QualityUtil() {
    }

    /**
     * "low", "medium" or "high", ignoring case; any other name gives medium.
     */
    public static int qualityFromName(String name) {
        if ("low".equalsIgnoreCase(name)) {
            return 1;
        }
        if ("high".equalsIgnoreCase(name)) {
            return 3;
        }
        return 2;
    }
}
