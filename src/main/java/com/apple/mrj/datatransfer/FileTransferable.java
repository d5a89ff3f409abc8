package com.apple.mrj.datatransfer;

import com.apple.mrj.dnd.Drag;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A FileTransferable offers the files of a drag whose items are all files ('hfs ' flavors) as
 * one file list. The files are read from the drag when the list is asked for.
 */
public class FileTransferable implements Transferable
{
    private static final DataFlavor[] kFlavors = { DataFlavor.javaFileListFlavor };

    private Drag fDrag;

    /**
     * @exception UnsupportedFlavorException if an item of the drag has no 'hfs ' flavor
     */
    public FileTransferable(Drag drag) throws UnsupportedFlavorException
    {
        // Checked here, so a drag with any item that is not a file is refused when the object is
        // made, not when the list is asked for. An empty drag passes and gives an empty list.
        int itemCount = drag.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (!drag.getItem(i).isDataFlavorSupported(OSTypeFlavor.kTypeHFS)) {
                throw new UnsupportedFlavorException(OSTypeFlavor.kTypeHFS);
            }
        }
        fDrag = drag;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        // A copy, so callers cannot change the shared array.
        return (DataFlavor[]) kFlavors.clone();
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        // Only the file list is offered, not the items' own flavors.
        return DataFlavor.javaFileListFlavor.equals(flavor);
    }

    /**
     * Get the list of the files of the drag's items, in item order.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        // The drag is read again here, so the list shows its items as of this call.
        int itemCount = fDrag.getItemCount();
        List files = new ArrayList(itemCount);
        for (int i = 0; i < itemCount; i++) {
            // Each item's 'hfs ' data is turned into one File.
            Object hfsFlavor = fDrag.getItem(i).getTransferData(OSTypeFlavor.kTypeHFS);
            files.add(TranslationUtils.hfsFlavorToFile(TranslationUtils.toByteArray(hfsFlavor)));
        }
        return files;
    }
}
