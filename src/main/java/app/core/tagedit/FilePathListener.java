package app.core.tagedit;

/**
 * Told a file path field's new path (typed or chosen) and asked to open a file chooser when its
 * browse button is clicked.
 */
public interface FilePathListener {
    void onPathChanged(String path);

    void onBrowse(FilePathField field);
}
