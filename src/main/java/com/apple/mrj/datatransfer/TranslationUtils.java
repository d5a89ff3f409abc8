package com.apple.mrj.datatransfer;

import com.apple.mrj.jdirect.ByteArrayStruct;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.AEDataModelFunctions;
import com.apple.mrj.macos.generated.FSSpecStruct;
import com.apple.mrj.macos.toolbox.AEDesc;
import com.apple.mrj.macos.toolbox.AEDescDataHandle;
import com.apple.mrj.macos.toolbox.FSSpec;
import com.apple.mrj.macos.toolbox.MacOSError;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Conversions between the Java objects of DataFlavors and the bytes that the Drag Manager and
 * the Scrap Manager keep under a Mac OS flavor type.
 */
public final class TranslationUtils
{
    private TranslationUtils() {}

    /** Mac OS text, the data of a 'TEXT' flavor: Mac Roman, lines ended by CR. */
    static final DataFlavor kMacTextFlavor =
        new DataFlavor("text/plain; charset=x-MacRoman; class=java.io.InputStream", "Mac OS text");

    /** Unicode text, the data of a 'utxt' flavor: UTF-16, big-endian, lines ended by CR. */
    static final DataFlavor kUnicodeTextFlavor =
        new DataFlavor("text/plain; charset=UTF-16BE; class=java.io.InputStream", "Unicode text");

    /** A QuickDraw picture, the data of a 'PICT' flavor. */
    static final DataFlavor kPictFlavor =
        new DataFlavor("image/x-pict; class=java.io.InputStream", "PICT image");

    /** An HFSFlavor record: file type (4), creator (4), Finder flags (2), then the FSSpec. */
    private static final int kHFSFlavorSpecOffset = 10;

