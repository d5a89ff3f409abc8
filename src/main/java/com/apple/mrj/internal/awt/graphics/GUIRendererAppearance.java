/*
 * Adapts theme drawing requests to the GUIRenderer: each public method receives native rectangle
 * structs, theme info structs and drawing closures, turns rectangles into java.awt.Rectangle
 * values and forwards only the values the renderer takes to one static GUIRenderer call. The
 * erase, label and drawing closures are never forwarded, and most userData, metrics and Component
 * arguments are dropped as well. The class keeps no fields, so calls share no state and need no
 * particular order. Window-related methods choose the renderer call from the window kind.
 */
package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.internal.awt.guirenderer.GUIRenderer;
import com.apple.mrj.macos.generated.MenuItemDrawingClosureUPP;
import com.apple.mrj.macos.generated.MenuTitleDrawingClosureUPP;
import com.apple.mrj.macos.generated.ProgressTrackInfoStruct;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.generated.ScrollBarTrackInfoStruct;
import com.apple.mrj.macos.generated.SliderTrackInfoStruct;
import com.apple.mrj.macos.generated.ThemeButtonDrawClosureUPP;
import com.apple.mrj.macos.generated.ThemeButtonDrawInfoStruct;
import com.apple.mrj.macos.generated.ThemeEraseClosureUPP;
import com.apple.mrj.macos.generated.ThemeTrackDrawInfoStruct;
import com.apple.mrj.macos.generated.ThemeWindowMetricsStruct;
import com.apple.mrj.macos.generated.WindowTitleDrawingClosureUPP;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

public class GUIRendererAppearance extends AppearanceCarbon {
	/**
	 * Has an empty body, so any SecurityException named in the throws clause can only come from
	 * the AppearanceCarbon constructor.
	 */
	public GUIRendererAppearance() throws SecurityException {
	}

	/**
	 * Kinds 0 and 2 take the large title-bar path and kind 8 the small one; any other kind falls
	 * through the switch and draws nothing. theWinMetrics is not read.
	 */
	public void drawTitleBarWidget(Graphics g, short theKind, RectStruct theRect, int theRendererContext, ThemeWindowMetricsStruct theWinMetrics, int theWidgetStyle, short theState, int theUnknown) {
		switch (theKind) {
			case 0 :
			case 2 :

				GUIRenderer.DrawOneLargeWindowTitleBarWidget(g, getRectangleFromRectStruct(theRect), theRendererContext, theWidgetStyle, theState, theUnknown);
				break;

			case 8 :
				GUIRenderer.DrawOneSmallWindowTitleBarWidget(g, getRectangleFromRectStruct(theRect), theRendererContext, theWidgetStyle, theState, theUnknown);
				break;
		}
	}

	/**
	 * Uses the same kind dispatch as drawTitleBarWidget but draws the whole widget group, without
	 * a per-widget state; unknown kinds draw nothing.
	 */
	public void drawTitleBarWidgets(Graphics g, short theKind, RectStruct theRect, int theRendererContext, ThemeWindowMetricsStruct theWinMetrics, int theWidgetStyle, int theUnknown) {
		switch (theKind) {
			case 0 :
			case 2 :
				GUIRenderer.DrawLargeWindowTitleBarWidgets(g, getRectangleFromRectStruct(theRect), theRendererContext, theWidgetStyle, theUnknown);
				break;
			case 8 :
				GUIRenderer.DrawSmallWindowTitleBarWidgets(g, getRectangleFromRectStruct(theRect), theRendererContext, theWidgetStyle, theUnknown);
				break;
		}
	}

	/**
	 * Unlike the switch-based methods, every kind draws something here: any kind other than 8 is
	 * drawn as the large shadow.
	 */
	public void drawWindowShadow(Graphics g, short theKind, boolean active, int x, int y, int width, int height, Insets insets) {
		// kind 8 is the small (utility) window
		GUIRenderer.DrawWindowShadow(g, (theKind == 8), active, x, y, width, height, insets);
	}

