/*
 * Declares the theme operations the theme classes call: metrics, frames, buttons, menus, tracks,
 * windows, images and sounds. AbstractTheme.loadAppearance creates one implementation, either the
 * GUIRenderer one or the Appearance Manager one. That implementation registers itself through
 * AbstractTheme.setAppearanceGraphics, and the theme classes then draw through that single shared
 * static instance. loadAppearance, or initialize, must therefore run before any theme class
 * reaches these methods.
 */
package com.apple.mrj.swing;

import com.apple.mrj.macos.generated.IconRefOpaque;
import com.apple.mrj.macos.generated.PointStruct;
import com.apple.mrj.macos.generated.ProgressTrackInfoStruct;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.generated.ScrollBarTrackInfoStruct;
import com.apple.mrj.macos.generated.ThemeButtonDrawClosureUPP;
import com.apple.mrj.macos.generated.ThemeButtonDrawInfoStruct;
import com.apple.mrj.macos.generated.ThemeEraseClosureUPP;
import com.apple.mrj.macos.generated.ThemeTrackDrawInfoStruct;
import com.apple.mrj.macos.generated.ThemeWindowMetricsStruct;
import com.apple.mrj.macos.generated.WindowTitleDrawingClosureUPP;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * The theme drawing, metrics, hit testing and sounds that the theme classes use, provided by the
 * toolkit and handed to AbstractTheme.setAppearanceGraphics. Rects are in the Graphics'
 * coordinates.
 */
public interface AppearanceGraphics
{
	// Metrics
	public int getThemeMetric(int inMetric);
	/**
	 * The two arrays let the implementation hand back both a height and a width beside the int
	 * result.
	 */
	public int getMenuItemExtra(short inItemType, short[] outHeight, short[] outWidth);

	// Frames and groups
	public void drawEditTextFrame(Component c, Graphics g, Rectangle bounds, boolean hasFocus, int state);
	public void drawListBoxFrame(Component c, Graphics g, Rectangle bounds, boolean hasFocus, int state);
	/**
	 * The Rectangle methods take x, y, width and height, but the RectStruct ones take left, top,
	 * right and bottom. AbstractTheme.setInBounds converts between them: x 10, y 20, width 30 and
	 * height 40 become left 10, top 20, right 40 and bottom 60.
	 */
	public void drawPrimaryGroup(Component c, Graphics g, RectStruct rect, int inState);
	public void drawSecondaryGroup(Component c, Graphics g, RectStruct rect, int inState);
	public void drawFocusRect(Component c, Graphics g, RectStruct rect, boolean hasFocus);
	public void drawPlacard(Graphics g, RectStruct rect, int state);
	public void drawPaneSplitter(Graphics g, Rectangle bounds, int orientation);
	public void drawSeparator(Graphics g, RectStruct rect, int state);

	// Buttons, arrows and icons
	public void drawButton(Graphics g, RectStruct rect, short kind, ThemeButtonDrawInfoStruct info, ThemeButtonDrawInfoStruct prevInfo, ThemeEraseClosureUPP eraseProc, ThemeButtonDrawClosureUPP labelProc, int userData);
	/**
	 * Unlike drawButton, the box is given as four separate ints rather than a RectStruct.
	 */
	public void drawArrow(Graphics g, int x, int y, int width, int height, short orientation, ThemeButtonDrawInfoStruct newInfo, ThemeButtonDrawInfoStruct prevInfo, ThemeEraseClosureUPP eraseProc, ThemeButtonDrawClosureUPP arrowProc, int userData);
	public void drawPopupArrow(Graphics g, RectStruct rect, short orientation, short size, int state, ThemeEraseClosureUPP eraseProc, int userData);
	/**
	 * Returns an Image instead of painting, so no Graphics is needed to get an icon's pixels.
	 */
	public Image getBufferedImageForIconRef(int width, int height, short selected, short left, IconRefOpaque iconRef);

	// Menus
	public void drawMenuBackground(Graphics g, int x, int y, int width, int height, short inState);

