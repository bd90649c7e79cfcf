package app.core.audio;

import javax.sound.sampled.Clip;

/** A sound clip that is playing: its id, file, the clip and the id of the action that started it. */
public final class PlayingClip {
    private final long id;
    private final String path;
    private final Clip clip;
    private final String actionId;

    public PlayingClip(long id, String path, Clip clip, String actionId) {
        this.id = id;
        this.path = path;
        this.clip = clip;
        this.actionId = actionId == null ? "" : actionId;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public Clip getClip() {
        return clip;
    }

    public String getActionId() {
        return actionId;
    }

    /** File name of the clip. */
    public String getName() {
        return new java.io.File(path).getName();
    }

    public String getDescription() {
        return getName() + (actionId.isEmpty() ? "" : " (" + actionId + ")");
    }
}
