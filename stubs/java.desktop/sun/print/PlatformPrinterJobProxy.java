/*
 * Stand-in replacing a JDK 17 class: the one through which PrinterJob.getPrinterJob asks the
 * platform for its printer job (the old JVM read the java.awt.printerjob property). It is the one
 * JDK class replaced, as ../shared/DESIGN.md allows.
 */
package sun.print;

import com.apple.mrj.internal.awt.printing.MacPrinterJob;

import java.awt.print.PrinterJob;

/**
 * Gives PrinterJob.getPrinterJob the runtime's printer job.
 */
public class PlatformPrinterJobProxy {

	/** A new MacPrinterJob. */
	public static PrinterJob getPrinterJob() {
		// Always a MacPrinterJob, whatever the platform; the JDK class returns the platform's own
		// printer job.
		return new MacPrinterJob();
	}

}
