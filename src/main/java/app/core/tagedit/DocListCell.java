/*
 * Renders each DocEntry in a list as a fixed-width label beside a wrapping hyperlink, using one
 * HBox built per cell and reused for every item that cell shows. On each update the link gets a
 * new action: it opens the entry's URL through WindowUtil when the URL is set and non-empty,
 * otherwise it copies the link text to the system clipboard.
 */
package app.core.tagedit;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;

import app.core.model3.DocEntry;
import app.events2.WindowUtil;

public final class DocListCell extends ListCell<DocEntry>
{
    private Label label;
    private Hyperlink link;
    private HBox row;
    
    /** Constructor */
    public DocListCell()
    {
        super();
        setPrefWidth(300);
        label = new Label();
        // Min, preferred and max width are all 150, so the link column starts at the same position
        // in every row.
        label.setPrefWidth(150);
        label.setMaxWidth(150);
        label.setMinWidth(150);
        label.setStyle("-fx-text-fill: #ffffff; height: 36px;");
        link = new Hyperlink();
        link.setStyle("-fx-text-fill: #ffffff; height: 36px;");
        link.setWrapText(true);
        row = new HBox(label, link);

        HBox.setMargin(label, new Insets(3, 0, 0, 0));
    }

    @Override
    protected final void updateItem(DocEntry entry, boolean empty)
    {
            // super.updateItem runs first so the cell records the new item and empty flag before
            // its graphic is changed.
            super.updateItem(entry, empty);
            
            if (entry != null && !empty)
            {
                label.setText(entry.getLabel());
                link.setText(entry.getLinkText());
                
                if (entry.getUrl() != null && !entry.getUrl().isEmpty())
                {
                    // The handler is replaced on every update, so a cell reused for another entry
                    // never keeps the previous entry's action.
                    link.setOnAction(new EventHandler<ActionEvent>()
                    {
                       public void handle(ActionEvent e)
                       {
                           WindowUtil.openUrl(entry.getUrl());
                       }
                    });
                }
                else
                {
                    link.setOnAction(new EventHandler<ActionEvent>()
                    {
                       public void handle(ActionEvent e)
                       {
                           String text = entry.getLinkText();
                           StringSelection stringSelection = new StringSelection(text);
                           // The AWT system clipboard is used, with the same StringSelection
                           // passed as both the contents and the owner.
                           Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                           clipboard.setContents(stringSelection, stringSelection);
                       }
                    });
                }
                
                setGraphic(row);
            }
            else
                setGraphic(null);
    }

}
