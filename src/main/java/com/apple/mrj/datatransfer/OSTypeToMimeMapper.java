package com.apple.mrj.datatransfer;

import com.apple.mrj.MRJOSType;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An OSTypeToMimeMapper gives the Mac OS flavor types of one incoming item (a drag item or the
 * clipboard) their DataFlavors, and back.
 * <p>
 * A private type recorded in the item's MIME map (see MimeToOSTypeMapper) becomes the flavor of
 * its MIME type; a well-known type its flavor (text 'utxt' and 'TEXT', a picture 'PICT'); any
 * other type the OSTypeFlavor of that type. The MIME map's own type has no flavor.
 */
public class OSTypeToMimeMapper
{
    private Hashtable fMimeTypes = new Hashtable();     // Integer type -> String MIME type
    private Hashtable fMimeFlavors = new Hashtable();   // Integer type -> DataFlavor, built on demand

    /**
     * Creates a mapper for an item that carries no MIME map.
     */
    public OSTypeToMimeMapper()
    {
    }

    /**
     * Creates a mapper for an item whose MIME map (the data of its kTypeMimeMap flavor) is given;
     * null or empty for none.
     * @exception IOException if the MIME map can't be read
     */
    public OSTypeToMimeMapper(byte[] mimeMap) throws IOException
    {
        if (mimeMap == null || mimeMap.length == 0) {
            return;
        }
        // The map is a big-endian int count, then for each entry an int type and a readUTF string.
        // A map shorter than its count ends in EOFException, which is an IOException.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(mimeMap));
        int count = in.readInt();
        // A negative count is rejected, not read as an empty map.
        if (count < 0) {
            throw new IOException("Bad MIME map entry count " + count);
        }
        for (int i = 0; i < count; i++) {
            int type = in.readInt();
            // A type listed twice keeps its last MIME type.
            fMimeTypes.put(Integer.valueOf(type), in.readUTF());
        }
    }

    /**
     * Get the flavor of a Mac OS flavor type, or null if it has none.
     */
    public synchronized DataFlavor mapOSType(MRJOSType type)
    {
        int t = type.toInt();
        // A type in the MIME map wins over the map's own type and over the standard types.
        // mimeFlavor may still return null for it.
        if (fMimeTypes.containsKey(Integer.valueOf(t))) {
            return mimeFlavor(Integer.valueOf(t));
        }
        // The MIME map's own type is never offered as a flavor.
        if (t == MimeToOSTypeMapper.kTypeMimeMap.toInt()) {
            return null;
        }
        for (int i = 0; i < MimeToOSTypeMapper.kStandardTypes.length; i++) {
            if (MimeToOSTypeMapper.kStandardTypes[i].toInt() == t) {
                return MimeToOSTypeMapper.kStandardFlavors[i];
            }
        }
        // Each call makes a new flavor. DataFlavor.equals compares MIME type and class, so these
        // flavors compare equal to each other.
        return new OSTypeFlavor(type);
    }

    /**
     * Get the Mac OS flavor type that mapOSType turns into the given flavor, or null if there is
     * none.
     */
    public synchronized MRJOSType unmapFlavor(DataFlavor flavor)
    {
        if (flavor == null) {
            return null;
        }
        // This compares against the same flavors mapOSType hands out, so a round trip gives the
        // recorded type back. An entry whose flavor can't be built gives null and never matches.
        for (Enumeration e = fMimeTypes.keys(); e.hasMoreElements(); ) {
            Integer type = (Integer) e.nextElement();
            if (flavor.equals(mimeFlavor(type))) {
                return new MRJOSType(type.intValue());
            }
        }
        MRJOSType type = OSTypeFlavor.getOSType(flavor);
        if (type == null) {
            type = MimeToOSTypeMapper.standardType(flavor);
        }
        return type;
    }

    /**
     * The flavor of a MIME type in the MIME map, or null when its representation class can't be
     * loaded here.
     */
    private DataFlavor mimeFlavor(Integer type)
    {
        DataFlavor flavor = (DataFlavor) fMimeFlavors.get(type);
        if (flavor == null) {
            try {
                // IllegalArgumentException covers a MIME string that doesn't parse and a class
                // that can't be loaded. The failure isn't cached, so the next call tries again.
                flavor = new DataFlavor((String) fMimeTypes.get(type), null);
            } catch (IllegalArgumentException e) {
                return null;
            }
            fMimeFlavors.put(type, flavor);
        }
        return flavor;
    }
}
