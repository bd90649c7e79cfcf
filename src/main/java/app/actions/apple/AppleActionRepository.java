package app.actions.apple;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The macOS speech voices, read from "say -v ?" by reloadActions. The first entry is "Default",
 * which makes the speech action use the system voice.
 */
public final class AppleActionRepository {
    /** A line of "say -v ?": the name (may hold spaces), the language code, then "# sample". */
    private static final Pattern VOICE_LINE = Pattern.compile("^(.+?)\\s+([a-z]{2,3}[_-][A-Za-z0-9]+)\\s+#.*$");

    private static final AppleActionRepository instance = new AppleActionRepository();

    private volatile List<ActionStore> voices = defaultList();

    private AppleActionRepository() {
    }

    public static AppleActionRepository getInstance() {
        return instance;
    }

    private static List<ActionStore> defaultList() {
        List<ActionStore> list = new ArrayList<>();
        list.add(new ActionStore("Default", null));
        return list;
    }

    public final void reloadActions() {
        List<ActionStore> list = defaultList();
        try {
            Process process = new ProcessBuilder("say", "-v", "?").redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    ActionStore voice = parseVoice(line);
                    if (voice != null) {
                        list.add(voice);
                    }
                }
            }
        } catch (IOException e) {
            // No "say" command: only the default voice is offered.
        }
        this.voices = list;
    }

    /** The voice of one line of "say -v ?", or null for a line of another shape. */
    static ActionStore parseVoice(String line) {
        Matcher m = VOICE_LINE.matcher(line);
        return m.matches() ? new ActionStore(m.group(1).trim(), m.group(2)) : null;
    }

    /** The voice with that name (any case), or null. */
    public final ActionStore findByName(String name) {
        for (ActionStore voice : this.voices) {
            if (voice.getName().equalsIgnoreCase(name)) {
                return voice;
            }
        }
        return null;
    }

    public final List<ActionStore> getAll() {
        return new ArrayList<>(this.voices);
    }
}
