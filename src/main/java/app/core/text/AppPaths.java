package app.core.text;

import app.core.utilities.Pref;
import app.events2.StringCodec;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every folder the program uses, all under one root: the system property app.data.dir, or
 * ".remote-deck" in the user's home. The property is read on each call. No getter ends with a
 * separator; callers append File.separator and the file name.
 *
 * The user's data (pages, icons, plugins, values, flows, config.properties) lives in the "data"
 * folder below the root. The daily backup copies that folder and a restore deletes and replaces
 * it, so the backups, log.txt and the preferences sit beside it, not inside it.
 */
public final class AppPaths {

    /** Path of the default page "(main)", relative to the pages folder like every page path. */
    public static String defaultPage = File.separator + "(main).tml";

    private AppPaths() {
    }

    private static String root() {
        String dir = System.getProperty("app.data.dir");
        if (dir == null || dir.isBlank()) {
            dir = System.getProperty("user.home") + File.separator + ".remote-deck";
        }
        return new File(dir).getAbsolutePath();
    }

    private static String under(String parent, String name) {
        return parent + File.separator + name;
    }

    /** The root itself: log.txt and preferences.properties. */
    public static String getAppDataPath() {
        return root();
    }

    /** The user's data folder, the one that is backed up and restored. */
    public static String getDataDirectory() {
        return under(root(), "data");
    }

    public static String getDataPath() {
        return getDataDirectory();
    }

    public static String getDataFolder() {
        return getDataDirectory();
    }

    /** Button and page images. */
    public static String getIconFolder() {
        return under(getDataDirectory(), "icons");
    }

    public static String getIconsDirectory() {
        return getIconFolder();
    }

    public static String getImagesDirectory() {
        return getIconFolder();
    }

    public static String getImageDirectory() {
        return getIconFolder();
    }

    public static String getImageDir() {
        return getIconFolder();
    }

    /** The pages root; a page path is the page file's path below it, starting with a separator. */
    public static String getPagesDirectory() {
        return under(getDataDirectory(), "pages");
    }

    public static String getRootPath() {
        return getPagesDirectory();
    }

    public static String getBasePath() {
        return getPagesDirectory();
    }

    public static String getPluginFolder() {
        return under(getDataDirectory(), "plugins");
    }

    public static String getPluginsFolder() {
        return getPluginFolder();
    }

    public static String getPluginsDirectory() {
        return getPluginFolder();
    }

    public static String getIconPackPath() {
        return under(getDataDirectory(), "iconpacks");
    }

    /** Media files taken over from imported pages. */
    public static String getImportFolder() {
        return under(getDataDirectory(), "import");
    }

    public static String getInstalledAssetsDirectory() {
        return under(getDataDirectory(), "assets");
    }

    /** A named folder inside the data folder, e.g. "lightroom". */
    public static String getSubDirectory(String name) {
        return under(getDataDirectory(), name);
    }

    public static String getBackupDirectory() {
        return under(root(), "backups");
    }

    public static String getLogsDirectory() {
        return under(root(), "logs");
    }

    public static String getCacheDirectory() {
        return under(root(), "cache");
    }

    /** Promo images of the asset gallery, downloaded on demand. */
    public static String getAssetImagesDirectory() {
        return under(getCacheDirectory(), "assets");
    }

    public static String getTempDir() {
        return under(root(), "temp");
    }

    /** Scratch files written while a page archive is being built. */
    public static String getWorkFolder() {
        return under(root(), "work");
    }

    /** Creates the folders that MainStage does not create itself; existing ones are left alone. */
    public static void prepareFolders() {
        new File(getIconPackPath()).mkdirs();
        new File(getImportFolder()).mkdirs();
        new File(getInstalledAssetsDirectory()).mkdirs();
        new File(getAssetImagesDirectory()).mkdirs();
        new File(getTempDir()).mkdirs();
        new File(getWorkFolder()).mkdirs();
    }

    /** A new random id. */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    public static String createId() {
        return generateId();
    }

    public static String createNonce() {
        return generateId();
    }

    /** A new id for one plugin action instance; plugins address their data updates with it. */
    public static String getDefaultCategory() {
        return generateId();
    }

    /**
     * True when a device's security code is not among the allowed codes. The allowed codes are the
     * stored camera list (StringCodec-encoded JSON [{name, code}], extended by the "allow" action of
     * the security notification) or, while that is empty, the older "|" separated code list.
     * Codes compare without regard to case; a blank code is never allowed.
     */
    public static boolean isCodeBlocked(String code) {
        if (code == null || code.isBlank()) {
            return true;
        }
        Pref pref = Pref.getInstance();
        String list = pref.getCameraListJson();
        if (list == null || list.trim().isEmpty()) {
            for (String allowed : pref.getCameraCodes().split("\\|")) {
                if (allowed.equalsIgnoreCase(code)) {
                    return false;
                }
            }
            return true;
        }
        try {
            JSONArray cameras = new JSONArray(StringCodec.decode(list));
            for (int i = 0; i < cameras.length(); i++) {
                JSONObject camera = cameras.getJSONObject(i);
                if (camera.optString("code").equalsIgnoreCase(code)) {
                    return false;
                }
            }
        } catch (Exception e) {
            // an unreadable list allows no code
        }
        return true;
    }

    public static boolean isInvalidSecurityCode(String code) {
        return isCodeBlocked(code);
    }

    public static boolean isSecurityCode(String code) {
        return isCodeBlocked(code);
    }
}
