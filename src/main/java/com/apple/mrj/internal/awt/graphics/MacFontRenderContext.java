package com.apple.mrj.internal.awt.graphics;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

/**
 * The font render context of a graphics state: its device transform, antialiasing and
 * fractional metrics. The point size it is made with is not kept.
 */
public class MacFontRenderContext extends FontRenderContext {

	/**
	 * pointSize is taken but dropped, so contexts differing only in it compare equal.
	 */
	public MacFontRenderContext(AffineTransform tx, boolean isAntiAliased, boolean usesFractionalMetrics, int pointSize) {
		super(tx, isAntiAliased, usesFractionalMetrics);
	}

}
