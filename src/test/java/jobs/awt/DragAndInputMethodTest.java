/*
 * Checks that drag and drop and input methods are joined between AWT and the Carbon host through
 * the frame peer and its host. The first two tests send a press, drags and a release to the frame
 * peer as the host would. They watch a drag start and end, once through the standard DragSource
 * and once through the DragInitiatorEvent the canvas itself receives. The next two call the frame
 * host's drag tracking and receive handlers with one drag handle and check which AWT listeners
 * hear the drop. The last checks the input method descriptor and the toolkit's highlight mapping.
 */
package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.mrj.dnd.DragEvent;
import com.apple.mrj.dnd.DragInitiatorEvent;
import com.apple.mrj.internal.awt.events.VInputMethod;
import com.apple.mrj.internal.awt.events.VInputMethodDescriptor;
import com.apple.mrj.internal.awt.events.VMouseDragGestureRecognizer;
import com.apple.mrj.internal.awt.framehosts.CarbonWindowFrameHost;
import com.apple.mrj.internal.awt.frames.VFramePeer;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.awt.im.InputMethodHighlight;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Drag and drop peers and input methods, joined up to the host. */
class DragAndInputMethodTest extends AWTJob {

    @Test
    void aMouseDragOnACanvasStartsAHostDrag() throws Exception {
        // The canvas sits at (10, 10) in the frame, so the host press at (20, 20) lands at (10,
        // 10) inside it, which is the drag origin the final assertion expects.
        Canvas canvas = place(new Canvas(), 10, 10, 100, 100);
        Frame frame = show(10, 40, 300, 200, canvas);
        VFramePeer peer = peer(frame);
        peer.handleActivate();
        settle();
        // Records the gesture and the end of the drop in order; the whole list is compared, so an
        // extra or a missing callback fails the test.
        List<String> seen = new ArrayList<>();
        // The canvas's default recognizer must be the Mac mouse recognizer, which builds its
        // gesture from the peer's mouse events sent below.
        DragGestureRecognizer recognizer = DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
                canvas, DnDConstants.ACTION_COPY, gesture -> {
                    seen.add("gesture " + gesture.getDragOrigin());
                    // The drag starts with a null cursor and a plain string; the adapter records
                    // only dragDropEnd, so "end" appears only once the drag has finished.
                    gesture.startDrag(null, new StringSelection("dragged"), new DragSourceAdapter() {
                        public void dragDropEnd(DragSourceDropEvent e) {
                            seen.add("end");
                        }
                    });
                });
        assertInstanceOf(VMouseDragGestureRecognizer.class, recognizer);