	/**
	 * Kinds 0 and 2 get a document frame and kind 8 a utility frame; other kinds draw nothing. The
	 * title closure, userData and window metrics are not passed on.
	 */
	public void drawWindowFrame(Graphics g, short theKind, RectStruct theBounds, int theState, ThemeWindowMetricsStruct theWinMetrics, int theAttributes, WindowTitleDrawingClosureUPP theWindowTitleProcUPP, int userData) {
		switch (theKind) {
			case 0 :
			case 2 :
				GUIRenderer.DrawDocumentWindowFrame(g, getRectangleFromRectStruct(theBounds), theState, theAttributes);
				break;
			case 8 :
				GUIRenderer.DrawUtilityWindowFrame(g, getRectangleFromRectStruct(theBounds), theState, theAttributes);
				break;
		}
	}

	public void drawWindowGrowBox(Graphics g, int x, int y, boolean hasFrame, int theAttributes) {
		GUIRenderer.DrawGrowBox(g, x, y, hasFrame, theAttributes);
	}

	/**
	 * tabInsets is not forwarded; the renderer gets only the pane rectangle, state and
	 * orientation.
	 */
	public void drawTabPane(Insets tabInsets, Graphics g, Rectangle r, int state, short orientation) {
		GUIRenderer.DrawTabPane(g, r, state, orientation);
	}

	/**
	 * Only the tab button rectangle is drawn into; index, state and rectangleToDrawIn are not
	 * forwarded.
	 */
	public void drawTab(Graphics g, Rectangle tabButtonRectangle, short theTabDirection, short theTabSize, Object index, int state, boolean isFirst, boolean isLast, boolean hasFocus, Rectangle rectangleToDrawIn) {
		GUIRenderer.DrawTab(g, isFirst, isLast, hasFocus, tabButtonRectangle, theTabDirection, theTabSize);
	}

	/**
	 * Converts edge coordinates into origin plus size, e.g. left 10, top 20, right 110, bottom 50
	 * gives x 10, y 20, width 100, height 30. A struct whose right is left of its left yields a
	 * negative width.
	 */
	Rectangle getRectangleFromRectStruct(RectStruct rect) {
		return new Rectangle(rect.getLeft(), rect.getTop(), rect.getRight() - rect.getLeft(), rect.getBottom() - rect.getTop());
	}

	/**
	 * The renderer takes the rectangle as four separate ints, so the converted Rectangle is
	 * unpacked here.
	 */
	public void drawPopupArrow(Graphics g, RectStruct theRect, short theOrientation, short theSize, int state, ThemeEraseClosureUPP labelProc, int userData) {
		Rectangle r = getRectangleFromRectStruct(theRect);
		GUIRenderer.DrawPopupArrow(g, r.x, r.y, r.width, r.height, theOrientation, theSize, state);
	}

	/**
	 * State and adornment come from the new controlInfo; oldcontrolInfo and both closures are not
	 * used, and a and b are passed through unchanged.
	 */
	public void drawDefaultPushButton(Graphics g, RectStruct theRect, short dirtyMask, ThemeButtonDrawInfoStruct controlInfo, ThemeButtonDrawInfoStruct oldcontrolInfo, ThemeEraseClosureUPP eraseProcUPP, ThemeButtonDrawClosureUPP labelProcUPP, boolean a, boolean b, int userData) {
		Rectangle r = getRectangleFromRectStruct(theRect);
		Rectangle rgn = new Rectangle();
		short adornment = controlInfo.getAdornment();
		GUIRenderer.DrawDefaultPushButton(g, r, rgn, controlInfo.getState(), a, b, adornment);
	}

	/**
	 * Any dirtyMask other than 6 is also handed to DrawButton as its last argument, together with
	 * state, value and adornment from controlInfo.
	 */
	public void drawButton(Graphics g, RectStruct theRect, short dirtyMask, ThemeButtonDrawInfoStruct controlInfo, ThemeButtonDrawInfoStruct oldControlInfo, ThemeEraseClosureUPP labelProc, ThemeButtonDrawClosureUPP catchAllProc, int userData) {
		Rectangle r = getRectangleFromRectStruct(theRect);
		// kind 6 is drawn as an arrow
		if (dirtyMask == 6) {
			drawArrow(g, r.x, r.y, r.width, r.height, dirtyMask, controlInfo, oldControlInfo, labelProc, catchAllProc, userData);
		} else {
			GUIRenderer.DrawButton(g, r, new Rectangle(), controlInfo.getState(), controlInfo.getValueField(), controlInfo.getAdornment(), dirtyMask);
		}
	}

