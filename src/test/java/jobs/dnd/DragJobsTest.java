package jobs.dnd;

import static org.junit.jupiter.api.Assertions.*;

import com.apple.mrj.MRJOSType;
import com.apple.mrj.datatransfer.MimeToOSTypeMapper;
import com.apple.mrj.datatransfer.OSTypeToMimeMapper;
import com.apple.mrj.datatransfer.Transfer;
import com.apple.mrj.datatransfer.TranslatedTransferable;
import com.apple.mrj.datatransfer.TranslationUtils;
import com.apple.mrj.dnd.DragEvent;
import com.apple.mrj.dnd.DragInitiatorEvent;
import com.apple.mrj.dnd.DragPrivateAccess;
import com.apple.mrj.dnd.IncomingDrag;
import com.apple.mrj.dnd.OutgoingDrag;

import java.awt.Canvas;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jobs.HostStart;

import org.junit.jupiter.api.Test;

/**
 * The jobs of drag and drop, driven the way the toolkit drives them (through the DragPrivateAccess
 * that VToolkit makes), with the host answering through its stand-in.
 */
class DragJobsTest extends HostStart
{
    /**
     * JUnit makes a new instance for each test, so each test gets its own access object.
     */
    private final DragPrivateAccess priv = new DragPrivateAccess();

