package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.internal.jdirect.ArrayCopy;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.AppearanceFunctions;
import com.apple.mrj.macos.generated.QuickdrawFunctions;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.plaf.ColorUIResource;

/**
 * Theme-driven text colour, or one of the theme's variant (accent) colours. Instances are cached
 * per constant, and handleAE refreshes them all when the appearance colours change.
 */
public class ThemeTextColor extends ColorUIResource
{
	private ThemeTextColor(int color, boolean variant) {
		// The real colour is fetched by getRGB on first use.
		super(0,0,0);
		// Narrowed to short, as the Appearance calls take it; larger constants wrap.
		fColorConstant = (short)color;
		fIsVariant = variant;
	}

	public int getRGB() {
		// Fetched once, then kept until updateValues clears fInited.
		if(!fInited) {
			fRGBColor = (fIsVariant ? themeVariantAsRGB(fColorConstant) : themeTextColorAsRGB(fColorConstant));
			fInited = true;
		}
		return fRGBColor;
	}

	/**
	 * Clearing fInited makes getRGB ask the theme again.
	 */
	void updateValues() {
		fInited = false;
	}

	/**
	 * sRGBColor is one shared buffer, read and written only while CarbonLock is held.
	 */
	private static int themeTextColorAsRGB(int color) {
		try {
			CarbonLock.acquire();
			if(sRGBColor==null) sRGBColor = new RGBColorValue();

			// 32 and true are the depth and the colour-device flag the theme is asked for.
			AppearanceFunctions.GetThemeTextColor((short)color, (short)32, true, sRGBColor);
			return sRGBColor.computeRGB();
		} finally { CarbonLock.release(); }
	}

	/**
	 * The variant colours are the entries of the theme's accent colour table, a ColorTable in a
	 * handle: seed (4 bytes), flags (2) and size (2), then ColorSpecs of a value (2) and an
	 * RGBColor (6).
	 */
	private static int themeVariantAsRGB(int index) {
		try {
			CarbonLock.acquire();
			if(sRGBColor==null) sRGBColor = new RGBColorValue();

			int colors[] = new int[1];
			AppearanceFunctions.GetThemeAccentColors(colors);
			// With no accent table, sRGBColor still holds the last colour read, and that colour is
			// answered.
			if(colors[0]!=0) {
				// 8 skips the table header, 8*index the earlier ColorSpecs and 2 the entry's
				// value: index 3 reads the RGBColor at 8 + 24 + 2 = 34.
				ArrayCopy.copyHandleToArray(colors[0], 8 + 8*index + 2, sRGBColor.getArray(), 0, RGBColorValue.sizeOfRGBColor);
				// The handle is disposed here once its entry has been read.
				QuickdrawFunctions.DisposeCTable(colors[0]);
			}
			return sRGBColor.computeRGB();
		} finally { CarbonLock.release(); }
	}

	// static AppleEvent handler to get when the appearance manager changes its colors
	public static void handleAE(int theType, int theEvent, int reply, int ref) {
		// Only marks the cached colours stale; each asks the theme again on its next getRGB.
		for(Enumeration e = sColors.elements(); e.hasMoreElements();)
			((ThemeTextColor)e.nextElement()).updateValues();
		for(Enumeration e = sVariantColors.elements(); e.hasMoreElements();)
			((ThemeTextColor)e.nextElement()).updateValues();
	}

	public static ThemeTextColor GetThemeTextColor(int color) {
		return getCached(sColors, color, false);
	}

	public static ThemeTextColor GetThemeVariantColor(int index) {
		return getCached(sVariantColors, index, true);
	}

	private static ThemeTextColor getCached(Hashtable cache, int color, boolean variant) {
		// One instance per constant, so handleAE reaches every colour handed out.
		Integer key = new Integer(color);
		ThemeTextColor c = (ThemeTextColor)cache.get(key);
		if(c==null) {
			c = new ThemeTextColor(color, variant);
			cache.put(key, c);
		}
		return c;
	}

	public String toString() {
		return getClass().getName()+"["+(fIsVariant ? "variant " : "")+fColorConstant+"]";
	}

	static Hashtable sColors = new Hashtable();
	static Hashtable sVariantColors = new Hashtable();
	public short fColorConstant; // ThemeTextColor, or the variant's index
	boolean fIsVariant;
	int fRGBColor;
	boolean fInited;

	/**
	 * Shared by both lookups and made on first use, under CarbonLock.
	 */
	static RGBColorValue sRGBColor;
}
