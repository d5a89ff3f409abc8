/*
 * Follows top-level windows on the host. Each test reaches the buckyball Window through the
 * window's VFramePeer and its CarbonWindowFrameHost. A frame is tracked through show, move,
 * resize, hide and dispose, and its native pointer is checked in both directions. Other tests
 * cover UI scaling, a modal dialog blocking its caller, title and resizable changes, and a plain
 * owned window. ShownFrame runs as a separate JVM to check that a shown frame keeps its process
 * alive after main returns, until the frame is disposed.
 */
package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.buckyball.app.Window;
import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.internal.awt.framehosts.CarbonWindowFrameHost;
import com.apple.mrj.internal.awt.frames.SimpleFramePeer;
import com.apple.mrj.internal.awt.frames.VFramePeer;
import com.apple.mrj.internal.awt.publicpeers.VMenuBarPeer;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import jobs.HostStart;

import org.junit.jupiter.api.Test;

/** Frames, dialogs and windows get a VFramePeer on a buckyball Window. */
class WindowsTest extends AWTJob {

    /** A program that shows a frame and returns from main; a daemon thread disposes the frame 3 s later. */
    public static class ShownFrame {
        public static void main(String[] args) throws Exception {
            // VToolkit is installed before the Frame is created, so the frame is made under it.
            HostStart.installVToolkit();
            Frame frame = new Frame("Shown");
            frame.add(new Button("OK"));
            frame.pack();
            frame.setVisible(true);
            // The disposer is a daemon, so it cannot keep the JVM alive by itself; only the shown
            // frame can. After disposing the frame it prints "disposed" for the parent process to
            // read.
            Thread disposer = new Thread(() -> {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                frame.dispose();
                System.out.println("disposed");
            });
            disposer.setDaemon(true);
            disposer.start();
        }
    }

    @Test
    void aShownFrameKeepsTheProgramAliveUntilItIsDisposed() throws Exception {
        // Starts a JVM from the same Java home, with the launcher's argument file jvm.options and
        // the compiled test classes. Errors go to this process's stderr, and stdout is read once
        // the program ends.
        Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "@jvm.options",
                "-cp", "target/test-classes", ShownFrame.class.getName()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The 30 s limit covers JVM startup and the 3 s disposal delay. A false result means the
        // process was still running.
        assertTrue(program.waitFor(30, TimeUnit.SECONDS), "the program ends once its frame is disposed");
        // Standard output must hold only the disposer's line, which shows that the program ran
        // until the frame was disposed, not just until main returned.
        assertEquals("disposed", new String(program.getInputStream().readAllBytes()).trim());
    }

    @Test
    void frameWithComponentsAndMenuBarIsShownMovedResizedHiddenAndDisposed() throws Exception {
        Frame frame = open(new Frame("Hello"));
        frame.setLayout(new FlowLayout());
        Button ok = new Button("OK");
        frame.add(ok);
        frame.add(new Label("Label"));
        MenuBar bar = new MenuBar();
        Menu file = new Menu("File");
        file.add(new MenuItem("Open"));
        bar.add(file);
        frame.setMenuBar(bar);
        frame.setBounds(40, 60, 300, 200);
        frame.setVisible(true);
        settle();

        VFramePeer peer = peer(frame);
        CarbonWindowFrameHost host = (CarbonWindowFrameHost) peer.getFrameHost();
        Window window = host.getBuckyballWindow();
        assertEquals(6, window.getWindowClass()); // document window
        int windowPtr = window.getWindowPtr();
        // The native pointer resolves both ways: from the pointer to the buckyball Window and to
        // the AWT frame, and from the frame back to the same pointer.
        assertSame(window, Window.getWindowFromPtr(windowPtr));
        assertSame(frame, CarbonWindowFrameHost.nativeToAWTWindow(windowPtr));
        assertEquals(windowPtr, CarbonWindowFrameHost.awtToNativeWindow(frame));
        assertTrue(peer.isVisible());
        assertEquals(new Rectangle(40, 60, 300, 200), peer.getBounds());
        assertInstanceOf(VMenuBarPeer.class, peer(bar));
        VComponentPeer okPeer = peer(ok);
        // The button's peer is owned by the frame's peer, and its bounds are kept equal to the AWT
        // component's.
        assertSame(peer, okPeer.getOwningWindow());
        assertEquals(ok.getBounds(), okPeer.getBounds());

        int okX = ok.getX();
        frame.setBounds(50, 70, 400, 300);
        settle();
        assertEquals(new Rectangle(50, 70, 400, 300), peer.getBounds());
        // FlowLayout centres its row, so making the frame 100 wider moves the button right by half
        // of that: okX + 50.
        assertEquals(okX + 50, ok.getX()); // laid out again, centred in the wider frame
        assertEquals(ok.getBounds(), okPeer.getBounds());

        frame.setVisible(false);
        settle();
        assertFalse(peer.isVisible());

        frame.dispose();
        settle();
        // Disposal must release everything: the peer is marked disposed, the host drops its
        // Window, the pointer no longer resolves, and the peer leaves SimpleFramePeer's window
        // list.
        assertTrue(peer.isDisposed());
        assertNull(host.getBuckyballWindow());
        assertNull(Window.getWindowFromPtr(windowPtr));
        assertFalse(Arrays.asList(SimpleFramePeer.getWindowList()).contains(peer));
    }

