package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.jdirect.NonNullArray;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to Carbon Appearance Manager calls: theme drawing, metrics, colors,
 * cursors and sounds. Rects and other records cross as their raw bytes, regions and windows as
 * int pointers, and a Point passed by value as one packed int from PointStruct.getValue(). The
 * wrappers unwrap the struct, opaque and closure objects; a null closure or region where the
 * toolbox allows none is sent as 0. int results are OSStatus codes, where 0 means no error.
 */
public class AppearanceFunctions extends Linker implements Carbon {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new AppearanceFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private AppearanceFunctions() { }

	/**
	 * Each UPP made here must be freed with the matching Dispose call.
	 */
	public static native int NewMenuTitleDrawingUPP(int userRoutine);

	public static native int NewMenuItemDrawingUPP(int userRoutine);

	public static native int NewThemeEraseUPP(int userRoutine);

	public static native int NewThemeTabTitleDrawUPP(int userRoutine);

	public static native int NewThemeButtonDrawUPP(int userRoutine);

	public static native int NewWindowTitleDrawingUPP(int userRoutine);

	/**
	 * Pass each UPP only once, and only when the toolbox no longer calls it.
	 */
	public static native void DisposeMenuTitleDrawingUPP(int userUPP);

	public static native void DisposeMenuItemDrawingUPP(int userUPP);

	public static native void DisposeThemeEraseUPP(int userUPP);

	public static native void DisposeThemeTabTitleDrawUPP(int userUPP);

	public static native void DisposeThemeButtonDrawUPP(int userUPP);

	public static native void DisposeWindowTitleDrawingUPP(int userUPP);

	/**
	 * inBrush is a theme brush constant, passed as a short.
	 */
	public static native int SetThemePen(short inBrush, short inDepth, boolean inIsColorDevice);

	public static native int SetThemeBackground(short inBrush, short inDepth, boolean inIsColorDevice);

	public static native int SetThemeTextColor(short inColor, short inDepth, boolean inIsColorDevice);

	/**
	 * outColor receives the 6 bytes of an RGBColor.
	 */
	public static int GetThemeBrushAsColor(short inBrush, short inDepth, boolean inColorDev, RGBColorStruct outColor) {
		// getArray hands over the struct's own bytes, so the toolbox writes the color straight
		// into outColor.
		return GetThemeBrushAsColor(inBrush, inDepth, inColorDev, outColor.getArray());
	}

	/**
	 * The raw form writes 6 bytes, so outColor must hold at least 6.
	 */
	public static native int GetThemeBrushAsColor(short inBrush, short inDepth, boolean inColorDev, byte[] outColor);

	/**
	 * outColor receives the 6 bytes of an RGBColor.
	 */
	public static int GetThemeTextColor(short inColor, short inDepth, boolean inColorDev, RGBColorStruct outColor) {
		return GetThemeTextColor(inColor, inDepth, inColorDev, outColor.getArray());
	}

	public static native int GetThemeTextColor(short inColor, short inDepth, boolean inColorDev, byte[] outColor);

	/**
	 * outColors receives a CTabHandle in its first element; the caller frees it with
	 * QuickdrawFunctions.DisposeCTable.
	 */
	public static native int GetThemeAccentColors(int[] outColors);

	/**
	 * outFontName receives a Pascal string, so it needs 256 bytes. outFontSize and outStyle
	 * receive the size and the QuickDraw style in their first element.
	 */
	public static native int GetThemeFont(short inFontID, short inScript, byte[] outFontName, short[] outFontSize, byte[] outStyle);

	/**
	 * outMetric receives the metric in its first element.
	 */
	public static native int GetThemeMetric(int inMetric, int[] outMetric);

	public static int DrawThemePrimaryGroup(RectStruct inRect, int inState) {
		// The rect crosses as its 8 raw bytes: top, left, bottom and right as big-endian shorts.
		return DrawThemePrimaryGroup(inRect.getArray(), inState);
	}

	/**
	 * inRect must hold the 8 bytes of a Rect.
	 */
	public static native int DrawThemePrimaryGroup(byte[] inRect, int inState);

	public static int DrawThemeSecondaryGroup(RectStruct inRect, int inState) {
		return DrawThemeSecondaryGroup(inRect.getArray(), inState);
	}