    /**
     * Outgoing drag: an item (held as OutgoingDrag.addItem holds it) is offered under the types that
     * one MimeToOSTypeMapper gives its flavors, a flavor with no type is left out, and a type asked
     * for gives the bytes that DragSendData hands over; each file of a file list is an item of its
     * own; then the drag is tracked.
     */
    @Test
    void outgoingDrag() throws Exception
    {
        StringSelection text = new StringSelection("a\nb");
        Transferable textItem = new TranslatedTransferable(text);
        // A fresh mapper per item, since private types are numbered from J000 in the order seen.
        MimeToOSTypeMapper textTypes = new MimeToOSTypeMapper();
        // The String goes as itself (a private type), as Unicode and as Mac OS text; the
        // charset=unicode stream that StringSelection also offers has no type.
        assertEquals(List.of("J000", "utxt", "TEXT"), typesOf(textItem, textTypes));
        // Unicode text goes as UTF-16BE, with the LF turned into CR.
        assertArrayEquals("a\rb".getBytes("UTF-16BE"), TranslationUtils.toByteArray(
            textItem.getTransferData(textTypes.unmapFlavor(new MRJOSType("utxt")))));

        Transfer files = new Transfer();
        files.addFlavor(DataFlavor.javaFileListFlavor, List.of(new File("/tmp/a"), new File("/tmp/b")));
        files.addFlavor(DataFlavor.imageFlavor, new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
        Transferable filesItem = new TranslatedTransferable(files);
        MimeToOSTypeMapper fileTypes = new MimeToOSTypeMapper();
        // Neither the file list nor the image gets a type; only the HFS record the translation
        // adds is offered.
        assertEquals(List.of("hfs "), typesOf(filesItem, fileTypes));
        // An HFSFlavor record: type, creator, Finder flags and a 70-byte FSSpec.
        assertEquals(80, TranslationUtils.toByteArray(
            filesItem.getTransferData(fileTypes.unmapFlavor(new MRJOSType("hfs ")))).length);

        OutgoingDrag drag = priv.createOutgoingDrag();
        drag.addItem(text);
        drag.addItem(text);
        drag.addItem(files);
        // The second add of the same selection adds no item and each file is one, so the count is
        // 3 and item 2 is /tmp/b.
        assertEquals(3, drag.getItemCount());
        assertEquals(List.of(new File("/tmp/b")), drag.getItem(2).getTransferData(DataFlavor.javaFileListFlavor));
        // From preTrack to postTrack this is the current outgoing drag.
        priv.preTrack(drag, text);
        assertSame(drag, priv.getCurrentOutgoingDrag());
        // A zero result marks the drop accepted; the -128 below does not.
        priv.postTrack(drag, (short) 0);
        assertTrue(drag.isDropAccepted());
        assertNull(priv.getCurrentOutgoingDrag());
        drag.dispose();
    }

    /**
     * Incoming drag: the types and MIME map of a sent item give back its flavors, and the data read
     * under a type comes back as the flavor's Java object; a DragEvent makes its component the drag's
     * destination; a drag of this process that comes back in keeps its source.
     */
    @Test
    void incomingDrag() throws Exception
    {
        // What a sender offers for a String: J000 (the String), utxt, TEXT and the MIME map.
        MimeToOSTypeMapper sent = new MimeToOSTypeMapper();
        Transferable sentItem = new TranslatedTransferable(new StringSelection("a\nb"));
        // Called for its side effect: sent gives each flavor its type, so J000 can be unmapped and
        // the MIME map holds it.
        typesOf(sentItem, sent);
        byte[] j000 = TranslationUtils.toByteArray(sentItem.getTransferData(sent.unmapFlavor(new MRJOSType("J000"))));

        // The receiving item gets a flavor for each type but the MIME map's, and holds the bytes read.
        OSTypeToMimeMapper received = new OSTypeToMimeMapper(sent.getMimeMap());
        assertNull(received.mapOSType(MimeToOSTypeMapper.kTypeMimeMap));
        Transfer item = new Transfer();
        item.addFlavor(received.mapOSType(new MRJOSType("J000")), j000);
        item.freeze();
        assertEquals("a\nb", new TranslatedTransferable(item).getTransferData(DataFlavor.stringFlavor));

        Canvas target = new Canvas();
        IncomingDrag drag = priv.createIncomingDrag(1);   // the ref the host hands a tracking handler
        // Making the event is what sets the drag's destination.
        DragEvent event = new DragEvent(target, DragEvent.DRAG_ENTERED, 0L, 0, 3, 4, drag);
        assertSame(drag, event.getDrag());
        assertSame(target, drag.getDestination());
        assertTrue(drag.getHasLeftSource());
        drag.dispose();

        OutgoingDrag outgoing = priv.createOutgoingDrag();
        priv.preTrack(outgoing, target);
        // The ref of a tracked outgoing drag links the incoming drag back to the source given to
        // preTrack.
        IncomingDrag back = priv.createIncomingDrag(outgoing.getRef());
        assertSame(target, back.getSource());
        priv.postTrack(outgoing, (short) -128);
        assertFalse(outgoing.isDropAccepted());
        back.dispose();
        outgoing.dispose();
    }

    /**
     * The drag-initiator event carries its mouse event, a shape the size of its component, and the
     * drag that its listener fills; a drag with no item is not initiated.
     */
    @Test
    void dragInitiatorEvent()
    {
        Canvas source = new Canvas();
        source.setBounds(40, 30, 100, 20);
        DragInitiatorEvent event = new DragInitiatorEvent(source, DragInitiatorEvent.DRAG_GESTURE, 5L,
            InputEvent.BUTTON1_DOWN_MASK, 7, 8, null);
        assertEquals(new Point(7, 8), event.getPoint());
        // The shape is the component's size at the origin, not its bounds at (40, 30).
        assertEquals(new Rectangle(0, 0, 100, 20), event.getDragShape());
        assertFalse(event.isDragInitiated());

        // getDrag makes the drag, yet the event counts as initiated only once the drag holds an
        // item.
        OutgoingDrag drag = event.getDrag();
        assertFalse(event.isDragInitiated());
        drag.addItem(new StringSelection("x"));
        assertTrue(event.isDragInitiated());
        assertSame(drag, event.getDrag());
        drag.dispose();
    }

    /** The types that mapper gives the flavors of item, in order; a flavor with none is left out. */
    static List<String> typesOf(Transferable item, MimeToOSTypeMapper mapper)
    {
        List<String> types = new ArrayList<>();
        for (DataFlavor flavor : item.getTransferDataFlavors()) {
            MRJOSType type = mapper.mapFlavor(flavor);
            if (type != null) {
                types.add(type.toString());
            }
        }
        return types;
    }
}