    @Test
    void aNewUIScaleScalesTheWindowOnce() throws Exception {
        Frame frame = open(new Frame("Scaled"));
        frame.setBounds(30, 50, 200, 150);
        frame.setVisible(true);
        settle();
        VFramePeer peer = peer(frame);
        // Scaling 200 by 150 by 2 in each direction gives 400 by 300. Applying the scale twice
        // would give 800 by 600, so this check shows it was applied once.
        peer.setUIScalingValues(2f, 2f);
        assertEquals(new Dimension(400, 300), peer.getBounds().getSize());
    }

    @Test
    void modalDialogBlocksItsCallerUntilHidden() throws Exception {
        Frame owner = open(new Frame("Owner"));
        owner.setBounds(20, 40, 200, 100);
        owner.setVisible(true);
        Dialog dialog = open(new Dialog(owner, "Modal", true));
        dialog.setSize(120, 80);
        // setVisible on a modal dialog blocks its calling thread, so it runs on a thread of its
        // own. That thread must still be alive after 500 ms.
        Thread caller = new Thread(() -> dialog.setVisible(true));
        caller.start();
        caller.join(500);
        settle();
        assertTrue(caller.isAlive());
        VFramePeer peer = peer(dialog);
        assertTrue(peer.isVisible());
        assertTrue(peer.isDialog());
        // placed by the peer: a dialog at (0, 0) is centred across and a third down the screen
        assertEquals((VToolkit.sToolkit.getScreenWidth() - 120) / 2, dialog.getX());
        // Example: on a 1024 by 768 screen the dialog would sit at x = (1024 - 120) / 2 = 452 and
        // y = (768 - 80) / 3 = 229, using integer division.
        assertEquals((VToolkit.sToolkit.getScreenHeight() - 80) / 3, dialog.getY());

        // Hiding the dialog ends its modal loop, so the caller's setVisible must return within 5
        // s.
        dialog.setVisible(false);
        caller.join(5000);
        assertFalse(caller.isAlive());
        assertFalse(peer.isVisible());
    }

    @Test
    void titleResizableAndPlainWindowReachThePeer() throws Exception {
        Frame frame = open(new Frame("One"));
        frame.setBounds(30, 50, 200, 150);
        frame.setVisible(true);
        VFramePeer peer = peer(frame);
        frame.setTitle("Two");
        // The title and the resizable flag are read back right after each call, with no settle, so
        // the peer must take them at once.
        assertEquals("Two", peer.getTitle());
        assertTrue(peer.isResizeable());
        frame.setResizable(false);
        assertFalse(peer.isResizeable());

        java.awt.Window plain = open(new java.awt.Window(frame));
        plain.setBounds(60, 80, 50, 40);
        plain.setVisible(true);
        settle();
        VFramePeer plainPeer = peer(plain);
        // A plain Window owned by the frame: its peer reports itself as a window, and it names the
        // frame's peer as its parent.
        assertTrue(plainPeer.isWindow());
        Window window = ((CarbonWindowFrameHost) plainPeer.getFrameHost()).getBuckyballWindow();
        assertEquals(18, window.getWindowClass()); // neither frame nor dialog
        assertSame(peer, plainPeer.getParentFramePeer());
        assertEquals(new Rectangle(60, 80, 50, 40), plainPeer.getBounds());
    }
}