	public static native int DrawThemeSecondaryGroup(byte[] inRect, int inState);

	public static int DrawThemeSeparator(RectStruct inRect, int inState) {
		return DrawThemeSeparator(inRect.getArray(), inState);
	}

	public static native int DrawThemeSeparator(byte[] inRect, int inState);

	public static int DrawThemeFocusRect(RectStruct inRect, boolean inHasFocus) {
		return DrawThemeFocusRect(inRect.getArray(), inHasFocus);
	}

	public static native int DrawThemeFocusRect(byte[] inRect, boolean inHasFocus);

	public static int DrawThemeEditTextFrame(RectStruct inRect, int inState) {
		return DrawThemeEditTextFrame(inRect.getArray(), inState);
	}

	public static native int DrawThemeEditTextFrame(byte[] inRect, int inState);

	public static int DrawThemeListBoxFrame(RectStruct inRect, int inState) {
		return DrawThemeListBoxFrame(inRect.getArray(), inState);
	}

	public static native int DrawThemeListBoxFrame(byte[] inRect, int inState);

	/**
	 * A null labelProc is sent as 0, so the tab is drawn without a title.
	 */
	public static int DrawThemeTab(RectStruct inRect, short inStyle, short inDirection, ThemeTabTitleDrawClosureUPP labelProc, int userData) {
		return DrawThemeTab(inRect.getArray(), inStyle, inDirection, null == labelProc ? 0 : labelProc.getProc(), userData);
	}

	/**
	 * labelProc is the raw proc, or 0 for none.
	 */
	public static native int DrawThemeTab(byte[] inRect, short inStyle, short inDirection, int labelProc, int userData);

	public static int DrawThemeTabPane(RectStruct inRect, int inState) {
		return DrawThemeTabPane(inRect.getArray(), inState);
	}

	public static native int DrawThemeTabPane(byte[] inRect, int inState);

	public static int DrawThemePlacard(RectStruct inRect, int inState) {
		return DrawThemePlacard(inRect.getArray(), inState);
	}

	public static native int DrawThemePlacard(byte[] inRect, int inState);

	/**
	 * drawInfo is passed as its raw bytes. A null rgnGhost or eraseProc is sent as 0.
	 */
	public static int DrawThemeTrack(ThemeTrackDrawInfoStruct drawInfo, RgnHandleOpaque rgnGhost, ThemeEraseClosureUPP eraseProc, int eraseData) {
		return DrawThemeTrack(drawInfo.getArray(), null == rgnGhost ? 0 : rgnGhost.getPointer(), null == eraseProc ? 0 : eraseProc.getProc(), eraseData);
	}

	/**
	 * Both rgnGhost and eraseProc take 0 for none.
	 */
	public static native int DrawThemeTrack(byte[] drawInfo, int rgnGhost, int eraseProc, int eraseData);

	/**
	 * The point is passed by value, packed into one int by PointStruct.getValue(). partHit is
	 * checked by NonNullArray because it is the out-parameter.
	 */
	public static boolean HitTestThemeTrack(ThemeTrackDrawInfoStruct drawInfo, PointStruct mousePoint, short[] partHit) {
		// A Point is 4 bytes, v then h, so it fits in one int when passed by value.
		return HitTestThemeTrack(drawInfo.getArray(), mousePoint.getValue(), NonNullArray.assert__2(partHit));
	}

	/**
	 * mousePoint is the packed point. partHit receives the part hit in its first element.
	 */
	public static native boolean HitTestThemeTrack(byte[] drawInfo, int mousePoint, short[] partHit);

	public static int GetThemeTrackBounds(ThemeTrackDrawInfoStruct drawInfo, RectStruct bounds) {
		// bounds is written in place through its array.
		return GetThemeTrackBounds(drawInfo.getArray(), bounds.getArray());
	}

	public static native int GetThemeTrackBounds(byte[] drawInfo, byte[] bounds);

	/**
	 * The region is filled with the thumb's shape; the caller makes and disposes it.
	 */
	public static int GetThemeTrackThumbRgn(ThemeTrackDrawInfoStruct drawInfo, RgnHandleOpaque thumbRgn) {
		// Unlike the optional regions, thumbRgn is not mapped to 0, so it must not be null.
		return GetThemeTrackThumbRgn(drawInfo.getArray(), thumbRgn.getPointer());
	}

