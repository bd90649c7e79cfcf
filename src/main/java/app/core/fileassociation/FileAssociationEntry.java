package app.core.fileassociation;

/**
 * A file handed to the program at start (file association), waiting to be imported.
 */
public final class FileAssociationEntry {

    private final String filePath;
    private final FileAssociationType type;

    public FileAssociationEntry(String filePath, FileAssociationType type) {
        this.filePath = filePath;
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public FileAssociationType getType() {
        return type;
    }
}
