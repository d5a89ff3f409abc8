package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.internal.awt.frames.SimpleFramePeer;
import com.apple.mrj.internal.awt.publicpeers.VListPanePeer;
import com.apple.mrj.internal.awt.publicpeers.VScrollPanePeer;
import com.apple.mrj.internal.awt.publicpeers.VScrollbarPeer;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.Scrollbar;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * The native scrollbar, list and scroll pane peers, which VToolkit makes when
 * com.apple.macosx.useLWScrollbar is "false" (pom.xml runs this class in a JVM of its own with it).
 * Tracking a native control is the host's, so only the program's changes are tried.
 */
class NativeControlsTest extends AWTJob {

    @Test
    void nativeScrollbarListAndScrollPaneTakeTheProgramsValues() throws Exception {
        // Value 10, visible amount 5, minimum 0 and maximum 100.
        Scrollbar bar = place(new Scrollbar(Scrollbar.HORIZONTAL, 10, 5, 0, 100), 10, 10, 200, 16);
        List list = place(new List(4, true), 10, 50, 120, 80);
        for (String item : new String[] { "a", "b", "c", "d", "e", "f" })
            list.add(item);
        ScrollPane pane = place(new ScrollPane(), 230, 10, 120, 120);
        Panel big = new Panel(null);
        big.setSize(400, 400);
        pane.add(big);
        show(10, 40, 400, 200, bar, list, pane);

        VScrollbarPeer barPeer = peer(bar);
        bar.setBounds(10, 10, 40, 30); // the peer keeps a bar's thickness and its shortest length
        // The 40 by 30 request comes back 64 by 16: the thickness stays 16 and the length is
        // raised to 64.
        assertEquals(new Rectangle(10, 10, 64, 16), barPeer.getBounds());
        // Value 20, visible amount 10, minimum 0 and maximum 200.
        bar.setValues(20, 10, 0, 200);

        VListPanePeer listPeer = peer(list);
        list.select(1);
        list.select(3);
        // a, first, b, c, d, e, f: the selected b and d move from 1 and 3 to 2 and 4.
        list.add("first", 1); // the selected row and those below move down
        assertArrayEquals(new int[] { 2, 4 }, listPeer.getSelectedIndexes());
        // Removing c at index 3 moves d back to 3, and b stays at 2.
        list.remove("c");
        assertArrayEquals(new int[] { 2, 3 }, listPeer.getSelectedIndexes());
        list.setMultipleMode(false);
        // In single mode, selecting 5 drops the earlier selections.
        list.select(5);
        assertArrayEquals(new int[] { 5 }, listPeer.getSelectedIndexes());
        list.makeVisible(5);
        assertEquals(5, list.getVisibleIndex());

        VScrollPanePeer panePeer = peer(pane);
        // A 400 by 400 child in a 120 by 120 pane needs both bars, each taking 15 pixels at the
        // bottom and the right.
        assertEquals(new Insets(0, 0, 15, 15), panePeer.getInsets()); // both bars shown for the larger child
        pane.setScrollPosition(50, 60);
        settle();
        // The child moves by the negated scroll position, from (50, 60) to (-50, -60).
        assertEquals(new Rectangle(-50, -60, 400, 400), ((VComponentPeer) peer(big)).getBounds());
    }

    @Test
    void dragAboveANativeListShownFromItsTopKeepsTheRowPressed() throws Exception {
        List list = place(new List(4, false), 10, 10, 120, 80);
        for (String item : new String[] { "a", "b", "c", "d", "e", "f" })
            list.add(item);
        ArrayList<ItemEvent> events = new ArrayList<>();
        list.addItemListener(events::add);
        Frame frame = show(10, 40, 300, 200, list);
        SimpleFramePeer framePeer = peer(frame);

        long when = System.currentTimeMillis();
        // The list's top is at y 10, so y 11 lands on the first row and y 4 lies above the list.
        framePeer.handleClick((short) 20, (short) 11, InputEvent.BUTTON1_MASK, when); // the first row
        settle();
        framePeer.handleMouseDragged(20, 4, InputEvent.BUTTON1_MASK, when); // above the list: no row before the first
        settle();
        framePeer.handleMouseReleased(20, 4, InputEvent.BUTTON1_MASK, when);
        settle();
        assertEquals(0, list.getSelectedIndex());
        // The last item event is still for row 0, so the drag above the list chose no other row.
        assertEquals(0, events.get(events.size() - 1).getItem());
    }
}