	public static native int GetThemeTrackThumbRgn(byte[] drawInfo, int thumbRgn);

	public static int GetThemeTrackDragRect(ThemeTrackDrawInfoStruct drawInfo, RectStruct dragRect) {
		return GetThemeTrackDragRect(drawInfo.getArray(), dragRect.getArray());
	}

	public static native int GetThemeTrackDragRect(byte[] drawInfo, byte[] dragRect);

	public static int DrawThemeTickMark(RectStruct bounds, int state) {
		return DrawThemeTickMark(bounds.getArray(), state);
	}

	public static native int DrawThemeTickMark(byte[] bounds, int state);

	/**
	 * relativePosition is checked by NonNullArray because it is the out-parameter.
	 */
	public static int GetThemeTrackThumbPositionFromOffset(ThemeTrackDrawInfoStruct drawInfo, PointStruct thumbOffset, int[] relativePosition) {
		// thumbOffset is passed by value, packed like the hit-test points.
		return GetThemeTrackThumbPositionFromOffset(drawInfo.getArray(), thumbOffset.getValue(), NonNullArray.assert__4(relativePosition));
	}

	public static native int GetThemeTrackThumbPositionFromOffset(byte[] drawInfo, int thumbOffset, int[] relativePosition);

	public static int GetThemeTrackLiveValue(ThemeTrackDrawInfoStruct drawInfo, int relativePosition, int[] value) {
		// value receives the live value in its first element.
		return GetThemeTrackLiveValue(drawInfo.getArray(), relativePosition, NonNullArray.assert__4(value));
	}

	public static native int GetThemeTrackLiveValue(byte[] drawInfo, int relativePosition, int[] value);

	/**
	 * trackBounds receives the part of bounds left for the track once the arrows are drawn.
	 */
	public static int DrawThemeScrollBarArrows(RectStruct bounds, byte enableState, byte pressState, boolean isHoriz, RectStruct trackBounds) {
		// bounds is only read, and trackBounds is written in place.
		return DrawThemeScrollBarArrows(bounds.getArray(), enableState, pressState, isHoriz, trackBounds.getArray());
	}

	public static native int DrawThemeScrollBarArrows(byte[] bounds, byte enableState, byte pressState, boolean isHoriz, byte[] trackBounds);

	public static int GetThemeScrollBarTrackRect(RectStruct bounds, byte enableState, byte pressState, boolean isHoriz, RectStruct trackBounds) {
		// Takes the same inputs as DrawThemeScrollBarArrows but draws nothing, returning only the
		// track rect.
		return GetThemeScrollBarTrackRect(bounds.getArray(), enableState, pressState, isHoriz, trackBounds.getArray());
	}

	public static native int GetThemeScrollBarTrackRect(byte[] bounds, byte enableState, byte pressState, boolean isHoriz, byte[] trackBounds);

	/**
	 * The point is passed by value, packed into one int. partcode is checked by NonNullArray
	 * because it is the out-parameter.
	 */
	public static boolean HitTestThemeScrollBarArrows(RectStruct scrollBarBounds, byte enableState, byte pressState, boolean isHoriz, PointStruct ptHit, RectStruct trackBounds, short[] partcode) {
		return HitTestThemeScrollBarArrows(scrollBarBounds.getArray(), enableState, pressState, isHoriz, ptHit.getValue(), trackBounds.getArray(), NonNullArray.assert__2(partcode));
	}

	public static native boolean HitTestThemeScrollBarArrows(byte[] scrollBarBounds, byte enableState, byte pressState, boolean isHoriz, int ptHit, byte[] trackBounds, short[] partcode);

	/**
	 * The window calls take the theme window type, the content rect, the draw state, the window
	 * metrics and the attributes in that order. A null titleProc is sent as 0.
	 */
	public static int DrawThemeWindowFrame(short flavor, RectStruct contRect, int state, ThemeWindowMetricsStruct metrics, int attributes, WindowTitleDrawingClosureUPP titleProc, int titleData) {
		return DrawThemeWindowFrame(flavor, contRect.getArray(), state, metrics.getArray(), attributes, null == titleProc ? 0 : titleProc.getProc(), titleData);
	}

