package com.apple.mrj.internal.awt.graphics;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

/**
 * The font render context of a graphics state: its device transform, antialiasing and
 * fractional metrics, and the point size text is measured at (-1 when it is not fixed).
 */
public class MacFontRenderContext extends FontRenderContext {

	/** The point size, or -1 for none in particular. */
	int fPointSize;

	public MacFontRenderContext(AffineTransform tx, boolean isAntiAliased, boolean usesFractionalMetrics, int pointSize) {
		super(tx, isAntiAliased, usesFractionalMetrics);
		fPointSize = pointSize;
	}

}
