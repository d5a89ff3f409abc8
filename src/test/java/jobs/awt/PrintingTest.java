package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.apple.mrj.internal.awt.printing.MacPrinterJob;
import com.apple.mrj.internal.awt.printing.VPrintJob;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.print.PageFormat;

import org.junit.jupiter.api.Test;

/**
 * Printing through Printing Manager, whose stand-in answers the print dialog with a cancel and has
 * no print session or page format (so no page is printed).
 */
class PrintingTest extends AWTJob {

    @Test
    void printJobAndPrinterJobThroughTheStandIn() throws Exception {
        Frame frame = show(10, 40, 200, 100);
        assertNull(Toolkit.getDefaultToolkit().getPrintJob(frame, "Job", null)); // the dialog was cancelled

        MacPrinterJob printerJob = new MacPrinterJob();
        assertFalse(printerJob.printDialog());
        PageFormat given = new PageFormat();
        PageFormat page = printerJob.defaultPage(given); // no page format from the host: a copy
        assertNotSame(given, page);
        assertEquals(given.getImageableWidth(), page.getImageableWidth());

        VPrintJob job = new VPrintJob("Job");
        assertEquals(new Dimension(612, 792), job.getPageDimension()); // letter, in points
        assertEquals(72, job.getPageResolution());
        Graphics g = job.getGraphics(); // a page to draw into
        assertNotNull(g);
        g.drawLine(0, 0, 100, 100);
        g.drawString("page", 10, 20);
        g.dispose();
    }
}
