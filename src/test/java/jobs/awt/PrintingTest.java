package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.apple.buckyball.app.Timer;
import com.apple.mrj.internal.awt.printing.MacPrinterJob;
import com.apple.mrj.internal.awt.printing.VPrintJob;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Printing through Printing Manager's stand-in: a program reaches MacPrinterJob directly (JDK 17's
 * PrinterJob.getPrinterJob gives the JDK's own job) or an AWT PrintJob through the toolkit.
 */
class PrintingTest extends AWTJob {

    /**
     * Runs the dialog on the event thread. The host's dialog stays up until its user ends it, after
     * the dialog's modal loop has begun: the test keeps the timer thread, where the peer makes the
     * host's dialog call, until that loop runs; the stand-in's dialog then answers (not accepted).
     */
    static <T> T throughDialog(Callable<T> dialog) throws Exception {
        CountDownLatch modal = new CountDownLatch(1);
        Timer.startOneShot(() -> {
            try {
                modal.await();
            } catch (InterruptedException e) {
            }
        });
        CompletableFuture<T> result = new CompletableFuture<>();
        EventQueue.invokeLater(() -> {
            try {
                result.complete(dialog.call());
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        EventQueue.invokeLater(modal::countDown); // dispatched by the dialog's modal loop
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    void printerJobAndPrintJobPrintThroughTheStandIn() throws Exception {
        Frame frame = show(10, 40, 200, 100);
        assertNull(throughDialog(() -> Toolkit.getDefaultToolkit().getPrintJob(frame, "Job", null)));

        MacPrinterJob job = new MacPrinterJob();
        PageFormat format = new PageFormat();
        assertSame(format, throughDialog(() -> job.pageDialog(format))); // cancelled: the program's own

        List<String> calls = new ArrayList<>();
        job.setPrintable((g, pageFormat, index) -> {
            calls.add(index + " " + g.getClass().getSimpleName());
            g.setFont(new Font("Serif", Font.PLAIN, 12));
            g.drawString("page " + index, 72, 72);
            g.drawLine(72, 80, 200, 80);
            return index < 2 ? Printable.PAGE_EXISTS : Printable.NO_SUCH_PAGE;
        }, format);
        job.print();
        // each page is drawn first to learn that it exists, then on the host's page; the job ends
        // at the first page that does not exist
        assertEquals(List.of("0 PeekGraphics", "0 PenGraphics", "1 PeekGraphics", "1 PenGraphics",
                "2 PeekGraphics"), calls);

        VPrintJob printJob = new VPrintJob("Job"); // as the toolkit makes it, before its dialog
        assertEquals(new Dimension(612, 792), printJob.getPageDimension()); // the host's page, in points
        Graphics g = printJob.getGraphics();
        g.drawLine(0, 0, 100, 100);
        g.drawString("page", 10, 20);
        g.dispose();
        printJob.end();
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

        assertThrows(PrinterAbortException.class, job::print);
        assertEquals(List.of("0 PeekGraphics", "0 PenGraphics", "1 PeekGraphics"), calls);
        assertFalse(job.isCancelled()); // the job was ended: the next one starts afresh
    }
}
