/*
 * Gives a renderer the graphics context, font and font metrics it draws with.
 */
package com.apple.mrj.internal.awt.guirenderer;

public interface GUIRendererHost
{
	public abstract java.awt.Graphics getGraphics();
	public abstract java.awt.Font getFont();
	public abstract java.awt.FontMetrics getFontMetrics( java.awt.Font font );
}
