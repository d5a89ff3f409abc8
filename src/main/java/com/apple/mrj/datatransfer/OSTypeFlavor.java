package com.apple.mrj.datatransfer;

import com.apple.mrj.MRJOSType;

import java.awt.datatransfer.DataFlavor;

/**
 * An OSTypeFlavor is the DataFlavor of the raw data of one Mac OS flavor type: its data is the
 * bytes stored under that type, read as an InputStream. The type is kept in the MIME subtype
 * ("application/x-mac-ostype-68667320" for 'hfs '), so any DataFlavor with such a MIME type
 * stands for the same type.
 */
public class OSTypeFlavor extends DataFlavor
{
    private static final String kSubTypePrefix = "x-mac-ostype-";

    /** The flavor of an 'hfs ' item: the file type, creator, Finder flags and FSSpec of a file. */
    public static final OSTypeFlavor kTypeHFS = new OSTypeFlavor(new MRJOSType("hfs "));

    /** The flavors that make an item a file (see Drag.allItemsContainFlavors). */
    public static final DataFlavor[] kHFSFileFlavorArray = { kTypeHFS };

    public OSTypeFlavor(MRJOSType type)
    {
        // "%08x" writes the type as exactly eight zero-padded lowercase hex digits, so equal types
        // give equal MIME strings and getOSType can test the length. A negative int prints as its
        // 32 bits, so -1 becomes ffffffff.
        super("application/" + kSubTypePrefix + String.format("%08x", type.toInt()) + "; class=java.io.InputStream",
              "Mac OS flavor '" + type + "'");
    }

    /**
     * Get the Mac OS flavor type that a flavor with an OSTypeFlavor MIME type stands for, or null
     * if the flavor has another MIME type.
     */
    static MRJOSType getOSType(DataFlavor flavor)
    {
        String subType = flavor.getSubType();
        // 8 hex digits follow the prefix.
        if (!"application".equals(flavor.getPrimaryType()) || subType == null
            || !subType.startsWith(kSubTypePrefix) || subType.length() != kSubTypePrefix.length() + 8) {
            return null;
        }
        try {
            // Parsing as a long accepts values above Integer.MAX_VALUE, such as ffffffff, and the
            // int cast turns them back into the same 32 bits.
            return new MRJOSType((int) Long.parseLong(subType.substring(kSubTypePrefix.length()), 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
