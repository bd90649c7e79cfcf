package app.action.system;

import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.events2.StreamLogger;
import app.events2.SystemUtils;
import app.events2.VariableResolver;
import app.frames.Messages;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import javafx.scene.layout.Pane;

/**
 * Plays a media file in VLC as a separate process, when VLC is installed. The file lives in the
 * "KEY_PATH" property.
 */
public class VlcAction extends BaseAction {

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public VlcAction() {
        putAttribute("kActionType", "VLC_PLAY_MEDIA_ACTION");
        putAttribute("kName", "Play media in VLC");
        putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_vlc"));
        putAttribute("kCI", 4);
        putAttribute("kColorIndex", 11);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("link_ref", "vlc_play_media");
        putProperty("KEY_PATH", "");
    }

    /** The stored (unresolved) media file, or null when no path is set. */
    public final File getFile() {
        String path = (String) getProperty("KEY_PATH");
        return path == null || path.isEmpty() ? null : new File(path);
    }

    @Override
    public final void execute(StringStore store) {
        File media = new File(VariableResolver.resolve((String) getProperty("KEY_PATH"), store));
        if (!media.exists()) {
            Logger.getInstance().logError("Run Application", "Media file does not exist: " + media.getPath());
            return;
        }
        String vlc = findVlc();
        if (vlc == null) {
            Logger.getInstance().logError("Run Application", "VLC is not installed, cannot play " + media.getPath());
            return;
        }
        try {
            Process p = Runtime.getRuntime().exec(new String[] {vlc, media.getAbsolutePath()});
            new StreamLogger(p.getErrorStream(), "ERROR", "Run Application").start();
        } catch (IOException e) {
            Logger.getInstance().logError("Run Application", "Could not start VLC: " + e.getMessage());
        }
    }

    /** The VLC program: its default install place on Windows and macOS, else "vlc" on the PATH; null when none. */
    static String findVlc() {
        if (SystemUtils.isWindows()) {
            for (String dir : new String[] {System.getenv("ProgramFiles"), System.getenv("ProgramFiles(x86)")}) {
                if (dir != null && new File(dir, "VideoLAN\\VLC\\vlc.exe").isFile()) {
                    return new File(dir, "VideoLAN\\VLC\\vlc.exe").getPath();
                }
            }
            return null;
        }
        if (SystemUtils.isMac() && new File("/Applications/VLC.app/Contents/MacOS/VLC").isFile()) {
            return "/Applications/VLC.app/Contents/MacOS/VLC";
        }
        String pathVar = System.getenv("PATH");
        for (String dir : pathVar == null ? new String[0] : pathVar.split(File.pathSeparator)) {
            if (new File(dir, "vlc").canExecute()) {
                return new File(dir, "vlc").getPath();
            }
        }
        return null;
    }

    @Override
    public final String getLabel() {
        return "[" + Messages.getString("TouchObjectFrame.MenuItem_vlc") + "] " + getProperty("KEY_PATH");
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        if (childPane != null) return childPane;
        childPane = new OptionRow(this);
        childPane.addLabelWithRadius(1, Messages.getString("VlcAction.prefix"));
        childPane.addFileChooserRow(3, (String) getProperty("KEY_PATH"), null, value -> setProperty("KEY_PATH", (String) value), 2);
        return childPane;
    }
}
