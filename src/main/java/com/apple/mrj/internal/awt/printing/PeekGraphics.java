package com.apple.mrj.internal.awt.printing;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.print.PrinterJob;

/**
 * The graphics of the first pass over a page: the painter draws into it only so that the job
 * learns whether the page exists and what it draws. Its device is the printing host's.
 */
class PeekGraphics extends sun.print.PeekGraphics
{
	PrintingGraphicsHost fHost;

	PeekGraphics(Graphics2D base, PrinterJob pj, PrintingGraphicsHost host)
	{
		super(base, pj);
		fHost = host;
	}

	/**
	 * This overrides the base graphics' configuration, so what the painter queries during the
	 * first pass matches the host's device.
	 */
	public GraphicsConfiguration getDeviceConfiguration()
	{
		return fHost.getConfiguration();
	}
}
