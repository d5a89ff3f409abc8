/*
 * Checks AWT List on its lightweight peer. The program's adds, removes and selections must show in
 * the peer's selected indexes. Host clicks sent through the frame must select rows, fire item and
 * action events, and fire one action for each double click. A command-click must deselect a row
 * and not count as a popup trigger. Every click lands at (20, 11) in the frame, one pixel inside
 * the first row of a list placed at (10, 10).
 */
package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.mrj.internal.awt.frames.SimpleFramePeer;
import com.apple.mrj.internal.awt.publicpeers.LWListPanePeer;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** Lists: the program's items and selection reach the peer, the host's clicks select. */
class ListsTest extends AWTJob {

    @Test
    void itemsAndSelectionReachThePeerInSingleAndMultipleMode() throws Exception {
        // Four visible rows in multiple mode, so more than one row can be selected at once.
        List list = place(new List(4, true), 10, 10, 120, 80);
        for (String item : new String[] { "a", "b", "c", "d", "e", "f" })
            list.add(item);
        show(10, 40, 300, 200, list);
        LWListPanePeer peer = peer(list); // lightweight unless com.apple.macosx.useLWScrollbar=false

        // After "first" goes in at 0 and "c" is removed the rows are first, a, b, d, e, f, so
        // selecting 1 and 3 picks a and d.
        list.add("first", 0);
        list.remove("c");
        list.select(1);
        list.select(3);
        assertArrayEquals(new int[] { 1, 3 }, peer.getSelectedIndexes());
        list.add("newer", 3); // the selected row and those below move down
        // With "newer" at 3, a stays at 1 and d moves to 4.
        assertArrayEquals(new int[] { 1, 4 }, peer.getSelectedIndexes());
        list.deselect(1);
        assertArrayEquals(new int[] { 4 }, peer.getSelectedIndexes());

        // Leaving multiple mode keeps the one selected row, and selecting it again leaves exactly
        // that row.
        list.setMultipleMode(false);
        list.select(4);
        assertArrayEquals(new int[] { 4 }, peer.getSelectedIndexes());
        // Row 5 is "e"; makeVisible records it as the visible index even though only four rows
        // show.
        list.makeVisible(5);
        assertEquals(5, list.getVisibleIndex());
        list.removeAll();
        // Removing every item must clear the selection too, leaving an empty array.
        assertArrayEquals(new int[0], peer.getSelectedIndexes());
    }

    @Test
    void clickSelectsTheRowAndDoubleClickActs() throws Exception {
        List list = place(new List(4, false), 10, 10, 120, 80);
        list.add("one");
        list.add("two");
        ArrayList<AWTEvent> events = new ArrayList<>();
        // Item and action events go into one list, so the order in which they arrive can be read.
        list.addItemListener(events::add);
        list.addActionListener(events::add);
        Frame frame = show(10, 40, 300, 200, list);
        assertInstanceOf(LWListPanePeer.class, peer(list));

        long when = System.currentTimeMillis();
        click(frame, 20, 11, when); // the top of the first row
        assertEquals(0, list.getSelectedIndex());
        // The first event must select row 0, and its item is the row's index, not its label.
        assertEquals(ItemEvent.SELECTED, ((ItemEvent) events.get(0)).getStateChange());
        assertEquals(0, ((ItemEvent) events.get(0)).getItem());

        click(frame, 20, 11, when); // the second click of a double click
        // The action is the last event; its command is the first row's label, and the row stays
        // selected.
        ActionEvent action = (ActionEvent) events.get(events.size() - 1);
        assertEquals("one", action.getActionCommand());
        assertTrue(list.isIndexSelected(0));
    }

    @Test
    void aDoubleClickActsOnce() throws Exception {
        List list = place(new List(4, false), 10, 10, 120, 80);
        list.add("one");
        ArrayList<ActionEvent> actions = new ArrayList<>();
        list.addActionListener(actions::add);
        Frame frame = show(10, 40, 300, 200, list);

        long when = System.currentTimeMillis();
        click(frame, 20, 11, when);
        click(frame, 20, 11, when); // the release and the click of the second one both count 2
        // Exactly one action for the whole double click.
        assertEquals(1, actions.size());
    }

    @Test
    void commandClickDeselectsTheRowAndIsNoPopupTrigger() throws Exception {
        List list = place(new List(4, true), 10, 10, 120, 80);
        list.add("one");
        ArrayList<MouseEvent> presses = new ArrayList<>();
        list.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) { presses.add(e); }
        });
        Frame frame = show(10, 40, 300, 200, list);
        // The row is selected by the program first, so the command-click has a selection to undo.
        list.select(0);

        // the host's command-click on the first row (META_MASK is the command key)
        SimpleFramePeer framePeer = peer(frame);
        framePeer.handleClick((short) 20, (short) 11, InputEvent.BUTTON1_MASK | InputEvent.META_MASK, System.currentTimeMillis());
        settle();
        // The press keeps the command key as its meta flag, is not a popup trigger, and leaves the
        // row deselected.
        assertTrue(presses.get(0).isMetaDown());
        assertFalse(presses.get(0).isPopupTrigger());
        assertFalse(list.isIndexSelected(0));
    }
}
