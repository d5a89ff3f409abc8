package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.apple.mrj.internal.awt.printing.MacPrinterJob;
import com.apple.mrj.internal.awt.printing.VPrintJob;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterJob;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/**
 * Printing through Printing Manager's stand-in: a program gets MacPrinterJob from
 * PrinterJob.getPrinterJob, or an AWT PrintJob through the toolkit.
 */
class PrintingTest extends AWTJob {

    @Test
    void printerJobAndPrintJobPrintThroughTheStandIn() throws Exception {
        MacPrinterJob job = assertInstanceOf(MacPrinterJob.class, PrinterJob.getPrinterJob());
        List<String> calls = new ArrayList<>();
        job.setPrintable((g, pageFormat, index) -> {
            calls.add(index + " " + g.getClass().getSimpleName());
            g.drawString("page " + index, 72, 72); // in the graphics' own font
            g.drawLine(72, 80, 200, 80);
            // Pages 0 and 1 exist; asking for page 2 ends the job, so there are three first passes
            // and two printed pages.
            return index < 2 ? Printable.PAGE_EXISTS : Printable.NO_SUCH_PAGE;
        }, new PageFormat());
        job.print();
        // each page is drawn first to learn that it exists, then on the host's page; the job ends
        // at the first page that does not exist
        assertEquals(List.of("0 PeekGraphics", "0 PenGraphics", "1 PeekGraphics", "1 PenGraphics",
                "2 PeekGraphics"), calls);

        VPrintJob printJob = new VPrintJob("Job"); // as the toolkit makes it, before its dialog
        // 612 × 792 points is 8.5 × 11 inches at 72 points per inch.
        assertEquals(new Dimension(612, 792), printJob.getPageDimension()); // the host's page, in points
        Graphics g = printJob.getGraphics();
        g.drawLine(0, 0, 100, 100);
        g.drawString("page", 10, 20);
        g.dispose();
        printJob.end();
    }

    /**
     * The dialogs return, called from a thread other than the event thread, even when the thread
     * that shows them is held up before their modal loop begins (here 300 ms in a security
     * manager's check of the event queue). A timer keeps the event thread busy, as a blinking caret
     * does, so that AWT does not stop the idle thread, which would end a loop whose hide was lost.
     * The stand-in's dialogs answer: not accepted.
     */
    @Test
    void theDialogsEndWhenTheShowingThreadIsSlow() throws Exception {
        Frame frame = show(10, 40, 200, 100);
        PrinterJob job = PrinterJob.getPrinterJob();
        PageFormat format = new PageFormat();
        Timer caret = new Timer(100, e -> { });
        caret.start();
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
                // Only the event queue check is held up; not throwing grants every other
                // permission, so the rest runs as usual.
                if (p.getName().equals("accessEventQueue"))
                    LockSupport.parkNanos(300_000_000);
            }
        });
        try {
            // A dialog loop that never ends fails here after 10 s instead of hanging the run.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
                assertFalse(job.printDialog());
                assertSame(format, job.pageDialog(format)); // cancelled: the program's own
                assertNull(Toolkit.getDefaultToolkit().getPrintJob(frame, "Job", null));
            });
        } finally {
            // Undone in finally so later tests in the same JVM run with no security manager and no
            // timer, even after a failure.
            System.setSecurityManager(null);
            caret.stop();
        }
    }

    @Test
    void aCancelDuringAPagesFirstPassEndsTheJobBeforeThatPageIsPrinted() throws Exception {
        MacPrinterJob job = new MacPrinterJob();
        List<String> calls = new ArrayList<>();
        job.setPrintable((g, pageFormat, index) -> {
            calls.add(index + " " + g.getClass().getSimpleName());
            if (index == 1)
                job.cancel();
            return Printable.PAGE_EXISTS;
        }, new PageFormat());

        // A cancelled job ends print with PrinterAbortException rather than returning.
        assertThrows(PrinterAbortException.class, job::print);
        assertEquals(List.of("0 PeekGraphics", "0 PenGraphics", "1 PeekGraphics"), calls);
        assertFalse(job.isCancelled()); // the job was ended: the next one starts afresh
    }
}
