package com.apple.mrj.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A TranslatedTransferable offers the flavors of another Transferable (its source) and, after
 * them, the flavors it can translate them into, so that Java and Mac OS data meet:
 * <ul>
 * <li>a String becomes 'utxt' and 'TEXT' text, and text becomes a String;
 * <li>a file list becomes the 'hfs ' flavor of its first file, and an 'hfs ' flavor a list of
 *     its file.
 * </ul>
 * A translated flavor has the kFlavorSenderTranslated flag. Two TranslatedTransferables are equal
 * when their sources are.
 */
public class TranslatedTransferable implements FlaggedTransferable
{
    /** Each translation makes kTo out of kFrom; the first that applies is used. */
    private static final DataFlavor[] kFrom = {
        DataFlavor.stringFlavor,
        DataFlavor.stringFlavor,
        TranslationUtils.kUnicodeTextFlavor,
        TranslationUtils.kMacTextFlavor,
        DataFlavor.javaFileListFlavor,
        OSTypeFlavor.kTypeHFS,
    };
    /**
     * kFrom and kTo are parallel arrays, and index i is one translation. Order matters: a String
     * is made from 'utxt' text before 'TEXT' text.
     */
    private static final DataFlavor[] kTo = {
        TranslationUtils.kUnicodeTextFlavor,
        TranslationUtils.kMacTextFlavor,
        DataFlavor.stringFlavor,
        DataFlavor.stringFlavor,
        OSTypeFlavor.kTypeHFS,
        DataFlavor.javaFileListFlavor,
    };

    private Transferable fSource;

    public TranslatedTransferable(Transferable source)
    {
        fSource = source;
    }

    /**
     * Get the Transferable whose flavors this one offers and translates.
     */
    public Transferable getSource()
    {
        return fSource;
    }

    /**
     * Get the source's flavors followed by the translated ones that the source lacks.
     */
    public DataFlavor[] getTransferDataFlavors()
    {
        DataFlavor[] sourceFlavors = fSource.getTransferDataFlavors();
        // The +2 only sets a starting capacity; the Vector grows if more flavors are added.
        Vector flavors = new Vector(sourceFlavors.length + 2);
        for (int i = 0; i < sourceFlavors.length; i++) {
            flavors.addElement(sourceFlavors[i]);
        }
        for (int i = 0; i < kTo.length; i++) {
            // A translated flavor is listed only when the source offers its kFrom flavor and the
            // flavor isn't already listed. So stringFlavor appears once even when both text
            // flavors are present.
            if (!flavors.contains(kTo[i]) && contains(sourceFlavors, kFrom[i])) {
                flavors.addElement(kTo[i]);
            }
        }
        DataFlavor[] result = new DataFlavor[flavors.size()];
        flavors.copyInto(result);
        return result;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return fSource.isDataFlavorSupported(flavor) || findTranslation(flavor) >= 0;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
        // The source's own data always wins over a translation.
        if (fSource.isDataFlavorSupported(flavor)) {
            return fSource.getTransferData(flavor);
        }
        int i = findTranslation(flavor);
        if (i < 0) {
            throw new UnsupportedFlavorException(flavor);
        }
        // This fetch can throw the source's UnsupportedFlavorException or IOException unchanged.
        Object data = fSource.getTransferData(kFrom[i]);

        // The == tests work because kTo holds these very constant objects.
        if (kTo[i] == DataFlavor.stringFlavor) {
            // The charset comes from the source flavor: UTF-16BE for 'utxt' text, x-MacRoman for
            // 'TEXT'.
            return TranslationUtils.textToString(TranslationUtils.toByteArray(data), kFrom[i].getParameter("charset"));
        } else if (kTo[i] == OSTypeFlavor.kTypeHFS) {
            List files = (List) data;
            // Only the first file is translated and the rest are dropped. An empty list has no
            // file to give.
            if (files.isEmpty()) {
                throw new IOException("Empty file list");
            }
            return new ByteArrayInputStream(TranslationUtils.fileToHFSFlavor((File) files.get(0)));
        } else if (kTo[i] == DataFlavor.javaFileListFlavor) {
            List files = new ArrayList(1);
            // The list always holds exactly one file.
            files.add(TranslationUtils.hfsFlavorToFile(TranslationUtils.toByteArray(data)));
            return files;
        } else {
            // text out of a String
            return new ByteArrayInputStream(TranslationUtils.stringToText((String) data, kTo[i].getParameter("charset")));
        }
    }

    /**
     * Get the flags of a flavor: the source's for its own flavors (0 if it keeps none), and
     * kFlavorSenderTranslated for a translated one.
     */
    public int getDataFlavorFlags(DataFlavor flavor) throws UnsupportedFlavorException
    {
        if (fSource.isDataFlavorSupported(flavor)) {
            // A source that isn't a FlaggedTransferable reports 0 for every one of its own
            // flavors.
            if (fSource instanceof FlaggedTransferable) {
                return ((FlaggedTransferable) fSource).getDataFlavorFlags(flavor);
            }
            return 0;
        }
        if (findTranslation(flavor) < 0) {
            throw new UnsupportedFlavorException(flavor);
        }
        return kFlavorSenderTranslated;
    }

    /**
     * Find the Transferable that holds the data of a flavor of item as it is: within
     * TranslatedTransferables, the innermost source that offers the flavor itself; for a
     * translated flavor, the TranslatedTransferable that translates it.
     * @exception UnsupportedFlavorException if item doesn't offer the flavor
     */
    public static Transferable getSourceOfFlavor(Transferable item, DataFlavor flavor) throws UnsupportedFlavorException
    {
        if (item instanceof TranslatedTransferable) {
            Transferable source = ((TranslatedTransferable) item).fSource;
            // The walk goes inward only while the inner source offers the flavor itself. Example:
            // with TT2 wrapping TT1 wrapping a Transfer T that holds stringFlavor, stringFlavor
            // resolves to T and 'utxt' resolves to TT1.
            if (source.isDataFlavorSupported(flavor)) {
                return getSourceOfFlavor(source, flavor);
            }
        }
        if (!item.isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return item;
    }

    public boolean equals(Object o)
    {
        // Equality and hashCode follow the source, so two wrappers of one source act as the same
        // key.
        return (o == this) || (o instanceof TranslatedTransferable
                               && fSource.equals(((TranslatedTransferable) o).fSource));
    }

    public int hashCode()
    {
        return fSource.hashCode();
    }

    /**
     * The index of the first translation that makes flavor out of a source flavor, or -1.
     */
    private int findTranslation(DataFlavor flavor)
    {
        for (int i = 0; i < kTo.length; i++) {
            // A translation counts only when the source offers its kFrom flavor, and the first
            // match wins.
            if (kTo[i].equals(flavor) && fSource.isDataFlavorSupported(kFrom[i])) {
                return i;
            }
        }
        return -1;
    }

    private static boolean contains(DataFlavor[] flavors, DataFlavor flavor)
    {
        for (int i = 0; i < flavors.length; i++) {
            if (flavor.equals(flavors[i])) {
                return true;
            }
        }
        return false;
    }
}
