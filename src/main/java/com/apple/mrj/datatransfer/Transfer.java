package com.apple.mrj.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

/**
 * A Transfer is a Transferable built flavor by flavor: each flavor is added with its data, or
 * with null data that getPromiseData supplies when it is asked for, and with its Mac OS flavor
 * flags. The data is kept raw (a byte array or an InputStream, or any object) and handed out in
 * the representation class of the flavor asked for.
 * <p>
 * Once freeze() has been called no flavor can be added.
 */
public class Transfer implements FlaggedTransferable
{
    /**
     * Lookup is a linear scan by DataFlavor.equals. The order is the one getTransferDataFlavors
     * reports.
     */
    private Vector fEntries = new Vector();     // Entry, in the order added
    private boolean fFrozen;

    /** A flavor with its raw data (null: promised) and flags. */
    private static class Entry
    {
        DataFlavor flavor;
        Object     data;
        int        flags;
    }

    public Transfer()
    {
    }

    /**
     * Add a flavor with its data, or with null data to be supplied by getPromiseData. A flavor
     * that is already there keeps its place and takes the new data.
     * @exception IllegalStateException if the Transfer is frozen
     */
    public synchronized void addFlavor(DataFlavor flavor, Object data)
    {
        if (fFrozen) {
            throw new IllegalStateException("Can't add a flavor to a frozen Transfer");
        }
        // An equal flavor that is already there keeps its place and its flags; only its data is
        // replaced.
        Entry entry = findEntry(flavor);
        if (entry == null) {
            entry = new Entry();
            entry.flavor = flavor;
            // A new entry starts with flags 0.
            fEntries.addElement(entry);
        }
        entry.data = data;
    }

    /**
     * No flavor can be added after this.
     */
    public synchronized void freeze()
    {
        fFrozen = true;
    }

    public synchronized void setDataFlavorFlags(DataFlavor flavor, int flags) throws UnsupportedFlavorException
    {
        // Flags can be set only on a flavor that was already added. Setting them still works after
        // freeze().
        getEntry(flavor).flags = flags;
    }

    public synchronized int getDataFlavorFlags(DataFlavor flavor) throws UnsupportedFlavorException
    {
        return getEntry(flavor).flags;
    }

    public synchronized DataFlavor[] getTransferDataFlavors()
    {
        DataFlavor[] flavors = new DataFlavor[fEntries.size()];
        for (int i = 0; i < flavors.length; i++) {
            flavors[i] = ((Entry) fEntries.elementAt(i)).flavor;
        }
        return flavors;
    }

    public synchronized boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return findEntry(flavor) != null;
    }

    /**
     * Get the data of a flavor in the flavor's representation class. Promised data is asked
     * for again on each call.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
        // This method isn't synchronized, so getPromiseData runs without this object's lock. The
        // promised result isn't stored, so every call asks again.
        Object data = getRawTransferData(flavor);
        if (data == null) {
            data = getPromiseData(flavor);
        }
        // A stored InputStream comes back as the same object on every call.
        return TranslationUtils.toFlavorClass(data, flavor);
    }

    /**
     * Get the data of a flavor as it was added: null if it is promised.
     */
    public synchronized Object getRawTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        return getEntry(flavor).data;
    }

    /**
     * Supply the data of a flavor that was added with null data. A subclass that keeps
     * promises overrides this; here there is none to keep.
     */
    protected Object getPromiseData(DataFlavor flavor) throws IOException
    {
        // With no subclass override, any flavor added with null data fails here when it is read.
        throw new IOException("No data for flavor " + flavor);
    }

    private Entry findEntry(DataFlavor flavor)
    {
        for (int i = 0; i < fEntries.size(); i++) {
            Entry entry = (Entry) fEntries.elementAt(i);
            if (entry.flavor.equals(flavor)) {
                return entry;
            }
        }
        return null;
    }

    private Entry getEntry(DataFlavor flavor) throws UnsupportedFlavorException
    {
        Entry entry = findEntry(flavor);
        if (entry == null) {
            throw new UnsupportedFlavorException(flavor);
        }
        return entry;
    }
}