	/**
	 * With no old info the short DrawTreeArrow overload is used; otherwise the previous state,
	 * value and adornment are passed as well. controlInfo must be non-null, since its getters are
	 * called first.
	 */
	public void drawArrow(Graphics g, int x, int y, int width, int height, short dirtyMask, ThemeButtonDrawInfoStruct controlInfo, ThemeButtonDrawInfoStruct oldControlInfo, ThemeEraseClosureUPP labelProc, ThemeButtonDrawClosureUPP catchAllProc, int userData) {
		int state = controlInfo.getState();
		short valueField = controlInfo.getValueField();
		short adornment = controlInfo.getAdornment();
		if (oldControlInfo == null) {
			GUIRenderer.DrawTreeArrow(g, x, y, width, height, state, valueField, adornment);
		} else {
			int oldState = oldControlInfo.getState();
			short oldValueField = oldControlInfo.getValueField();
			short oldAdornment = oldControlInfo.getAdornment();
			GUIRenderer.DrawTreeArrow(g, x, y, width, height, state, valueField, adornment, oldState, oldValueField, oldAdornment);
		}
	}

	public void drawPaneSplitter(Graphics g, Rectangle r, int userData) {
		GUIRenderer.DrawPaneSplitter(g, r, userData);
	}

	/**
	 * The Component argument is not used, here and in the other group and frame methods.
	 */
	public void drawPrimaryGroup(Component c, Graphics g, RectStruct theRect, int userData) {
		GUIRenderer.DrawPrimaryGroup(g, getRectangleFromRectStruct(theRect), userData);
	}

	public void drawSecondaryGroup(Component c, Graphics g, RectStruct theRect, int userData) {
		GUIRenderer.DrawSecondaryGroup(g, getRectangleFromRectStruct(theRect), userData);
	}

	public void drawListBoxFrame(Component c, Graphics g, Rectangle theRect, boolean enabled, int userData) {
		GUIRenderer.DrawListBoxFrame(g, theRect, enabled, userData);
	}

	public void drawEditTextFrame(Component c, Graphics g, Rectangle r, boolean enabled, int userData) {
		GUIRenderer.DrawEditTextFrame(g, r, enabled, userData);
	}

	/**
	 * rectFromCarbonRect applies the same edge-to-size conversion as getRectangleFromRectStruct.
	 */
	public void drawFocusRect(Component c, Graphics g, RectStruct r, boolean isFocused) {
		GUIRenderer.DrawFocusRect(g, rectFromCarbonRect(r), isFocused);
	}

	public void drawSeparator(Graphics g, RectStruct r, int userData) {
		GUIRenderer.DrawSeparator(g, rectFromCarbonRect(r), userData);
	}
	
	public void drawMenuSeparator(Graphics g, RectStruct r) {
	}

	/**
	 * Only itemRect is converted; menuRect and the drawing closure are not forwarded.
	 */
	public void drawMenuItem(Graphics g, RectStruct menuRect, RectStruct itemRect, short itemTextID, short selectedCommand, short theState, short pdFlags, MenuItemDrawingClosureUPP drawingProc, int userData) {
		GUIRenderer.DrawMenuItem(g, itemTextID, selectedCommand, getRectangleFromRectStruct(itemRect), theState, pdFlags);
	}

	public void drawMenuBackground(Graphics g, int x, int y, int width, int height, short thickness) {
		GUIRenderer.DrawMenuBackground(g, x, y, width, height, thickness);
	}

	public void drawMenuBarBackground(Graphics g, RectStruct theRect, short itemTextID, int pdFlags) {
		getRectangleFromRectStruct(theRect);
		// An itemTextID of exactly 1 becomes the first flag and the low bit of pdFlags the second,
		// e.g. pdFlags 3 gives true and pdFlags 2 gives false.
		GUIRenderer.DrawMenuBarBackground(g, getRectangleFromRectStruct(theRect), itemTextID == 1, (pdFlags & 1) > 0);
	}

	public void drawMenuTitle(Graphics g, RectStruct menuBarItemRect, RectStruct itemRect, short itemTextID, int userData, MenuTitleDrawingClosureUPP labelProc, int pdFlags) {
		// The menu bar item's left and top are passed as two ints, while the item rectangle is
		// passed whole.
		GUIRenderer.DrawMenuTitle(g, menuBarItemRect.getLeft(), menuBarItemRect.getTop(), getRectangleFromRectStruct(itemRect), itemTextID, userData);
	}

