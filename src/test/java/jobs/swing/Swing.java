package jobs.swing;

import com.apple.mrj.swing.MacLookAndFeel;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * What a Swing program on this runtime does first (once the host has started it, HostStart), and
 * what the tests watch it with: the program asks for screen menu bars and sets the look and feel;
 * errors on the event thread are kept, and repaints can be recorded.
 */
final class Swing
{
    static final List<Throwable> sErrors = Collections.synchronizedList(new ArrayList<>());

    private Swing()
    {
    }

    /** On VToolkit, a program that asks for screen menu bars sets the look and feel. */
    static synchronized void start() throws Exception
    {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            sErrors.add(error);
            error.printStackTrace();
        });
        System.setProperty("com.apple.macos.useScreenMenuBar", "true");
        if (!(UIManager.getLookAndFeel() instanceof MacLookAndFeel))
            UIManager.setLookAndFeel(new MacLookAndFeel());
    }

    interface Job
    {
        void run() throws Exception;
    }

    /** Runs the job on the event thread and waits for it and for the repaints it asked for. */
    static void onEdt(Job job) throws Exception
    {
        Exception[] failure = { null };
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                job.run();
            }
            catch (Exception e)
            {
                failure[0] = e;
            }
        });
        if (failure[0] != null)
            throw failure[0];
        SwingUtilities.invokeAndWait(() -> { });
    }

    static void pause(long millis) throws Exception
    {
        Thread.sleep(millis);
        onEdt(() -> { });
    }

    /** Records the repaints asked for, per component. */
    static class Repaints extends RepaintManager implements AutoCloseable
    {
        final List<JComponent> fComponents = Collections.synchronizedList(new ArrayList<>());
        final List<Rectangle> fRects = Collections.synchronizedList(new ArrayList<>());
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