        // Every host time comes from one base so the drags follow the press: the drag at x is
        // stamped when + x, from when + 24 to when + 40, and the release when + 100.
        long when = System.currentTimeMillis();
        peer.handleMouseOver(20, 20, 0); // the host's mouse moves before the press
        settle();
        peer.handleClick((short) 20, (short) 20, InputEvent.BUTTON1_MASK, when);
        settle();
        // Five drags at x = 24, 28, 32, 36 and 40 move 4 to 20 pixels right of the press, and the
        // gesture must be recognised somewhere along this motion.
        for (int x = 24; x <= 40; x += 4) {
            peer.handleMouseDragged(x, 20, InputEvent.BUTTON1_MASK, when + x);
            settle();
        }
        peer.handleMouseReleased(40, 20, InputEvent.BUTTON1_MASK, when + 100);
        settle();
        // The expected origin is the press point, (20, 20) in the window less the canvas's (10,
        // 10), and "end" shows the drag ran to its finish after the release.
        assertEquals(List.of("gesture java.awt.Point[x=10,y=10]", "end"), seen);
    }

    @Test
    void aMouseDragTracksTheDragThatItsGestureFills() throws Exception {
        List<String> seen = new ArrayList<>();
        Canvas canvas = place(new Canvas() {
            {
                enableEvents(AWTEvent.MOUSE_EVENT_MASK);
            }

            protected void processEvent(AWTEvent e) {
                if (e instanceof DragInitiatorEvent) {
                    DragInitiatorEvent event = (DragInitiatorEvent) e;
                    // The parameter string is cut at its first comma, leaving only the event's
                    // type name, so the assertion does not rest on coordinates or other fields.
                    seen.add(event.paramString().replaceAll(",.*", ""));
                    // Only the gesture event fills the drag, with one string item; the test then
                    // expects the same drag to complete.
                    if (e.getID() == DragInitiatorEvent.DRAG_GESTURE)
                        event.getDrag().addItem(new StringSelection("dragged"));
                }
                // Every event is passed on, so the canvas's usual handling of its mouse events
                // still runs.
                super.processEvent(e);
            }
        }, 10, 10, 100, 100);
        VFramePeer peer = peer(show(10, 40, 300, 200, canvas));

        // Unlike the first test, the host calls go back to back with one settle at the end: three
        // drags at x = 24, 28 and 32, then the release at 32.
        long when = System.currentTimeMillis();
        peer.handleMouseOver(20, 20, 0);
        peer.handleClick((short) 20, (short) 20, InputEvent.BUTTON1_MASK, when);
        for (int x = 24; x <= 32; x += 4)
            peer.handleMouseDragged(x, 20, InputEvent.BUTTON1_MASK, when + x);
        peer.handleMouseReleased(32, 20, InputEvent.BUTTON1_MASK, when + 100);
        settle();
        // Exactly two drag events, the gesture and then the completion, in that order.
        assertEquals(List.of("DRAG_GESTURE", "DRAG_COMPLETED"), seen);
    }

    @Test
    void aHostDragOverTheWindowReachesTheDropTarget() throws Exception {
        // The stand-in gives the drag's mouse at (0, 0) global: the window starts left of and above it.
        Canvas canvas = place(new Canvas(), 0, 0, 300, 200);
        // At (-20, -20) the window reaches 20 pixels past global (0, 0) each way, so that point
        // lies inside the canvas that fills the window.
        Frame frame = show(-20, -20, 300, 200, canvas);
        List<String> seen = new ArrayList<>();
        // The target accepts a copy on enter and on drop and reports the drop complete, so both
        // callbacks are recorded.
        new DropTarget(canvas, new DropTargetAdapter() {
            public void dragEnter(DropTargetDragEvent e) {
                seen.add("enter");
                e.acceptDrag(DnDConstants.ACTION_COPY);
            }

            public void drop(DropTargetDropEvent e) {
                seen.add("drop");
                e.acceptDrop(DnDConstants.ACTION_COPY);
                e.dropComplete(true);
            }
        });
        // The tracking and receive handlers are called straight on the frame host; they need the
        // host's window pointer.
        CarbonWindowFrameHost host = (CarbonWindowFrameHost) ((VFramePeer) peer(frame)).getFrameHost();
        int window = host.getBuckyballWindow().getWindowPtr();
        // The same drag handle goes with every message, so the host sees one drag from entering to
        // leaving.
        int drag = 0x7770;
        assertEquals(0, host.DragTrackingHandler((short) 1, window, 0, drag)); // enter handler
        assertEquals(0, host.DragTrackingHandler((short) 2, window, 0, drag)); // enter window
        assertEquals(0, host.DragReceiveHandler(window, 0, drag)); // dropped, and accepted
        assertEquals(0, host.DragTrackingHandler((short) 4, window, 0, drag)); // leave window
        assertEquals(0, host.DragTrackingHandler((short) 5, window, 0, drag)); // leave handler
        settle();
        // The leave messages come after the drop; the adapter overrides only dragEnter and drop,
        // so those two, in order, are all it can record.
        assertEquals(List.of("enter", "drop"), seen);
    }

    @Test
    void aDropOnALightweightComponentReachesItsListener() throws Exception {
        List<String> seen = new ArrayList<>();
        // A bare Component subclass is lightweight and has no native peer, so the drop has to
        // reach it through its frame.
        Component light = place(new Component() { }, 0, 0, 300, 200);
        light.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                seen.add("lightweight " + e.getID());
            }
        });
        Frame frame = show(-20, -20, 300, 200, light);
        // The frame gets a listener too, so the assertion shows the drop goes only to the
        // lightweight child under the point and not also to the frame.
        frame.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                seen.add("frame " + e.getID());
            }
        });
        CarbonWindowFrameHost host = (CarbonWindowFrameHost) ((VFramePeer) peer(frame)).getFrameHost();
        int window = host.getBuckyballWindow().getWindowPtr();
        int drag = 0x7770;
        host.DragTrackingHandler((short) 1, window, 0, drag);
        host.DragTrackingHandler((short) 2, window, 0, drag);
        host.DragReceiveHandler(window, 0, drag);
        host.DragTrackingHandler((short) 4, window, 0, drag);
        host.DragTrackingHandler((short) 5, window, 0, drag);
        settle();
        // The drop comes through mouseReleased with the id DragEvent.DRAG_DROPPED rather than a
        // plain MOUSE_RELEASED.
        assertEquals(List.of("lightweight " + DragEvent.DRAG_DROPPED), seen);
    }

    @Test
    void theInputMethodAdapterAndItsHighlights() throws Exception {
        VInputMethodDescriptor descriptor = new VInputMethodDescriptor();
        assertTrue(descriptor.getAvailableLocales().length > 0);
        // The descriptor must offer at least one locale; only the first is tried.
        Locale locale = descriptor.getAvailableLocales()[0];
        assertInstanceOf(VInputMethod.class, descriptor.createInputMethod());
        assertTrue(descriptor.getInputMethodDisplayName(locale, Locale.ENGLISH).length() > 0);

        // The selected converted highlight must map to attributes that include an input method
        // underline; the unselected raw highlight only needs a non-null map.
        Map<TextAttribute, ?> selected = Toolkit.getDefaultToolkit()
                .mapInputMethodHighlight(InputMethodHighlight.SELECTED_CONVERTED_TEXT_HIGHLIGHT);
        assertTrue(selected.containsKey(TextAttribute.INPUT_METHOD_UNDERLINE));
        assertTrue(Toolkit.getDefaultToolkit()
                .mapInputMethodHighlight(InputMethodHighlight.UNSELECTED_RAW_TEXT_HIGHLIGHT) != null);
    }
}