	/**
	 * Kind 2 means vertical. The enabled flag tests bit value 8 of the press state, e.g. press
	 * state 9 gives 9 & 8 = 8, so true. The thumb is drawn in r; theRect is not read.
	 */
	public void drawSliderThumb(Graphics g, RectStruct theRect, ThemeTrackDrawInfoStruct trackInfo, boolean drawThumbOutline, Rectangle r, SliderTrackInfoStruct scrollInfo) {
		boolean isVertical = (trackInfo.getKind() == 2);
		boolean isTrackEnabled = ((scrollInfo.getPressState() & 8) > 0);
		GUIRenderer.DrawSliderThumb(g, r, drawThumbOutline, isVertical, trackInfo.getEnableState(), scrollInfo.getThumbDir(), isTrackEnabled);
	}

	/**
	 * Uses the same vertical and enabled tests as drawSliderThumb, but also passes the full track
	 * rectangle from theRect alongside the thumb rectangle r.
	 */
	public void drawSlider(Graphics g, RectStruct theRect, ThemeTrackDrawInfoStruct trackInfo, Object focusColor, ThemeEraseClosureUPP eraseProc, int state, boolean drawThumbOutline, Rectangle r, SliderTrackInfoStruct scrollInfo) {
		boolean isVertical = (trackInfo.getKind() == 2);
		boolean isTrackEnabled = ((scrollInfo.getPressState() & 8) > 0);
		GUIRenderer.DrawSlider(g, getRectangleFromRectStruct(theRect), r, drawThumbOutline, isVertical, trackInfo.getEnableState(), scrollInfo.getThumbDir(), isTrackEnabled);
	}

	public void drawScrollBar(Graphics g, RectStruct theRect, byte thumbDir, byte trackInfoKind, boolean showArrows, Rectangle r, int handleX, int handleY, int handleWidth, int handleHeight, ThemeTrackDrawInfoStruct trackInfo, Object focusColor, ThemeEraseClosureUPP eraseProc, int state, Rectangle r2, ScrollBarTrackInfoStruct scrollInfo) {
		// The thumb rectangle is built from the four handle ints, and the range comes from
		// trackInfo's min, max and value with the view size from scrollInfo. theRect, state and
		// the closures are not forwarded.
		GUIRenderer.DrawScrollBar(g, new Rectangle(handleX, handleY, handleWidth, handleHeight), r, r2, thumbDir, trackInfoKind, trackInfo.getMin(), trackInfo.getMax(), trackInfo.getValueField(), scrollInfo.getViewsize(), showArrows);
	}

	public void drawProgressBar(Graphics g, RectStruct theRect, ThemeTrackDrawInfoStruct trackInfo, Object focusColor, ThemeEraseClosureUPP eraseProc, int state, boolean indeterminate, ProgressTrackInfoStruct trackData) {
		// trackData supplies the animation phase, which is passed together with the indeterminate
		// flag.
		GUIRenderer.DrawProgressBar(g, rectFromCarbonRect(theRect), trackInfo.getEnableState(), trackInfo.getMin(), trackInfo.getMax(), trackInfo.getValueField(), trackData.getPhase(), indeterminate);
	}

	/**
	 * Protected, so subclasses can reuse the conversion.
	 */
	protected Rectangle rectFromCarbonRect(RectStruct r) {
		return new Rectangle(r.getLeft(), r.getTop(), r.getRight() - r.getLeft(), r.getBottom() - r.getTop());
	}

	/**
	 * Returns its argument unchanged.
	 */
	int getGUIRendererArrowPushedState(int state) {
		return state;
	}

	public void drawTickMark(Graphics g, RectStruct theRect, int whichTick, ThemeEraseClosureUPP eraseProc, int indeterminate) {
		// Only the rectangle and tick index reach the renderer; eraseProc and indeterminate are
		// not forwarded.
		GUIRenderer.DrawTickMark(g, rectFromCarbonRect(theRect), whichTick);
	}

	public void drawPlacard(Graphics g, RectStruct theRect, int userData) {
	}
}
