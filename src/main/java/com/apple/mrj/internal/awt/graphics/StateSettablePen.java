/*
 * Declares the setters through which a pen receives drawing state: text rendering hints and
 * primitive anti-aliasing, font, composite, XOR or paint mode, the current transform in device,
 * translate-only, scale-only or full affine form, rectangle and shape clips, line width, caps and
 * dashes, and color.
 */
package com.apple.mrj.internal.awt.graphics;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

interface StateSettablePen
{
	
	public void setFontRenderingHints(boolean antiAlias, boolean nonIntegerMetric);
	public void setPrimitiveAntiAliasing(boolean antiAlias);
	
	public void setFont(Font f);
	public void setComposite(Composite c);
	
	public void setXORMode(Color c1, Color c2);
	public void setPaintMode(Color oldColor);
	
	public void setDeviceCTM();
	public int getCTM(int points);
	public void setCTM(int points);

	public void setTranslateOnlyTransform(int x, int y);
	public void setTranslateOnlyTransform(float x, float y);
	
	public void setScaleOnlyTransform(int x, int y);
	public void setScaleOnlyTransform(float x, float y);

	public void setCTMTransform(AffineTransform x);

	public void setRectangleClip(float x1, float y1, float width, float height, boolean quartzAlias);
	public void setShapeClip(Shape shape, boolean quartzAlias);

	public void setLineProperties(float penWidth, int endCap, int joinCap);
	public void setLineDash(float phase, float dashes[], int dashCount);

	public void setColor(Color color);
}
