/*
 * Tests text fields and areas through their lightweight peers, and the system clipboard. Changes
 * made on TextField and TextArea are compared with the peer's own text, selection and caret. A
 * click followed by host key events types into a focused field and fires text and action events.
 * Toggling a focused field's editability before disposing its frame must complete. Replacing the
 * clipboard contents must tell the earlier owner that it lost them.
 */
package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.mrj.internal.awt.frames.VFramePeer;
import com.apple.mrj.internal.awt.publicpeers.LWTextAreaPeer;
import com.apple.mrj.internal.awt.publicpeers.LWTextFieldPeer;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.TextEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Text fields and areas (lightweight peers by default) and the clipboard through VClipboard. */
class TextTest extends AWTJob {

    @Test
    void textSelectionCaretEchoAndEditableReachThePeers() throws Exception {
        TextField field = place(new TextField("hello"), 10, 10, 120, 24);
        TextArea area = place(new TextArea("one\ntwo", 3, 20), 10, 40, 200, 80);
        show(10, 40, 300, 200, field, area);
        LWTextFieldPeer fieldPeer = peer(field);
        LWTextAreaPeer areaPeer = peer(area);

        // the lightweight peers hand the calls on to Swing components, which take them on the event
        // thread
        onEdt(() -> {
            field.setText("abc def");
            // select(4, 7) covers "def": the start index is inclusive and the end is exclusive.
            field.select(4, 7);
            assertEquals(4, fieldPeer.getSelectionStart());
            assertEquals(7, fieldPeer.getSelectionEnd());
            field.setCaretPosition(2);
            assertEquals(2, fieldPeer.getCaretPosition());
            // The echo char and the read-only state change only how the field shows and accepts
            // input, so getText still returns the plain text.
            field.setEchoChar('*');
            field.setEditable(false);
            assertEquals("abc def", fieldPeer.getText());

            // Traced: "one\ntwo" plus "\nthree" gives "one\ntwo\nthree". Inserting ">" at 0 gives
            // ">one\ntwo\nthree". Replacing indices 1 to 4, the word "one", gives
            // ">ONE\ntwo\nthree".
            area.append("\nthree");
            area.insert(">", 0);
            area.replaceRange("ONE", 1, 4);
            assertEquals(">ONE\ntwo\nthree", areaPeer.getText());
        });
    }

    @Test
    void clickFocusesTheFieldAndTheHostsKeysTypeIntoIt() throws Exception {
        TextField field = place(new TextField("ab"), 10, 10, 120, 24);
        List<AWTEvent> events = new ArrayList<>();
        field.addTextListener(events::add);
        field.addActionListener(events::add);
        Frame frame = show(10, 40, 300, 200, field);
        ((VFramePeer) peer(frame)).handleActivate(); // the host activates the window it shows
        settle();

        click(field);
        // The click alone must make the field the focus owner, because the keys typed next go to
        // whichever component has focus.
        assertSame(field, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        // With the caret placed after "ab", the typed 'c' is appended, not inserted.
        field.setCaretPosition(2);
        type(frame, 'c', 8, 0);
        assertEquals("abc", field.getText());
        // Return leaves the text unchanged but fires an action event whose command is the field's
        // text. The first recorded event is the TextEvent from typing 'c'.
        type(frame, '\r', 36, 0);
        assertEquals("abc", field.getText());
        assertInstanceOf(TextEvent.class, events.get(0));
        assertEquals("abc", ((ActionEvent) events.get(events.size() - 1)).getActionCommand());
    }

    @Test
    void aFocusedFieldMadeReadOnlyAndEditableAgainLetsItsFrameDispose() throws Exception {
        TextField field = place(new TextField("ab"), 10, 10, 120, 24);
        Frame frame = show(10, 40, 300, 200, field);
        ((VFramePeer) peer(frame)).handleActivate();
        settle();
        click(field);

        // The same event-thread task makes the field read-only, makes it editable again and
        // disposes the frame. The test checks only that this task completes.
        onEdt(() -> {
            field.setEditable(false);
            field.setEditable(true);
            frame.dispose();
        });
    }

    @Test
    void clipboardKeepsTheContentsAndTellsThePreviousOwner() throws Exception {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        List<Transferable> lost = new ArrayList<>();
        // The owner records each Transferable it is told it has lost.
        ClipboardOwner first = (c, contents) -> lost.add(contents);
        StringSelection one = new StringSelection("one");
        clipboard.setContents(one, first);
        assertEquals("one", clipboard.getData(DataFlavor.stringFlavor));
        // Placing contents does not notify their new owner.
        assertTrue(lost.isEmpty());

        // Replacing the contents with a null owner notifies the earlier owner once, with the
        // selection it had placed. getContents(null) then returns the new selection.
        clipboard.setContents(new StringSelection("two"), null);
        assertEquals(List.of(one), lost);
        assertEquals("two", clipboard.getContents(null).getTransferData(DataFlavor.stringFlavor));
    }
}