	/**
	 * titleProc is the raw proc, or 0 for none.
	 */
	public static native int DrawThemeWindowFrame(short flavor, byte[] contRect, int state, byte[] metrics, int attributes, int titleProc, int titleData);

	public static int DrawThemeTitleBarWidget(short flavor, RectStruct contRect, int state, ThemeWindowMetricsStruct metrics, int attributes, short widget) {
		// Takes the same leading arguments as DrawThemeWindowFrame. widget picks which title bar
		// widget to draw.
		return DrawThemeTitleBarWidget(flavor, contRect.getArray(), state, metrics.getArray(), attributes, widget);
	}

	public static native int DrawThemeTitleBarWidget(short flavor, byte[] contRect, int state, byte[] metrics, int attributes, short widget);

	/**
	 * The point is passed by value, packed into one int. whichRegion is checked by NonNullArray
	 * because it is the out-parameter.
	 */
	public static boolean GetThemeWindowRegionHit(short flavor, RectStruct inContRect, int state, ThemeWindowMetricsStruct metrics, int inAttributes, PointStruct inPoint, short[] whichRegion) {
		return GetThemeWindowRegionHit(flavor, inContRect.getArray(), state, metrics.getArray(), inAttributes, inPoint.getValue(), NonNullArray.assert__2(whichRegion));
	}

	/**
	 * inPoint is the packed point. whichRegion receives the region hit in its first element.
	 */
	public static native boolean GetThemeWindowRegionHit(short flavor, byte[] inContRect, int state, byte[] metrics, int inAttributes, int inPoint, short[] whichRegion);

	/**
	 * rgn is filled with the region winRegion names; the caller makes and disposes it.
	 */
	public static int GetThemeWindowRegion(short flavor, RectStruct contRect, int state, ThemeWindowMetricsStruct metrics, int attributes, short winRegion, RgnHandleOpaque rgn) {
		// Unlike the optional regions, rgn is not mapped to 0, so it must not be null.
		return GetThemeWindowRegion(flavor, contRect.getArray(), state, metrics.getArray(), attributes, winRegion, rgn.getPointer());
	}

	public static native int GetThemeWindowRegion(short flavor, byte[] contRect, int state, byte[] metrics, int attributes, short winRegion, int rgn);

	/**
	 * A null eraseProc is sent as 0.
	 */
	public static int DrawThemePopupArrow(RectStruct bounds, short orientation, short size, int state, ThemeEraseClosureUPP eraseProc, int eraseData) {
		return DrawThemePopupArrow(bounds.getArray(), orientation, size, state, null == eraseProc ? 0 : eraseProc.getProc(), eraseData);
	}

	public static native int DrawThemePopupArrow(byte[] bounds, short orientation, short size, int state, int eraseProc, int eraseData);

	/**
	 * A null inPrevInfo is sent as a null array, and a null inEraseProc or inLabelProc as 0.
	 */
	public static int DrawThemeButton(RectStruct inBounds, short inKind, ThemeButtonDrawInfoStruct inNewInfo, ThemeButtonDrawInfoStruct inPrevInfo, ThemeEraseClosureUPP inEraseProc, ThemeButtonDrawClosureUPP inLabelProc, int inUserData) {
		// A missing inPrevInfo becomes a null array rather than 0, because it crosses as bytes,
		// not as a pointer int.
		return DrawThemeButton(inBounds.getArray(), inKind, inNewInfo.getArray(), null == inPrevInfo ? null : inPrevInfo.getArray(), null == inEraseProc ? 0 : inEraseProc.getProc(), null == inLabelProc ? 0 : inLabelProc.getProc(), inUserData);
	}

	/**
	 * inPrevInfo may be a null array, while inEraseProc and inLabelProc take 0 for none.
	 */
	public static native int DrawThemeButton(byte[] inBounds, short inKind, byte[] inNewInfo, byte[] inPrevInfo, int inEraseProc, int inLabelProc, int inUserData);

	public static int GetThemeButtonContentBounds(RectStruct inBounds, short inKind, ThemeButtonDrawInfoStruct inDrawInfo, RectStruct outBounds) {
		// outBounds is written in place through its array.
		return GetThemeButtonContentBounds(inBounds.getArray(), inKind, inDrawInfo.getArray(), outBounds.getArray());
	}

	public static native int GetThemeButtonContentBounds(byte[] inBounds, short inKind, byte[] inDrawInfo, byte[] outBounds);

