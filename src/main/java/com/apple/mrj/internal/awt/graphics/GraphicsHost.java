package com.apple.mrj.internal.awt.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;

import sun.awt.DrawingSurface;

/**
 * Abstraction over a drawing destination (screen, offscreen image or printer) that Graphics
 * implementations render into.
 */
public interface GraphicsHost {

	/**
	 * Host type codes returned by getHostType.
	 */
	final int kScreen = 0;
	final int kOffscreen = 1;
	final int kPrinter = 2;

	// one of kScreen, kOffscreen, kPrinter
	int getHostType();
	DrawingSurface getDrawingSurface();
	GraphicsConfiguration getConfiguration();
	
	Pen getPen(int type);

	Font getFont();

	Color getForeground();
	Color getBackground();

	BufferedImage createCompatibleImage(int width, int height);

	/**
	 * Presumably signals that drawing has happened on this host.
	 */
	void drawnIn();

	Rectangle getBounds();

	// same as getBounds, but may return the shared object instead of a copy.
	Rectangle getBoundsNoCopy();
	/**
	 * Sets the device clip and returns the resulting area. sizeX is passed through as given.
	 */
	Area setDeviceClip(int sizeX);

	// returns a native context reference
	int getContext(int x, int y, int width, int height, int paintState);

	// returns a native pointer to the image used for blitting
	int getImageDictionary();

	int getHeight();
	int getTopInset();
	BufferedImage getImage(Rectangle copyArea);

	/**
	 * Presumably paired with doneUsingIt to bracket use of the host.
	 */
	boolean markInUse();
	void doneUsingIt();
	void repaint();

}
