package app.core.device;

/**
 * An audio device of the computer (output or input) as reported by the audio helper: its id, its
 * name and the alias shown in pickers, which starts as the name.
 */
public final class AudioSource {
    public String alias;
    private final String id;
    private final String name;

    public AudioSource(String id, String name) {
        this.id = id;
        this.name = name;
        this.alias = name;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }
}
