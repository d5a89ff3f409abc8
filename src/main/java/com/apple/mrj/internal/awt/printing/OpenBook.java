package com.apple.mrj.internal.awt.printing;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

/**
 * The document of a job that was given a single Printable: every page has the same format and
 * painter, and the number of pages is not known until the painter answers NO_SUCH_PAGE.
 */
class OpenBook implements Pageable
{
	PageFormat fFormat;
	Printable fPainter;

	OpenBook(PageFormat format, Printable painter)
	{
		fFormat = format;
		fPainter = painter;
	}

	public int getNumberOfPages()
	{
		return UNKNOWN_NUMBER_OF_PAGES;
	}

	/**
	 * Every index gets the same format and painter, even past the last page; the job learns the
	 * end only when the painter returns NO_SUCH_PAGE.
	 */
	public PageFormat getPageFormat(int pageIndex)
	{
		return fFormat;
	}

	public Printable getPrintable(int pageIndex)
	{
		return fPainter;
	}
}
