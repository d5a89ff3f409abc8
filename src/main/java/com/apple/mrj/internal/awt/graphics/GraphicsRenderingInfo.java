/*
 * Holds a view's rectangle inside a window together with the window height, so the view can be
 * placed in a coordinate system whose y axis starts at the window's bottom edge.
 */
package com.apple.mrj.internal.awt.graphics;

import java.awt.Rectangle;

public class GraphicsRenderingInfo {

	public int fBoundsX;
	public int fBoundsY;
	public int fBoundsW;
	public int fBoundsH;

	public int fWindowSizeY;
	public int fBottomOffset;
	
	/**
	 * The second argument, not the first, becomes the window height that the bottom-based offset
	 * uses.
	 */
	public GraphicsRenderingInfo(int bottomOfScreen,int sizeX,int x,int y,int width,int height) {
		fWindowSizeY = sizeX;
		fBoundsX = x;
		fBoundsY = y;
		fBoundsW = width;
		fBoundsH = height;
		fBottomOffset = bottomOfScreen;
	}
	
	/**
	 * Origin moves by the sub-rectangle's offset, but size is replaced: bounds (10,20,100,50) with
	 * sub (5,5,30,40) gives (15,25,30,40).
	 */
	public final void adjustForSubbounds(Rectangle bounds) {
		fBoundsX += bounds.x;
		fBoundsY += bounds.y;
		fBoundsW= bounds.width;
		fBoundsH= bounds.height;
	}
	
	public int getXOffset() {
		return fBoundsX;
	}
	public int getYOffset() {
		return fBoundsY;
	}
	public int getWidth() {
		return fBoundsW;
	}
	public int getHeight() {
		return fBoundsH;
	}
	
	/**
	 * Flips y: window height 400, y 25, height 40 gives 335.
	 */
	public int getBottomOfWindowBasedYOffset() {
		return this.fWindowSizeY - (fBoundsY + fBoundsH);
	}
	
	public String toString() {
		return  new StringBuffer().append(	   "GraphicsRenderingInfo : windowHeight :(")
			.append(	fWindowSizeY)
			.append(") \n  view Bounds : ")
			.append(	fBoundsX).append(", ")
			.append(	fBoundsY).append(", ")
			.append(	fBoundsW).append(", ")
			.append(	fBoundsH).append(")")
			.append("\n  CG Bounds : (")
			.append( fBoundsX).
			append( ", ").append( fWindowSizeY - (fBoundsY+fBoundsH)).
			append( ", ").append( fBoundsW).
			append( ", ").append( fBoundsH).
			append(")").
			toString();
	}	
}
