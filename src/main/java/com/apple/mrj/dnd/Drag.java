package com.apple.mrj.dnd;

import com.apple.mrj.datatransfer.TranslatedTransferable;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.DragFunctions;
import com.apple.mrj.macos.toolbox.MacOSError;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

/**
 * A Drag object records details about a drag, identified by its Drag Manager
 * reference number, and provides access to the items transferred by the drag.
 * <p>
 * Once dispose() has been called the Drag object is no longer usable.
 *
 * @see DragInitiatorEvent
 * @see OutgoingDrag
 */
public abstract class Drag
{
    static final boolean DEBUG = false;

    private int          fRef;
    private int          fOriginalRef;
    Vector               fItems;

    Object               fSource;
    Object               fDestination;
    boolean              fHasLeftSource;

    boolean              fDropAccepted;

    Drag(int dragRef)
    {
        // A ref of 0 is the disposed marker (see isDisposed), so it can never start a live Drag.
        if (dragRef == 0) {
            throw new NullPointerException();
        }
        fRef = dragRef;
    }

    /**
     * Terminate the drag.  The reference number associated with this drag is
     * forgotten and the Drag object is not usable after calling this method.
     */
    public synchronized void dispose()
    {
        disposeItems();
        // From here on getRef() throws IllegalStateException and isDisposed() is true. Items are
        // disposed first so their open streams fail instead of reading a dropped ref.
        fRef = 0;
    }

    /**
     * Check whether this Drag object has been disposed
     */
    public boolean isDisposed()
    {
        return fRef == 0;
    }

    /**
     * Dispose items. Called by dispose(), overrideRef()
     */
    void disposeItems()
    {
        if (fItems != null) {
            for (int i = fItems.size()-1; i >= 0; i--) {
                Object item = fItems.elementAt(i);
                if (item instanceof TranslatedTransferable) {
                    item = ((TranslatedTransferable) item).getSource();
                }
                if (item instanceof IncomingDragItem) {
                    ((IncomingDragItem)item).dispose();
                }
            }
            // Null makes the next getItemCount() or getItem() read the items again from the
            // current ref.
            fItems = null;
        }
    
    }

    /**
     * Get the reference number associated with this drag
     */
    public int getRef()
    {
        if (fRef == 0) {
            throw new IllegalStateException("Attempt to use disposed Drag object");
        }
        return fRef;
    }

    /**
     * Temporarily replace the reference number with dragRef; passing 0
     * restores the original reference number.
     */
    synchronized void overrideRef(int dragRef)
    {
        // A nonzero dragRef is accepted only when no override is active. 0 is accepted only while
        // one is active. Anything else throws.
        if (dragRef == 0 || fOriginalRef != 0) {
            if (dragRef == 0 && fOriginalRef != 0) {
                // Cached items were read through the overriding ref, so they are dropped before
                // the original comes back.
                if (fRef != fOriginalRef) {
                    disposeItems();
                }
                
                fRef = fOriginalRef;
                fOriginalRef = 0;
            } else {
                throw new IllegalStateException("Illegal overrideRef("+dragRef+")");
            }
        } else {
            // Saved so that overrideRef(0) can restore it; fOriginalRef != 0 also marks an
            // override as active.
            fOriginalRef = fRef;
            if (fRef != dragRef) {
                disposeItems();
            }
            fRef = dragRef;
        }
    }

    /**
     * Compare this Drag against another for equality. Two Drag objects are
     * equal if they have the same reference number.
     */
    public boolean equals(Drag otherDrag)
    {
        // Compares current refs only, so two disposed Drags compare equal (both 0).
        return fRef == otherDrag.fRef;
    }

    /**
     * Compare this Drag against another object for equality. Two Drag objects
     * are equal if they have the same reference number.
     */
    public boolean equals(Object o)
    {
        return (o == this) || (o instanceof Drag && equals((Drag) o));
    }
    
    public int hashCode()
    {
        // The hash follows the current ref, so it changes on dispose() and overrideRef().
        return fRef;
    }

    /**
     * Get the number of items contained within this drag.
     */
    public synchronized int getItemCount()
    {
        if (fItems == null) {
            readItemsFromDragRef();
        }
        return fItems.size();
    }

    /**
     * Get the N'th item that's contained within this drag.
     * Call getItemCount() to determine the available item numbers.
     */
    public synchronized Transferable getItem(int item /*zero-based*/)
    {
        if (fItems == null) {
            readItemsFromDragRef();
        }
        // An index outside 0..getItemCount()-1 throws ArrayIndexOutOfBoundsException.
        return (Transferable) fItems.elementAt(item);
    }

    /**
     * Read the drag items from an incoming drag reference.
     */
    void readItemsFromDragRef()
    {
        int itemCount = countDragRefItems();
        // Filled locally and assigned at the end, so a failure partway leaves fItems null and the
        // next call retries.
        Vector items = new Vector(itemCount);
        for (int i = 0; i < itemCount; i++) {
            // The index is zero-based here; IncomingDragItem converts it to the Drag Manager's
            // one-based numbering.
            items.addElement( new TranslatedTransferable(new IncomingDragItem(getRef(), i)) );
        }
        fItems = items;
    }
    
