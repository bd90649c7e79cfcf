package app.action.audio.model;

import app.action.audio.event.PlayAudioEvent;
import app.core.action.BaseAction;
import app.core.audio.AudioManager;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.events2.EventBus2;
import app.events2.VariableResolver;
import app.frames.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

/**
 * Plays an audio file at full volume through the audio player (PlayAudioEvent on the bus). The
 * file lives in the "kPA" property.
 */
public class PlayAudioFileAction extends BaseAction {
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public PlayAudioFileAction() {
        putAttribute("kActionType", "PLAY_AUDIO_FILE_ACTION");
        putAttribute("kName", "Play audio file");
        putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_play_audio_file"));
        putAttribute("kCI", 4);
        putAttribute("kColorIndex", 11);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("link_ref", "play_audio_file");
        putProperty("kPA", "");
    }

    /** The stored (unresolved) audio file, or null when no path is set. */
    public final File getAudioFile() {
        String path = (String) getProperty("kPA");
        return path == null || path.isEmpty() ? null : new File(path);
    }

    @Override
    public final void execute(StringStore store) {
        String path = VariableResolver.resolve((String) getProperty("kPA"), store);
        if (path == null || !new File(path).exists()) {
            Logger.getInstance().logError("Media Playback", "Audio file does not exist: " + path);
            return;
        }
        // The player listens on the bus once it exists.
        AudioManager.getInstance();
        EventBus2.getInstance().post(new PlayAudioEvent(path, 100));
    }

    @Override
    public final String getLabel() {
        return "[" + Messages.getString("TouchObjectFrame.MenuItem_play_audio_file") + "] " + getProperty("kPA");
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        if (childPane != null) return childPane;
        childPane = new OptionRow(this);
        ArrayList<String> types = new ArrayList<>();
        types.add("*.wav");
        types.add("*.mp3");
        childPane.addLabelWithRadius(1, Messages.getString("TouchObjectFrame.MenuItem_play_audio_file"));
        childPane.addFileChooserRow(3, (String) getProperty("kPA"), types, value -> setProperty("kPA", (String) value), 1);
        return childPane;
    }
}
