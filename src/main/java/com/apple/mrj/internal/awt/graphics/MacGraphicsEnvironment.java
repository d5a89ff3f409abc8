package com.apple.mrj.internal.awt.graphics;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.MacDirectColorModel;
import java.util.Locale;

/**
 * The runtime's graphics environment: a screen for each display the host reports, raster screen
 * devices the robot can work on, and a BufferedImage is drawn through a PenGraphics on the image's
 * own configuration.
 */
public class MacGraphicsEnvironment extends GraphicsEnvironment
{
	GraphicsDevice fScreens[];
	GraphicsDevice fDefaultScreen;

	/**
	 * One screen for each active display, with the bounds and depth the host gives it now; the
	 * main display's screen is the default one.
	 */
	public MacGraphicsEnvironment()
	{
		// The display list is read once here; displays added or removed later are not seen.
		int count = CGSGraphics.DisplayGetNumDisplays();
		int mainDisplayID = CGSGraphics.DisplayGetMainDisplayID();
		fScreens = new GraphicsDevice[count];
		for (int i = 0; i < count; i++) {
			int displayID = CGSGraphics.DisplayGetActiveDisplayIndex(i);
			// x, y, width and height
			int dimensions[] = new int[4];
			int bitDepth[] = new int[1];
			CGSGraphics.DisplayGetCurrent(displayID, dimensions, bitDepth);
			fScreens[i] = new sun.awt.MacGraphicsDevice(String.valueOf(displayID), bitDepth[0], new Rectangle(dimensions[0], dimensions[1], dimensions[2], dimensions[3]));
			// The first screen stands as default until the main display turns up, so a default is
			// set even when no active display is the main one.
			if (i == 0 || displayID == mainDisplayID) {
				fDefaultScreen = fScreens[i];
			}
		}
	}

	public GraphicsDevice[] getScreenDevices()
	{
		// A copy, so callers cannot replace entries in the environment's own array.
		return fScreens.clone();
	}

	public GraphicsDevice getDefaultScreenDevice()
	{
		// Null when the host reports no displays.
		return fDefaultScreen;
	}

	/**
	 * The image's configuration is the graphics host; the graphics covers the whole image and,
	 * as every new image graphics does, starts with the font Dialog, plain, 12.
	 */
	public Graphics2D createGraphics(BufferedImage image)
	{
		// The cast needs the image's configuration to be a GraphicsHost; any other kind throws
		// ClassCastException.
		GraphicsHost host = (GraphicsHost)MacDirectColorModel.GetImageConfiguration(image);
		return new PenGraphics(host, 0, 0, image.getWidth(), image.getHeight(), host.getForeground(), new Font("Dialog", Font.PLAIN, 12));
	}

	/**
	 * One font of size 1 for each family of the toolkit's font list.
	 */
	public Font[] getAllFonts()
	{
		String names[] = getAvailableFontFamilyNames();
		Font fonts[] = new Font[names.length];
		for (int i = 0; i < names.length; i++) {
			fonts[i] = new Font(names[i], Font.PLAIN, 1);
		}
		return fonts;
	}

	public String[] getAvailableFontFamilyNames()
	{
		return VFontPeer.getFontList();
	}

	public String[] getAvailableFontFamilyNames(Locale l)
	{
		// The locale is ignored; family names come in one form only.
		return getAvailableFontFamilyNames();
	}
}
