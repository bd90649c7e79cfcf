/*
 * Abstract StackPane base for slots that take dropped files or text and hand them to a
 * DropListener. The JavaFX drag handlers set up in the constructor accept drags carrying files or
 * plain text starting with "pmc-", and on drop pass the first file's absolute path or the text
 * with "pmc-" removed. It also implements the AWT DropTargetListener, where only drop does any
 * work, and only after enableDrops; that path also forwards just the first file. Subclasses supply
 * content, sizes and refresh, while the base keeps a slot position and moves itself with translate
 * animations. release detaches the listener and both JavaFX handlers.
 */
package app.core.tagedit;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;

import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.event.EventHandler;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import app.core.model3.ButtonModel;

public abstract class DropZonePane extends StackPane implements DropTargetListener
{
    /**
     * Receives dropped paths and texts; set by setDropListener and cleared by release.
     */
    DropListener dropListener;
    
    /**
     * Checked only by the AWT drop method; the JavaFX handlers ignore it. It starts false and only
     * enableDrops changes it.
     */
    private boolean acceptDrops = false;
    /**
     * Both slot coordinates start at -1 and change through setSlot or subclasses.
     */
    protected int slotX = -1;
    protected int slotY = -1;
    public boolean dropEnabled = true;

    /******************************************************************************
     * 
     * Constructor
     * 
     ******************************************************************************/
    public DropZonePane()
    {
        this.setOnDragOver(new EventHandler <DragEvent>()
        {
            @Override
            public void handle(DragEvent event)
            {
                /* data is dragged over the target */
                /* accept it only if it is not dragged from the same node 
                 * and if it has files or a pmc- string */
                if (event.getGestureSource() != this
                        && event.getDragboard().hasFiles())
                {
                    /* allow for both copying and moving, whatever user chooses */
                    event.acceptTransferModes(TransferMode.ANY);
                }
                else
                if (event.getGestureSource() != this
                && event.getDragboard().hasString() && 
                event.getDragboard().getContent(DataFormat.PLAIN_TEXT)
                     .toString().startsWith("pmc-"))
                {
                    /* allow for both copying and moving, whatever user chooses */
                    event.acceptTransferModes(TransferMode.ANY);
                }
                
                // Consuming keeps the drag-over event from also reaching handlers of parent nodes.
                event.consume();
            }
        });
        
        this.setOnDragDropped(new EventHandler <DragEvent>()
        {
            @Override
            public void handle(DragEvent event)
            {
                /* data dropped */
                /* pass a dropped file or pmc- string on to the listener */
                Dragboard db = event.getDragboard();
                boolean success = false;

                // Only the first file of the drop is passed on, as an absolute path.
                if (db.hasFiles())
                {
                    dropListener.onFileDropped(db.getFiles().get(0).getAbsolutePath());
                    success = true;
                }
                
                // This is not an else branch: a drop carrying both files and "pmc-" text reports
                // both, the file first.
                if (db.hasString() && 
                db.getContent(DataFormat.PLAIN_TEXT).toString().startsWith("pmc-"))
                {
                    // replace removes every "pmc-", not just the leading one; for example
                    // "pmc-item" is passed on as "item".
                    dropListener.onTextDropped(
                            db.getContent(DataFormat.PLAIN_TEXT).toString()
                            .replace("pmc-", ""));
                    success = true;
                }
                
                /* let the source know whether the data was 
                 * successfully transferred and used */
                event.setDropCompleted(success);
                event.consume();
            }
        });
    }
    
    /******************************************************************************
     * Add content to dropzone
     ******************************************************************************/
    public abstract void populate(ButtonModel model, int width, int height,
                                  boolean smallIcons, float opacity);
    
    /******************************************************************************
     * Can this zone accept the dragged item?
     ******************************************************************************/
    public abstract boolean canAccept();
    
    /******************************************************************************
     * Get width
     ******************************************************************************/
    public abstract double getItemWidth();
    
    /******************************************************************************
     * Get height
     ******************************************************************************/
    public abstract double getItemHeight();
    
    /******************************************************************************
     * Refresh content
     ******************************************************************************/
    public abstract void refresh(); 

    /******************************************************************************
     * Release resources
     ******************************************************************************/
    public void release()
    {
        // After release the pane no longer reacts to JavaFX drags; the AWT drop path checks
        // dropListener for null and so skips the listener call.
        dropListener = null;
        this.setOnDragOver(null);
        this.setOnDragDropped(null);
    }
    
