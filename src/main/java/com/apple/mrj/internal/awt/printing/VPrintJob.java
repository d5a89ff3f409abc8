package com.apple.mrj.internal.awt.printing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import sun.print.ProxyPrintGraphics;

/**
 * The AWT print job that the toolkit hands out, run on a MacPrinterJob. Each getGraphics starts a
 * page, an image of the page's size that the caller draws into; end prints the pages in order.
 */
public class VPrintJob extends PrintJob
{
	MacPrinterJob fPrinterJob;
	PageFormat fFormat;
	Vector fPages = new Vector();

	public VPrintJob(String jobTitle)
	{
		fPrinterJob = new MacPrinterJob();
		if (jobTitle != null)
			fPrinterJob.setJobName(jobTitle);
		fFormat = fPrinterJob.defaultPage(new PageFormat());
	}

	/**
	 * Shows the print dialog; false when the user cancels it.
	 */
	public boolean printDialog()
	{
		return fPrinterJob.printDialog();
	}

	public Graphics getGraphics()
	{
		Dimension size = getPageDimension();
		// ARGB, so the areas the caller never draws stay transparent when the image is drawn onto
		// the printed page.
		BufferedImage page = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		fPages.addElement(page);
		return new ProxyPrintGraphics(page.createGraphics(), this);
	}

	/**
	 * The page size in points, 72 to the inch.
	 */
	public Dimension getPageDimension()
	{
		// Rounds to the nearest point: a width of 612.4 gives 612, and 612.5 gives 613.
		return new Dimension((int)Math.round(fFormat.getWidth()), (int)Math.round(fFormat.getHeight()));
	}

	public int getPageResolution()
	{
		return 72;
	}

	public boolean lastPageFirst()
	{
		return false;
	}

	/**
	 * Prints the pages drawn so far, and forgets them.
	 */
	public void end()
	{
		if (fPages.isEmpty())
			return;
		// The printable keeps the old list and a new one is started before printing, so pages
		// begun meanwhile wait for the next end().
		final Vector pages = fPages;
		fPages = new Vector();
		fPrinterJob.setPrintable(new Printable() {
			public int print(Graphics g, PageFormat format, int pageIndex)
			{
				// The job is not told the page count, so printing stops at the first index past
				// the last drawn image.
				if (pageIndex >= pages.size())
					return NO_SUCH_PAGE;
				g.drawImage((BufferedImage)pages.elementAt(pageIndex), 0, 0, null);
				return PAGE_EXISTS;
			}
		}, fFormat);
		try {
			fPrinterJob.print();
		} catch (PrinterException e) {
			e.printStackTrace();
		}
	}
}
