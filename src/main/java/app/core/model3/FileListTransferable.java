/*
 * Wraps a list for clipboard or drag-and-drop transfer and advertises only the Java file-list
 * flavor.
 */
package app.core.model3;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;

public final class FileListTransferable implements Transferable {
    private List files;

    public FileListTransferable(List files) {
        this.files = files;
    }

    @Override
    public final DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{DataFlavor.javaFileListFlavor};
    }

    @Override
    public final boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.javaFileListFlavor.equals(flavor);
    }

    @Override
    public final Object getTransferData(DataFlavor flavor) {
        // Returns the stored list itself, not a copy, whatever flavor is asked for.
        return files;
    }
}
