package app.api.events.filewatch;

import java.io.File;

/**
 * Bus event: a watched file was changed on disk.
 */
public final class FileChangedEvent {
    private final File file;

    public FileChangedEvent(File file) {
        this.file = file;
    }

    public final File getFile() {
        return this.file;
    }
}
