/*
 * Holds an XOR color and a current color; each createContext passes the colors held at that moment
 * into a new XORCompositeContext, so later setColors calls leave existing contexts unchanged.
 */
package com.apple.mrj.internal.awt.graphics;

import java.awt.Color;
import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

public final class XORComposite implements Composite {
	Color fXORColor;
	Color fCurrentColor;
	
	public void setColors(Color xorColor, Color currentColor) {
		fXORColor = xorColor;
		fCurrentColor = currentColor;
	}
	
	public XORComposite() {
	}
	
	public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
		return new XORCompositeContext(fXORColor, fCurrentColor, srcColorModel, dstColorModel, hints);	
	}
}
