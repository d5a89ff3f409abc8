package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.internal.awt.publicpeers.VToolkit;
import com.apple.mrj.macos.generated.RGBColorStruct;

import java.awt.Color;
import java.awt.SystemColor;

/**
 * The RGBColor QuickDraw struct using shorts (the way native normally wants)
 * and as an int (the way AWT normally wants).<P>
 * 
 * This is a wrapper around the raw RGBColorStruct.<P>
 */

public final class RGBColorValue extends RGBColorStruct 
{

		/**
		 * We keep this in value form so that equals doesn't have to compute it.
		 * Alas, it does have to derive it from the shorted RGB values sometimes.
		 * -1 means "not derived yet."
		 */
	public int rgb;

	/**
	 * Components are 16-bit QuickDraw values. Only the high byte of each is kept in rgb.
	 */
	public RGBColorValue (short redvalue, short greenvalue, short bluevalue)
	{
		setRed(redvalue);
		setGreen(greenvalue);
		setBlue(bluevalue);
			// Derive RGB.
		computeRGB();
	}
	
	public RGBColorValue (Color color)
	{
		set(color);
			// Derive RGB.
		computeRGB();
	}
	
	/**
	 * This constructor and the (int,int,int) and copy constructors go through set, which already
	 * fills rgb.
	 */
	public RGBColorValue (int rgbValue)
	{
		set(rgbValue);
	}
	
	public RGBColorValue (int red, int green, int blue)
	{
		set(red, green, blue);
	}
	
	public RGBColorValue (RGBColorValue other)
	{
		set(other);
	}
	
	/**
	 * rgb is -1 here until set or computeRGB is called.
	 */
	public RGBColorValue ()
	{
		rgb = -1;
	}

		/**
		 * Recomputes the java.awt.Color integer value from the 16-bit RGB components.
		 */
	public int computeRGB ()
	{
	    // Takes the high byte of each 16-bit component. rgb keeps alpha zero, as set(int) does, and
	    // the value returned is opaque. Example: red 0xFFFF, green 0x8000, blue 0 stores 0x00FF8000
	    // and returns 0xFFFF8000.
	    rgb  = 0;
	    rgb |= (getRed() & 0xFF00) << 8;
	    rgb |= getGreen() & 0xFF00;
	    rgb |= (getBlue() & 0xFF00) >> 8;
	    return rgb | 0xFF << 24;
	}

	public void invalidate ()
	{
		rgb = -1;
	}
	
	public void set (int red, int green, int blue)
	{
		setRed((short) red);
		setGreen((short) green);
		setBlue((short) blue);
			// Derive RGB.
		computeRGB();
	}   	
	
	public void set (Color color)
	{
		// The highlight system colors are matched by identity and mapped to the toolkit's hilite
		// RGBs rather than their Java RGB.
		if (color == SystemColor.textHighlight)
			set(VToolkit.getHiliteRGB());
		else if (color == SystemColor.textHighlightText)
			set(VToolkit.getHiliteTextRGB());
		else
			set(color.getRGB());
	}

	public void set (int rgbValue) {
			// Copy.
		rgb = rgbValue & 0x00FFFFFF;
			// Red
		int tempRGB = (rgbValue & 0X00FF0000) >> 8;
		tempRGB |= tempRGB >> 8;
		setRed((short) tempRGB);
			// Green
		tempRGB = rgbValue & 0X0000FF00;
		tempRGB |= tempRGB >> 8;
		setGreen((short) tempRGB);
			// Blue
		tempRGB = rgbValue & 0X000000FF;
		tempRGB |= tempRGB << 8;
		setBlue((short) tempRGB);
	}
	
	public void set (RGBColorValue other)
	{
		setRed(other.getRed());
		setGreen(other.getGreen());
		setBlue(other.getBlue());
		rgb = other.rgb;
	}
	
	public Color asColor ()
	{
		return new Color(rgb);
	}
	
	public boolean equals (RGBColorValue other)
	{
		// Compares only the cached rgb. An invalidated value (-1) equals only another -1, whatever
		// its components.
		return other != null && other.rgb == rgb;
	}
	
	public boolean equals (Object obj) {
		if (obj instanceof RGBColorValue)
			return equals((RGBColorValue)obj);
		else if (obj instanceof RGBColorStruct) {
			// A plain struct is compared by its 16-bit components, not by rgb.
			RGBColorStruct struct = (RGBColorStruct)obj;
			return getRed() == struct.getRed() &&
					getGreen() == struct.getGreen() &&
					getBlue() == struct.getBlue();
		}
		else
			return false;
	}
}
