package com.apple.mrj.datatransfer;

import com.apple.mrj.MRJOSType;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A MimeToOSTypeMapper gives the DataFlavors of one outgoing item (a drag item or the clipboard)
 * their Mac OS flavor types, and remembers which flavor each type stands for.
 * <p>
 * A flavor with a well-known type gets that type: text 'utxt' and 'TEXT', a picture 'PICT', and an
 * OSTypeFlavor its own type ('hfs ' and so on). Any other flavor whose data can be sent as bytes
 * (an InputStream or byte array class, or a serialized object; not plain text) gets a private
 * type, and the pair is recorded in the MIME map, which the item carries under kTypeMimeMap so
 * that the receiver's OSTypeToMimeMapper can turn the private type back into the flavor. Each
 * type is given to one flavor only.
 */
public class MimeToOSTypeMapper
{
    /** The flavor type of the MIME map. */
    public static final MRJOSType kTypeMimeMap = new MRJOSType("mime");

    /** The well-known types and the flavor of each, in the same order; used both ways. */
    static final MRJOSType[] kStandardTypes = {
        new MRJOSType("utxt"), new MRJOSType("TEXT"), new MRJOSType("PICT")
    };
    /**
     * Entry i here is the flavor of kStandardTypes[i]; both arrays must keep the same length and
     * order.
     */
    static final DataFlavor[] kStandardFlavors = {
        TranslationUtils.kUnicodeTextFlavor, TranslationUtils.kMacTextFlavor, TranslationUtils.kPictFlavor
    };

    /** Private types are 'J' followed by three hex digits, so there are 0x1000 of them. */
    private static final int kMaxPrivateTypes = 0x1000;

    /**
     * Every type given out is a key here, so containsKey tells whether a type is taken.
     */
    private Hashtable fFlavors = new Hashtable();   // Integer type -> DataFlavor
    /**
     * Private types only; getMimeMap writes them in this order.
     */
    private Vector fPrivateTypes = new Vector();    // Integer type, in the order given
    /**
     * Only grows; every private type below it is taken.
     */
    private int fNextPrivate;

    public MimeToOSTypeMapper()
    {
    }

    /**
     * Get the Mac OS flavor type for a flavor, or null if the flavor can't be sent under one (its
     * data isn't bytes, or its type is already taken by another flavor of this item).
     */
    public synchronized MRJOSType mapFlavor(DataFlavor flavor)
    {
        if (flavor == null) {
            return null;
        }
        // A flavor asked for again keeps its type.
        for (Enumeration e = fFlavors.keys(); e.hasMoreElements(); ) {
            Integer type = (Integer) e.nextElement();
            if (flavor.equals((DataFlavor) fFlavors.get(type))) {
                return new MRJOSType(type.intValue());
            }
        }

        // An OSTypeFlavor's own type takes precedence over the well-known types.
        MRJOSType type = OSTypeFlavor.getOSType(flavor);
        if (type == null) {
            type = standardType(flavor);
        }
        if (type != null) {
            // 'mime' is kept for the map itself, and a type another flavor holds is refused, so
            // each type names one flavor.
            if (type.toInt() == kTypeMimeMap.toInt() || fFlavors.containsKey(Integer.valueOf(type.toInt()))) {
                return null;
            }
            fFlavors.put(Integer.valueOf(type.toInt()), flavor);
            return type;
        }

        // The bytes test comes first, so a flavor that can't be sent uses up no private type.
        int privateType = isSentAsBytes(flavor) ? nextPrivateType() : 0;
        if (privateType == 0) {
            return null;
        }
        fFlavors.put(Integer.valueOf(privateType), flavor);
        // Only private types go in the MIME map; the receiver already knows the well-known ones.
        fPrivateTypes.addElement(Integer.valueOf(privateType));
        return new MRJOSType(privateType);
    }

    /**
     * Get the flavor that mapFlavor gave the type to, or null if none.
     */
    public synchronized DataFlavor unmapFlavor(MRJOSType type)
    {
        return (DataFlavor) fFlavors.get(Integer.valueOf(type.toInt()));
    }

    /**
     * Get the MIME map: the private types given out so far and the MIME type of the flavor of
     * each. Empty when no private type was given out.
     * <p>
     * The map is a count (int) followed by that many pairs of a type (int) and a MIME type
     * (modified UTF-8, as DataOutputStream.writeUTF writes it); read by OSTypeToMimeMapper.
     */
    public synchronized byte[] getMimeMap()
    {
        // An empty array, not a count of zero.
        if (fPrivateTypes.isEmpty()) {
            return new byte[0];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // With one private type and a 30-char ASCII MIME type: 4 + 4 + 2 + 30 = 40 bytes.
            out.writeInt(fPrivateTypes.size());
            for (int i = 0; i < fPrivateTypes.size(); i++) {
                Integer type = (Integer) fPrivateTypes.elementAt(i);
                out.writeInt(type.intValue());
                out.writeUTF(((DataFlavor) fFlavors.get(type)).getMimeType());
            }
            out.close();
        } catch (IOException e) {
            // Can't happen writing to memory
            throw new InternalError(e.toString());
        }
        return bytes.toByteArray();
    }

    /**
     * Get the well-known type of a flavor, or null.
     */
    static MRJOSType standardType(DataFlavor flavor)
    {
        for (int i = 0; i < kStandardFlavors.length; i++) {
            if (kStandardFlavors[i].equals(flavor)) {
                return kStandardTypes[i];
            }
        }
        return null;
    }

    /**
     * A flavor can be sent as bytes when its data is a stream or a byte array, or a serialized
     * object that TranslationUtils.toByteArray can write. Plain text is not: it goes as 'utxt'
     * and 'TEXT' only (a TranslatedTransferable makes those out of a String).
     */
    private static boolean isSentAsBytes(DataFlavor flavor)
    {
        // Tested first, because a text/plain flavor with a stream or byte array class would pass
        // the tests below.
        if (flavor.isMimeTypeEqual("text/plain")) {
            return false;
        }
        return flavor.isRepresentationClassInputStream()
            || flavor.getRepresentationClass() == byte[].class
            || flavor.isFlavorSerializedObjectType();
    }

    /**
     * The next private type that no flavor of this item has: 'J000', 'J001', ... 'JFFF', or 0 when
     * they are all taken.
     */
    private int nextPrivateType()
    {
        for (; fNextPrivate < kMaxPrivateTypes; fNextPrivate++) {
            // Adding 0x1000 gives four hex digits, and the leading 1 is dropped. n = 10 gives
            // "100a", then "00a", then 'J00A'.
            int type = new MRJOSType("J" + Integer.toHexString(0x1000 + fNextPrivate).substring(1).toUpperCase()).toInt();
            // Skips a type another flavor of this item already holds, such as an OSTypeFlavor's
            // own type.
            if (!fFlavors.containsKey(Integer.valueOf(type))) {
                // The return skips the loop's increment, so the counter is advanced past the type
                // given out here.
                fNextPrivate++;
                return type;
            }
        }
        // All 0x1000 types are taken, so mapFlavor returns null.
        return 0;
    }
}
