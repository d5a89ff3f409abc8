package jobs.swing;

import com.apple.mrj.swing.MacLookAndFeel;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.UIManager;

import jobs.HostStart;

/**
 * What a Swing program on this runtime does first (once the host has started it, HostStart), and
 * what the tests watch it with: the program asks for screen menu bars and sets the look and feel;
 * repaints can be recorded.
 */
final class Swing
{
    private Swing()
    {
    }

    /** On VToolkit, a program that asks for screen menu bars sets the look and feel. */
    static synchronized void start() throws Exception
    {
        System.setProperty("com.apple.macos.useScreenMenuBar", "true");
        // A look and feel of this class that is already set is kept, so repeated starts do not
        // replace it.
        if (!(UIManager.getLookAndFeel() instanceof MacLookAndFeel))
            UIManager.setLookAndFeel(new MacLookAndFeel());
    }

    static void pause(long millis) throws Exception
    {
        Thread.sleep(millis);
        HostStart.onEdt(() -> { });
    }

    /** Records the repaints asked for, per component. */
    static class Repaints extends RepaintManager implements AutoCloseable
    {
        /**
         * Synchronized lists, because repaint requests can come from any thread, not only the
         * event thread.
         */
        final List<JComponent> fComponents = Collections.synchronizedList(new ArrayList<>());
        final List<Rectangle> fRects = Collections.synchronizedList(new ArrayList<>());
        /**
         * Read when the fields are set, before the constructor installs this manager, so close
         * puts the earlier one back.
         */
        final RepaintManager fOld = RepaintManager.currentManager(null);

        Repaints()
        {
            RepaintManager.setCurrentManager(this);
        }

        public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
        {
            fComponents.add(c);
            fRects.add(new Rectangle(x, y, w, h));
            super.addDirtyRegion(c, x, y, w, h);
        }

        int of(JComponent c)
        {
            // Streaming a synchronized list takes no lock by itself, so the list's lock is held to
            // keep adds out while counting.
            synchronized (fComponents)
            {
                return (int) fComponents.stream().filter(x -> x == c).count();
            }
        }

        void clear()
        {
            fComponents.clear();
            fRects.clear();
        }

        public void close()
        {
            RepaintManager.setCurrentManager(fOld);
        }
    }
}
