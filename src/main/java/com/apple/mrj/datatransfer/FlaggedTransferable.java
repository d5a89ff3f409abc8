package com.apple.mrj.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * A Transferable that also gives, for each of its flavors, the Mac OS flavor flags that the Drag
 * Manager and the Scrap Manager keep with a flavor's data.
 */
public interface FlaggedTransferable extends Transferable
{
    /**
     * The flag of a flavor that the sender made by translating another of its flavors. The
     * toolbox does not take it from an application, so callers clear it before handing the
     * flags on.
     */
    public static final int kFlavorSenderTranslated = 2;

    /**
     * Get the Mac OS flavor flags of the given flavor.
     * @exception UnsupportedFlavorException if the flavor is not offered
     */
    public int getDataFlavorFlags(DataFlavor flavor) throws UnsupportedFlavorException;
}