	/**
	 * The sound plays with no matching end call, unlike the drag sound.
	 */
	public static native int PlayThemeSound(int kind);

	/**
	 * A drag sound started here plays until EndThemeDragSound.
	 */
	public static native int BeginThemeDragSound(int kind);

	/**
	 * Balances BeginThemeDragSound.
	 */
	public static native int EndThemeDragSound();

	public static int DrawThemeMenuBarBackground(RectStruct inBounds, short inState, int inAttributes) {
		return DrawThemeMenuBarBackground(inBounds.getArray(), inState, inAttributes);
	}

	public static native int DrawThemeMenuBarBackground(byte[] inBounds, short inState, int inAttributes);

	public static int DrawThemeMenuBackground(RectStruct inMenuRect, short inMenuType) {
		return DrawThemeMenuBackground(inMenuRect.getArray(), inMenuType);
	}

	public static native int DrawThemeMenuBackground(byte[] inMenuRect, short inMenuType);

	/**
	 * region is filled with the menu's background shape; the caller makes and disposes it.
	 */
	public static int GetThemeMenuBackgroundRegion(RectStruct inMenuRect, short menuType, RgnHandleOpaque region) {
		// Unlike the optional regions, region is not mapped to 0, so it must not be null.
		return GetThemeMenuBackgroundRegion(inMenuRect.getArray(), menuType, region.getPointer());
	}

	public static native int GetThemeMenuBackgroundRegion(byte[] inMenuRect, short menuType, int region);

	/**
	 * A null inDrawProc is sent as 0, so the item is drawn without content.
	 */
	public static int DrawThemeMenuItem(RectStruct inMenuRect, RectStruct inItemRect, short inVirtualMenuTop, short inVirtualMenuBottom, short inState, short inItemType, MenuItemDrawingClosureUPP inDrawProc, int inUserData) {
		// Both rects cross as raw bytes. The draw proc, if any, draws the item's content.
		return DrawThemeMenuItem(inMenuRect.getArray(), inItemRect.getArray(), inVirtualMenuTop, inVirtualMenuBottom, inState, inItemType, null == inDrawProc ? 0 : inDrawProc.getProc(), inUserData);
	}

	public static native int DrawThemeMenuItem(byte[] inMenuRect, byte[] inItemRect, short inVirtualMenuTop, short inVirtualMenuBottom, short inState, short inItemType, int inDrawProc, int inUserData);

	public static int DrawThemeMenuSeparator(RectStruct inItemRect) {
		return DrawThemeMenuSeparator(inItemRect.getArray());
	}

	public static native int DrawThemeMenuSeparator(byte[] inItemRect);

	/**
	 * A null inTitleProc is sent as 0, so the title is drawn without content.
	 */
	public static int DrawThemeMenuTitle(RectStruct inMenuBarRect, RectStruct inTitleRect, short inState, int inAttributes, MenuTitleDrawingClosureUPP inTitleProc, int inTitleData) {
		// Both rects cross as raw bytes. The title proc, if any, draws the title's content.
		return DrawThemeMenuTitle(inMenuBarRect.getArray(), inTitleRect.getArray(), inState, inAttributes, null == inTitleProc ? 0 : inTitleProc.getProc(), inTitleData);
	}

	public static native int DrawThemeMenuTitle(byte[] inMenuBarRect, byte[] inTitleRect, short inState, int inAttributes, int inTitleProc, int inTitleData);

	/**
	 * outHeight and outWidth receive the extra space an item of inItemType needs.
	 */
	public static native int GetThemeMenuItemExtra(short inItemType, short[] outHeight, short[] outWidth);

	/**
	 * outHeight receives the height in its first element.
	 */
	public static native int GetThemeMenuSeparatorHeight(short[] outHeight);

	/**
	 * outWidth receives the extra width in its first element.
	 */
	public static native int GetThemeMenuTitleExtra(short[] outWidth, boolean inIsSquished);

	/**
	 * inCursor is a theme cursor constant, not a cursor handle.
	 */
	public static native int SetThemeCursor(int inCursor);

	/**
	 * inAnimationStep picks the frame of the animated theme cursor.
	 */
	public static native int SetAnimatedThemeCursor(int inCursor, int inAnimationStep);

}
