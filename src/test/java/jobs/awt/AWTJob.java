package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.apple.mrj.internal.awt.frames.SimpleFramePeer;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import jobs.HostStart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * An AWT program on this runtime, started as the host starts it (HostStart). The windows a test
 * opens are disposed after it, and no error may have been thrown on the event thread.
 */
abstract class AWTJob extends HostStart {
    final List<Window> fWindows = new ArrayList<>();

    @BeforeEach
    void clearErrors() {
        // Cleared so that only errors from this test are checked.
        sErrors.clear();
    }

    @AfterEach
    void disposeWindowsAndCheckTheEventThread() throws Exception {
        // Disposed before settle, so the events that dispose posts are dispatched before the
        // errors are checked.
        for (Window w : fWindows)
            w.dispose();
        settle();
        // Compared as a string, so a failure lists the errors.
        assertEquals("[]", sErrors.toString(), "errors on the event thread");
    }

    /** The window, disposed after the test. */
    <W extends Window> W open(W window) {
        fWindows.add(window);
        return window;
    }

    /** Waits until the events posted so far, and those they post, are dispatched. */
    static void settle() throws Exception {
        // Each empty invokeAndWait runs after everything queued before it. Three rounds cover
        // events posted by the events of up to two earlier rounds.
        for (int i = 0; i < 3; i++)
            EventQueue.invokeAndWait(() -> { });
    }

    /** A frame with the components where the program placed them, shown at (x, y) in the given size. */
    Frame show(int x, int y, int width, int height, Component... components) throws Exception {
        Frame frame = open(new Frame("Job"));
        // With no layout manager, the bounds from place are kept.
        frame.setLayout(null);
        for (Component c : components)
            frame.add(c);
        frame.setBounds(x, y, width, height);
        frame.setVisible(true);
        settle();
        return frame;
    }

    static <C extends Component> C place(C c, int x, int y, int width, int height) {
        c.setBounds(x, y, width, height);
        return c;
    }

    /** A click in the middle of the component, as the host hands it to the window's peer. */
    static void click(Component c) throws Exception {
        // The middle of the component, in the frame's coordinates.
        Point p = SwingUtilities.convertPoint(c, c.getWidth() / 2, c.getHeight() / 2, frameOf(c));
        click(frameOf(c), p.x, p.y);
    }

    /** A click at a point of the window, as the host hands it to the window's peer. */
    static void click(Window window, int x, int y) throws Exception {
        click(window, x, y, System.currentTimeMillis());
    }

    static void click(Window window, int x, int y, long when) throws Exception {
        SimpleFramePeer peer = peer(window);
        // The coordinates are cast to short, so values outside -32768..32767 wrap. Settling before
        // the release lets the press be handled first.
        peer.handleClick((short) x, (short) y, InputEvent.BUTTON1_MASK, when);
        settle();
        peer.handleMouseReleased(x, y, InputEvent.BUTTON1_MASK, when);
        settle();
    }

    /** A key typed in the window, as the host hands its key down and key up to the window's peer. */
    static void type(Window window, char c, int macKeyCode, int modifiers) throws Exception {
        SimpleFramePeer peer = peer(window);
        // The char and the key code are cast to byte, so values above 0xFF lose their high bits.
        // true is key down; the next call, with false, is key up.
        peer.handleKeys(String.valueOf(c), (byte) c, (byte) macKeyCode, modifiers, true);
        peer.handleKeys(String.valueOf(c), (byte) c, (byte) macKeyCode, modifiers, false);
        settle();
    }

    static Window frameOf(Component c) {
        return SwingUtilities.getWindowAncestor(c);
    }
}