    /* internal */
    int countDragRefItems()
    {
        try {
            CarbonLock.acquire();
            check( DragFunctions.CountDragItems(getRef(), sOutShort) );
            // sOutShort is shared, so it is read before the lock is released.
            return sOutShort[0];
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Check whether all items in the drag contain one or more of the
     * specified data flavors.
     * @return true if all items of the drag contain flavor data for at least
     *   one of the specified flavors; false otherwise.
     */
    public synchronized boolean allItemsContainFlavors(DataFlavor arrayOfFlavors[])
    {
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            // A drag with zero items yields true.
            if (findItemFlavor(i, arrayOfFlavors) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Find a flavor in the given array that is contained within the drag
     * item.  The item's flavors are searched from last to first, and the
     * first match found is returned.
     * If none of the flavors in the array are contained in the drag item,
     * then null is returned.
     */
    public synchronized DataFlavor findItemFlavor(int item, DataFlavor arrayOfFlavors[])
    {
        DataFlavor[] itemFlavors = getItem(item).getTransferDataFlavors();

        for (int i = itemFlavors.length-1; i >= 0; i--) {
            DataFlavor flavor = itemFlavors[i];
            for (int j = 0; j < arrayOfFlavors.length; j++) {
                // The result is the caller's array element, taken for the item's last-listed
                // flavor that matches.
                if (arrayOfFlavors[j].equals(flavor)) {
                    return arrayOfFlavors[j];
                }
            }
        }
        
        return null;
    }

    /**
     * Test whether or not the drop of this drag was accepted.
     */
    public boolean isDropAccepted()
    {
        return fDropAccepted;
    }

    /**
     * Get whether or not the drag has left its sender window.
     */
    boolean getHasLeftSenderWindow()
    {
        // attribute bit 1: drag has left the sender window
        return (getAttributes() & 1) != 0;
    }

    /**
     * Get whether or not the drag currently is within the sender window.
     */
    public boolean getInsideSenderWindow()
    {
        // attribute bit 4: drag is inside the sender window
        return (getAttributes() & 4) != 0;
    }

    /**
     * Get the drag's current attributes
     */
    int getAttributes()
    {
        try {
            CarbonLock.acquire();
            check( DragFunctions.GetDragAttributes(getRef(), sOutInt) );
            return sOutInt[0];
        } finally {
            CarbonLock.release();
        }
    }

    // internal
    void getModifiers(short[] modifiers, short[] mouseDownModifiers, short[] mouseUpModifiers)
    {
        try {
            CarbonLock.acquire();
            check( DragFunctions.GetDragModifiers(getRef(), modifiers, mouseDownModifiers, mouseUpModifiers) );
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Get the source object of the drag, or null if none.
     */
    public Object getSource()
    {
        return fSource;
    }
    
    /**
     * Get the destination object (the object that last received
     * the drag) or null if none.
     */
    public Object getDestination()
    {
        return fDestination;
    }
    
    /**
     * Check whether the drag has left the source object.
     */
    public boolean getHasLeftSource()
    {
        // True once either setDestination() recorded a different object or the Drag Manager
        // reports bit 1.
        return fHasLeftSource || getHasLeftSenderWindow();
    }
    
    /** Update destination and HasleftSource. */
    void setDestination(Object o)
    {
        if (o != fDestination) {
            fDestination = o;
        }
        
        // Never cleared here: passing the source again later leaves fHasLeftSource true.
        if (o != fSource) {
            fHasLeftSource = true;
        }
    }

    /**
     * Check a result code, throw an exception if it is non-zero.
     */
    public static void check(short err)
    {
        if (err == 0) {
            return;
        }

        // Known codes map to Java exceptions: -50, -1851, -1852 and -1853 give
        // IllegalArgumentException, and -108 gives OutOfMemoryError. Every other nonzero code
        // gives MacOSError.
        switch (err) {
        default: throw new MacOSError(err, "Error from Drag Manager");
        case -50:   throw new IllegalArgumentException("Illegal argument (paramErr) to Mac OS Drag Manager function");
        case -1851: throw new IllegalArgumentException("Unknown drag item reference number");
        case -1852: throw new IllegalArgumentException("Unknown drag item flavor type");
        case -1853: throw new IllegalArgumentException("Duplicate drag item flavor type");
        case -108:  throw new OutOfMemoryError("Not enough memory for drag operation");
        case -1854: throw new MacOSError(err, "Error accessing drag flavor data");
        }
    }

    public String toString()
    {
        return super.toString()+"[dragRef="+fRef+"]";
    }

    /**
     * Shared out-parameters for Drag Manager calls. Their contents are only meaningful while
     * CarbonLock is still held after the call that filled them.
     */
    static int[] sOutInt = new int[1];
    static short[] sOutShort = new short[1];
}