    /**
     * Get the bytes of a flavor's data: a byte array as it is, the whole content of an
     * InputStream (the stream is closed), or the serialized form of a Serializable object.
     * @exception IOException if the data is null or can't be turned into bytes
     */
    public static byte[] toByteArray(Object data) throws IOException
    {
        // The array is returned as it is, not copied.
        if (data instanceof byte[]) {
            return (byte[]) data;
        }
        if (data instanceof InputStream) {
            InputStream in = (InputStream) data;
            try {
                // The stream is closed even when reading fails, so it can't be read again.
                return in.readAllBytes();
            } finally {
                in.close();
            }
        }
        // This test must come after the byte[] and InputStream tests, because arrays are
        // Serializable too and would be serialized instead of passed through. A String also lands
        // here and is serialized, not encoded as text.
        if (data instanceof Serializable) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(data);
            out.close();
            return bytes.toByteArray();
        }
        // Null reaches this line, since null is an instance of nothing.
        throw new IOException("Can't convert " + (data == null ? "null" : data.getClass().getName()) + " to bytes");
    }

    /**
     * Turn raw data (bytes or a stream) into the representation class of the flavor: a stream, a
     * byte array, or the object of a serialized-object flavor. Any other data is returned as it is.
     */
    static Object toFlavorClass(Object data, DataFlavor flavor) throws IOException
    {
        Class rep = flavor.getRepresentationClass();
        // Data already of the representation class, or data that is neither bytes nor a stream (a
        // String or a List, for example), passes through unchanged.
        if (rep.isInstance(data) || !(data instanceof byte[] || data instanceof InputStream)) {
            return data;
        }
        if (flavor.isRepresentationClassInputStream()) {
            return (data instanceof byte[]) ? new ByteArrayInputStream((byte[]) data) : data;
        }
        if (rep == byte[].class) {
            // A stream is read to its end and closed.
            return toByteArray(data);
        }
        if (flavor.isFlavorSerializedObjectType()) {
            InputStream in = (data instanceof byte[]) ? new ByteArrayInputStream((byte[]) data) : (InputStream) data;
            ObjectInputStream objIn = new ObjectInputStream(in);
            try {
                return objIn.readObject();
            } catch (ClassNotFoundException e) {
                // ClassNotFoundException is wrapped so callers see only the declared IOException.
                throw new IOException("Can't read " + flavor.getMimeType() + ": " + e);
            } finally {
                objIn.close();
            }
        }
        // Raw data for any other representation class is returned unconverted.
        return data;
    }

    /**
     * Decode Mac OS text in the given charset; CR and CR LF line ends become LF.
     */
    static String textToString(byte[] text, String charset) throws IOException
    {
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        String s = new String(text, charset);
        // CR LF must be replaced first: "a\r\nb" gives "a\nb", not "a\n\nb".
        return s.replace("\r\n", "\n").replace('\r', '\n');
    }

    /**
     * Encode a String as Mac OS text in the given charset; LF and CR LF line ends become CR.
     */
    static byte[] stringToText(String s, String charset) throws IOException
    {
        // The same order applies: "a\r\nb" gives "a\rb", and a lone "\n" gives "\r".
        return s.replace("\r\n", "\r").replace('\n', '\r').getBytes(charset);
    }

    /**
     * Get the file that the data of an 'hfs ' flavor names.
     * @exception IOException if the data is too short or the toolbox can't find the file's path
     */
    static File hfsFlavorToFile(byte[] hfsFlavor) throws IOException
    {
        // The record needs the 10 header bytes plus a whole FSSpec.
        if (hfsFlavor.length < kHFSFlavorSpecOffset + FSSpecStruct.sizeOfFSSpec) {
            throw new IOException("Short 'hfs ' flavor data: " + hfsFlavor.length + " bytes");
        }
        // The bytes are copied into a struct buffer so that FSSpec can read the record at offset
        // 10.
        ByteArrayStruct data = new ByteArrayStruct(hfsFlavor.length);
        data.setBytesAt(0, hfsFlavor);
        File file = new FSSpec(data, kHFSFlavorSpecOffset).toFile();
        if (file == null) {
            throw new IOException("Can't find the file of an 'hfs ' flavor");
        }
        return file;
    }

    /**
     * Build the data of an 'hfs ' flavor for a file. The FSSpec record is read back out of an
     * 'fss ' descriptor of the file (the way AEDesc.ToFSSpec reads one in).
     */
    static byte[] fileToHFSFlavor(File file) throws IOException
    {
        try {
            FSSpec spec = new FSSpec(file);
            // The record is 10 + sizeOfFSSpec bytes long. Bytes 8 and 9 are left 0.
            byte[] hfsFlavor = new byte[kHFSFlavorSpecOffset + FSSpecStruct.sizeOfFSSpec];
            putInt(hfsFlavor, 0, spec.getType());
            putInt(hfsFlavor, 4, spec.getCreator());
            // The Finder flags (offset 8) are left 0.
            try {
                // The descriptor is made, read and disposed while the Carbon lock is held, and
                // disposal comes before the lock is released.
                CarbonLock.acquire();
                AEDesc desc = new AEDesc(spec);
                try {
                    // Only the first sizeOfFSSpec bytes of the descriptor's data are copied.
                    byte[] specBytes = new AEDescDataHandle(desc).getBytesAt(0, FSSpecStruct.sizeOfFSSpec);
                    System.arraycopy(specBytes, 0, hfsFlavor, kHFSFlavorSpecOffset, specBytes.length);
                } finally {
                    AEDataModelFunctions.AEDisposeDesc(desc);
                }
            } finally {
                CarbonLock.release();
            }
            return hfsFlavor;
        } catch (MacOSError e) {
            // Only the error's message is kept.
            throw new IOException(e.getMessage());
        }
    }

    private static void putInt(byte[] b, int offset, int value)
    {
        // The value is stored big-endian, the byte order of the record's fields: 0x41424344 gives
        // 41 42 43 44.
        b[offset]     = (byte) (value >> 24);
        b[offset + 1] = (byte) (value >> 16);
        b[offset + 2] = (byte) (value >> 8);
        b[offset + 3] = (byte) value;
    }
}