    public final int getSlotX()
    {
        return this.slotX;
    }

    public final int getSlotY()
    {
        return this.slotY;
    }

    /**
     * Both coordinates are stored together; getSlotX and getSlotY return them unchanged.
     */
    public final void setSlot(int x, int y)
    {
        this.slotX = x;
        this.slotY = y;
    }
    
    /* ***************************************************************************
     * Drag entered
     * 
     * (non-Javadoc)
     * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
     *****************************************************************************/
    @Override
    public void dragEnter(DropTargetDragEvent dtde)
    {
        
    }

    /* ***************************************************************************
     * Drag exit
     * 
     * (non-Javadoc)
     * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
     *****************************************************************************/
    @Override
    public void dragExit(DropTargetEvent dtde)
    {
        
    }

    /* ***************************************************************************
     * Drag over
     * 
     * (non-Javadoc)
     * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
     *****************************************************************************/
    @Override
    public void dragOver(DropTargetDragEvent dtde)
    {
        
    }

    /* ***************************************************************************
     * Dropped
     * 
     * (non-Javadoc)
     * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
     *****************************************************************************/
    @Override
    @SuppressWarnings("unchecked")
    public void drop(DropTargetDropEvent dtde)
    {
        // Returns before touching the event until enableDrops has been called.
        if (!acceptDrops)
            return;
        
        try 
        {
            Transferable tr = dtde.getTransferable();
            DataFlavor[] fls = tr.getTransferDataFlavors();
            
            // Flavors are scanned in the order offered; the first Java file list flavor is handled
            // and the method returns, and a drop without one reaches the rejection after the loop.
            for (int i = 0; i < fls.length; i++)
            {
                if (fls[i].isFlavorJavaFileListType())
                {
                    // The drop is accepted as a copy before the transfer data is read.
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);
                    
                    java.util.List <File> files =
                       (java.util.List <File>)tr.getTransferData(fls[i]);
                    
                    /* Only the first file is used */
                    
                    File firstFile = files.get(0);
                    // getPath keeps the path as the File holds it, unlike the absolute path passed
                    // by the JavaFX handler.
                    String filePath = firstFile.getPath();
                    // Success is reported to the drag source before the listener runs.
                    dtde.dropComplete(true);
                    
                    if (dropListener != null)
                        dropListener.onFileDropped(filePath);

                    return;
                }
            }
            
            System.out.println("Drop failed: " + dtde);
            dtde.rejectDrop();
        }
        catch (Exception e) 
        {
            // Any failure while reading, such as an empty file list making get(0) throw, is
            // printed and the drop rejected.
            e.printStackTrace();
            dtde.rejectDrop();
        } 
    }

    /* ***************************************************************************
     * Drop action changed 
     * 
     * (non-Javadoc)
     * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
     *****************************************************************************/
    @Override
    public void dropActionChanged(DropTargetDragEvent dtde)
    {
        
    }

    /******************************************************************************
     * Enable drops
     ******************************************************************************/
    public final void enableDrops()
    {
        // Nothing in this class sets the flag back to false.
        acceptDrops = true;
    }
    
    /******************************************************************************
     * Add drop listener
     *****************************************************************************/
    public final void setDropListener(DropListener dropListener)
    {
        this.dropListener = dropListener;
    }
    
    /******************************************************************************
     * Animate to
     ******************************************************************************/
    public final void animateTo(int x, int y)
    {
        // x and y are target positions in the parent; the node keeps its layout position and is
        // translated by the difference. For layoutX 100.6 and x 160 the target translateX is (int)
        // 59.4, which is 59.
        TranslateTransition tran = new TranslateTransition();
        tran.setNode(this);
        tran.setToX((int)(x - this.getLayoutX()));
        tran.setToY((int)(y - this.getLayoutY()));
        tran.setDuration(new Duration(250));
        // Without a start value the transition begins from the node's current translation, lasting
        // 250 ms with easing at both ends.
        tran.setInterpolator(Interpolator.EASE_BOTH);
        tran.playFromStart();
    }
    
    /******************************************************************************
     * Reset to layout position
     ******************************************************************************/
    public final void resetPosition()
    {
        TranslateTransition tran = new TranslateTransition();
        tran.setNode(this);
        // Translating back to 0,0 returns the node to its layout position with the same timing as
        // animateTo.
        tran.setToX(0);
        tran.setToY(0);
        tran.setDuration(new Duration(250));
        tran.setInterpolator(Interpolator.EASE_BOTH);
        tran.playFromStart();
    }
}
