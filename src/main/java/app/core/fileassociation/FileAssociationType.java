package app.core.fileassociation;

import app.frames.Messages;

/**
 * The file types the program can be opened with, each by its extension: plugin (tpp), button
 * (tpb), events (tpe), flow (tpf), icon pack (tpi) and page archive (tpz). The extension is also
 * the key the pending-import list is written with.
 */
public enum FileAssociationType {
    TPP("tpp", "FileAssociation.type_plugin"),
    TPB("tpb", "FileAssociation.type_button"),
    TPE("tpe", "FileAssociation.type_events"),
    TPF("tpf", "FileAssociation.type_flow"),
    TPI("tpi", "FileAssociation.type_icon_pack"),
    TPZ("tpz", "FileAssociation.type_page_archive");

    private final String extension;
    private final String nameKey;

    FileAssociationType(String extension, String nameKey) {
        this.extension = extension;
        this.nameKey = nameKey;
    }

    public String getExtension() {
        return extension;
    }

    public String getKey() {
        return getExtension();
    }

    /** The kind of file as shown in "do you want to import ..." (e.g. "page archive"). */
    public String getDisplayName() {
        return Messages.getString(nameKey);
    }

    public boolean matches(String path) {
        return path != null && path.toLowerCase().endsWith("." + extension);
    }
}
