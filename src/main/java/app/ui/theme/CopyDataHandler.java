/*
 * Copies the owner's document list to the system clipboard as plain text: a fixed header line, a
 * blank line, then one "name: value" line for each DocEntry, in list order.
 */
package app.ui.theme;

import app.core.model3.DocEntry;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class CopyDataHandler implements EventHandler<ActionEvent> {

    private DetailWindow owner;

    CopyDataHandler(DetailWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent t) {
        String content = "Deskpad desktop data: \n\n";
        for (DocEntry entry : owner.docList.getItems()) {
            content += entry.getName() + ": " + entry.getValue() + "\n";
        }
        StringSelection stringSelection = new StringSelection(content);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The StringSelection is passed as both the contents and the clipboard owner, since
        // StringSelection also implements ClipboardOwner.
        clipboard.setContents(stringSelection, stringSelection);
    }
}
