/*
 * Tests the data-transfer rules without any window or drag. MimeToOSTypeMapper gives byte-carrying
 * MIME flavors J-numbered types in order and passes OSTypeFlavors through. Its MIME map lets
 * OSTypeToMimeMapper reverse the mapping on the receiving side. TranslatedTransferable converts
 * text between Java strings and Mac OS text with carriage-return line ends, and converts between
 * file lists and HFS records. Transfer and Drag.check are tested for the errors they raise.
 */
package jobs.dnd;

import static org.junit.jupiter.api.Assertions.*;

import com.apple.mrj.MRJOSType;
import com.apple.mrj.datatransfer.FlaggedTransferable;
import com.apple.mrj.datatransfer.MimeToOSTypeMapper;
import com.apple.mrj.datatransfer.OSTypeFlavor;
import com.apple.mrj.datatransfer.OSTypeToMimeMapper;
import com.apple.mrj.datatransfer.Transfer;
import com.apple.mrj.datatransfer.TranslatedTransferable;
import com.apple.mrj.datatransfer.TranslationUtils;
import com.apple.mrj.dnd.Drag;
import com.apple.mrj.macos.toolbox.MacOSError;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules that drag and drop and the clipboard rest on: flavors to Mac OS types and back, the
 * translation of text and file lists, and the errors of a Transfer and of the Drag Manager.
 */
class DataTransferRulesTest
{
    /**
     * Two custom MIME flavors, one delivered as a stream and one as a byte array. Both carry
     * bytes, so both get types.
     */
    private static final DataFlavor kFoo = flavor("application/x-foo; class=java.io.InputStream");
    private static final DataFlavor kBar = flavor("application/x-bar; class=\"[B\"");

    @Test
    void flavorsMapToTypesAndBack() throws Exception
    {
        MimeToOSTypeMapper out = new MimeToOSTypeMapper();
        assertEquals(new MRJOSType("J000"), out.mapFlavor(kFoo));
        assertEquals(new MRJOSType("J001"), out.mapFlavor(kBar));
        // Types are handed out in first-seen order, J000 then J001. A flavor seen again keeps its
        // type instead of getting a new one.
        assertEquals(new MRJOSType("J000"), out.mapFlavor(kFoo));
        // An OSTypeFlavor maps to its own type unchanged.
        assertEquals(new MRJOSType("abcd"), out.mapFlavor(new OSTypeFlavor(new MRJOSType("abcd"))));
        // The MIME map's own type, a type already given, and data that isn't bytes get no type.
        assertNull(out.mapFlavor(new OSTypeFlavor(MimeToOSTypeMapper.kTypeMimeMap)));
        assertNull(out.mapFlavor(new OSTypeFlavor(new MRJOSType("J001"))));
        assertNull(out.mapFlavor(DataFlavor.javaFileListFlavor));

        // The receiver is built from the sender's map bytes, so J001 resolves back to kBar. A type
        // missing from the map comes back as a plain OSTypeFlavor, and a flavor with no type
        // unmaps to null.
        OSTypeToMimeMapper in = new OSTypeToMimeMapper(out.getMimeMap());
        assertEquals(kBar, in.mapOSType(new MRJOSType("J001")));
        assertEquals(new MRJOSType("J001"), in.unmapFlavor(kBar));
        assertEquals(new OSTypeFlavor(new MRJOSType("wxyz")), in.mapOSType(new MRJOSType("wxyz")));
        assertEquals(new MRJOSType("wxyz"), in.unmapFlavor(new OSTypeFlavor(new MRJOSType("wxyz"))));
        assertNull(in.unmapFlavor(DataFlavor.imageFlavor));

        byte[] map = out.getMimeMap();
        // A map cut short by one byte, and one whose first four bytes are all 0xFF, are both
        // rejected with IOException.
        assertThrows(IOException.class, () -> new OSTypeToMimeMapper(Arrays.copyOf(map, map.length - 1)));
        assertThrows(IOException.class, () -> new OSTypeToMimeMapper(new byte[] { -1, -1, -1, -1 }));
    }