	// Tracks
	public void drawScrollBar(Graphics g, RectStruct bounds, byte enableState, byte pressState, boolean isHoriz, Rectangle trackBounds, int rolloverRegion, int rolloverOrientation, int rolloverState, int state, ThemeTrackDrawInfoStruct drawInfo, Object ghostRgn, ThemeEraseClosureUPP eraseProc, int userData, Rectangle clip, ScrollBarTrackInfoStruct scrollInfo);
	public void drawProgressBar(Graphics g, RectStruct bounds, ThemeTrackDrawInfoStruct drawInfo, Object ghostRgn, ThemeEraseClosureUPP eraseProc, int userData, boolean indeterminate, ProgressTrackInfoStruct progInfo);
	/**
	 * Computes geometry only; nothing here paints, so none of these track methods takes a
	 * Graphics.
	 */
	public int getScrollBarTrackRect(RectStruct bounds, byte enableState, byte pressState, boolean isHoriz, RectStruct trackBounds);
	public int getTrackDragRect(ThemeTrackDrawInfoStruct trackDrawInfo, RectStruct outDragRect);
	public int getTrackThumbRgnBounds(ThemeTrackDrawInfoStruct trackDrawInfo, RectStruct outBounds);
	public boolean hitTestScrollBarArrows(RectStruct bounds, byte enableState, byte pressState, boolean isHoriz, PointStruct hitPoint, RectStruct trackBounds, short[] partCode);
	public boolean hitTestTrack(ThemeTrackDrawInfoStruct trackDrawInfo, PointStruct inPoint, short[] hitPart);
	/**
	 * The int arrays pass a value in and let a new one come back through the same argument, beside
	 * the int result.
	 */
	public int getTrackThumbPositionFromOffset(ThemeTrackDrawInfoStruct trackDrawInfo, PointStruct inOffset, int[] ioPosition);
	public int getTrackLiveValue(ThemeTrackDrawInfoStruct trackDrawInfo, int inLastPoint, int[] inOutNewValue);

	// Windows
	public void drawWindowShadow(Graphics g, short kind, boolean active, int x, int y, int width, int height, Insets shadowInsets);
	/**
	 * Window frames take a RectStruct and a ThemeWindowMetricsStruct, while drawWindowShadow takes
	 * separate ints and fills an Insets.
	 */
	public void drawWindowFrame(Graphics g, short kind, RectStruct bounds, int inState, ThemeWindowMetricsStruct metrics, int attributes, WindowTitleDrawingClosureUPP closure, int userData);
	public void drawWindowGrowBox(Graphics g, int x, int y, boolean direction, int active);
	public void drawTitleBarWidget(Graphics g, short whichWidget, RectStruct bounds, int inState, ThemeWindowMetricsStruct metrics, int direction, short widgetKind, int userData);
	public void drawTitleBarWidgets(Graphics g, short kind, RectStruct bounds, int inState, ThemeWindowMetricsStruct metrics, int direction, int intendedWidgetsFlag);
	public int getWindowRegionBounds(short inWhichRegion, RectStruct inBounds, int inState, ThemeWindowMetricsStruct inWindowMetrics, int windowDrawingState, short embellishmentSubClass, RectStruct outBounds);
	/**
	 * The short array carries the hit part back. MacInternalFrameUI stores 0 in partCode[0] when
	 * its theme window reports no hit, so callers read element 0.
	 */
	public boolean getWindowRegionHit(short whichRegion, RectStruct bounds, int currentState, ThemeWindowMetricsStruct windowMetrics, int windowDrawingState, PointStruct point, short[] hitPart);
	public boolean drawDesktop(Graphics g, RectStruct eraseRect);
	public void setWindowAlpha(Window window, int newAlpha);

	// Images
	public Image createNativeImage(int width, int height);
	public int getPort(Image gWorldImage);

	// Sounds
	public void playSound(int soundKind);
	/**
	 * endDragSound takes no sound kind, so a drag sound is started here and later ended without
	 * naming its kind again.
	 */
	public void beginDragSound(int soundKind);
	public void endDragSound();
}