    @Test
    void textTranslatesWithMacLineEnds() throws Exception
    {
        TranslatedTransferable out = new TranslatedTransferable(new StringSelection("caf\u00e9\r\nx\n"));
        DataFlavor macText = new OSTypeToMimeMapper().mapOSType(new MRJOSType("TEXT"));
        // The expected bytes show é as the single byte 0x8e, and both "\r\n" and "\n" as one '\r'.
        // The 8 characters of "café\r\nx\n" become 7 bytes.
        assertArrayEquals(new byte[] { 'c', 'a', 'f', (byte) 0x8e, '\r', 'x', '\r' },
            ((InputStream) out.getTransferData(macText)).readAllBytes());
        // The Mac text is made by the translator, not offered by the source. So it is flagged as
        // sender-translated, and getSourceOfFlavor names the translator for it but the
        // StringSelection for stringFlavor.
        assertEquals(FlaggedTransferable.kFlavorSenderTranslated, out.getDataFlavorFlags(macText));
        assertSame(out, TranslatedTransferable.getSourceOfFlavor(out, macText));
        assertSame(out.getSource(), TranslatedTransferable.getSourceOfFlavor(out, DataFlavor.stringFlavor));

        Transfer in = new Transfer();
        // On the way back, "\r\n" and a lone '\r' both become "\n": a, \r, b, \r\n, c gives
        // "a\nb\nc".
        in.addFlavor(macText, new byte[] { 'a', '\r', 'b', '\r', '\n', 'c' });
        assertEquals("a\nb\nc", new TranslatedTransferable(in).getTransferData(DataFlavor.stringFlavor));
    }

    @Test
    void fileListErrors()
    {
        Transfer empty = new Transfer();
        empty.addFlavor(DataFlavor.javaFileListFlavor, List.of());
        // An empty file list leaves no file to build an HFS record from, so asking for the HFS
        // flavor fails with IOException.
        assertThrows(IOException.class, () -> new TranslatedTransferable(empty).getTransferData(OSTypeFlavor.kTypeHFS));

        Transfer shortHFS = new Transfer();
        shortHFS.addFlavor(OSTypeFlavor.kTypeHFS, new byte[79]);
        // 79 bytes is one short of the 80 bytes an HFS record takes, so no file list can be read
        // from them.
        assertThrows(IOException.class, () -> new TranslatedTransferable(shortHFS).getTransferData(DataFlavor.javaFileListFlavor));
        // No string can be made from an HFS record, so asking for the source of stringFlavor fails
        // as unsupported.
        assertThrows(UnsupportedFlavorException.class,
            () -> TranslatedTransferable.getSourceOfFlavor(new TranslatedTransferable(shortHFS), DataFlavor.stringFlavor));
    }

    @Test
    void transferErrors() throws Exception
    {
        Transfer t = new Transfer();
        t.addFlavor(kFoo, null);
        t.addFlavor(DataFlavor.stringFlavor, TranslationUtils.toByteArray("s"));
        assertEquals("s", t.getTransferData(DataFlavor.stringFlavor));
        // A flavor added with null data is listed, but reading it throws IOException. A flavor
        // never added throws UnsupportedFlavorException instead.
        assertThrows(IOException.class, () -> t.getTransferData(kFoo));
        assertThrows(UnsupportedFlavorException.class, () -> t.getTransferData(kBar));
        t.freeze();
        // After freeze the set of flavors is fixed, so adding one throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> t.addFlavor(kBar, new byte[0]));
    }

    @Test
    void dragManagerErrors()
    {
        Drag.check((short) 0);
        assertThrows(IllegalArgumentException.class, () -> Drag.check((short) -1851));
        assertThrows(OutOfMemoryError.class, () -> Drag.check((short) -108));
        // Zero returns without a throw. -1854 becomes a MacOSError that keeps the code, which
        // getErrorNumber returns.
        assertEquals(-1854, assertThrows(MacOSError.class, () -> Drag.check((short) -1854)).getErrorNumber());
    }

    private static DataFlavor flavor(String mimeType)
    {
        try {
            return new DataFlavor(mimeType);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
