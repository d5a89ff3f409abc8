package com.apple.mrj.internal.awt.guirenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Draws the controls, window frames and menus with plain Java graphics instead of the Appearance
 * Manager, and works out where the parts of a scroll bar lie.
 * <P>
 * The numbers are the theme's: a draw state is 0 inactive, 1 active or 2 pressed; adornment bit 1
 * marks the default button and bit 4 the focus; a button value is 0 off, 1 on or 2 mixed. A
 * scroll bar part is a track press state: 1 and 2 the back arrow, 4 the back track, 8 the thumb,
 * 16 the forward track, 32 and 64 the forward arrow, and 0 nothing. The arrows sit at the two ends
 * of the bar.
 */
public final class GUIRenderer
{
	/**
	 * Only 0 and 2 are told apart; any other state draws as active.
	 */
	static final int kStateInactive = 0;
	static final int kStatePressed = 2;

	static final int kAdornmentDefault = 1;
	static final int kAdornmentFocus = 4;

	static final int kBackArrowPart = 1;
	static final int kBackInsideArrowPart = 2;
	static final int kBackTrackPart = 4;
	static final int kThumbPart = 8;
	static final int kForwardTrackPart = 16;
	static final int kForwardInsideArrowPart = 32;
	static final int kForwardArrowPart = 64;

	/**
	 * Arrow directions, the theme's popup arrow orientations.
	 */
	static final int kArrowLeft = 0;
	static final int kArrowDown = 1;
	static final int kArrowRight = 2;
	static final int kArrowUp = 3;

	static final Color kFaceColor = new Color(0xDDDDDD);
	static final Color kPressedColor = new Color(0x999999);
	static final Color kInactiveColor = new Color(0xEEEEEE);
	static final Color kFrameColor = new Color(0x777777);
	static final Color kInactiveFrameColor = new Color(0xAAAAAA);
	static final Color kTrackColor = new Color(0xC4C4C4);
	static final Color kFocusColor = new Color(0x6699CC);
	static final Color kSelectionColor = new Color(0x3366CC);
	/**
	 * Black at alpha 64 of 255, so the shadow darkens whatever lies under it.
	 */
	static final Color kShadowColor = new Color(0, 0, 0, 64);

	private GUIRenderer()
	{
	}

	/**
	 * CarbonMDEF calls this with true before it draws a menu and with false after. Menus are drawn
	 * the same way either way, so nothing is kept.
	 */
	public static void setMDEFDrawing(boolean drawing)
	{
	}

	// ----------------
	// helpers
	// ----------------

	static Color faceColor(int state)
	{
		// Pressed is tested first; any other nonzero state gets the normal face.
		if (state == kStatePressed)
			return kPressedColor;
		return (state == kStateInactive) ? kInactiveColor : kFaceColor;
	}

	static Color frameColor(int state)
	{
		return (state == kStateInactive) ? kInactiveFrameColor : kFrameColor;
	}

	/**
	 * A filled box with a one-pixel frame, the face of most controls.
	 */
	static void drawBevel(Graphics g, int x, int y, int width, int height, int state)
	{
		// An empty or negative box draws nothing.
		if (width <= 0 || height <= 0)
			return;
		g.setColor(faceColor(state));
		g.fillRect(x, y, width, height);
		g.setColor(frameColor(state));
		// drawRect covers width + 1 pixels, so width - 1 keeps the frame inside the filled box.
		g.drawRect(x, y, width - 1, height - 1);
	}

	static void drawFocusRing(Graphics g, int x, int y, int width, int height)
	{
		g.setColor(kFocusColor);
		// Two rings outside the box, 2 and 1 pixels out: for a 10-wide box at x they span x - 2..x
		// + 11 and x - 1..x + 10.
		g.drawRect(x - 2, y - 2, width + 3, height + 3);
		g.drawRect(x - 1, y - 1, width + 1, height + 1);
	}

	/**
	 * A triangle pointing in the given direction, centred in the box and half its size.
	 */
	static void drawArrow(Graphics g, int x, int y, int width, int height, int direction, boolean enabled)
	{
		// A box whose shorter side is under 4 gives size 1 or less and draws nothing; a 16 by 16
		// box gives points 4 pixels from the centre.
		int size = Math.min(width, height) / 2;
		if (size <= 1)
			return;
		int cx = x + width / 2;
		int cy = y + height / 2;
		int half = size / 2;
		Polygon p = new Polygon();
		switch (direction) {
			case kArrowLeft:
				p.addPoint(cx - half, cy); p.addPoint(cx + half, cy - half); p.addPoint(cx + half, cy + half);
				break;
			case kArrowRight:
				p.addPoint(cx + half, cy); p.addPoint(cx - half, cy - half); p.addPoint(cx - half, cy + half);
				break;
			case kArrowUp:
				p.addPoint(cx, cy - half); p.addPoint(cx - half, cy + half); p.addPoint(cx + half, cy + half);
				break;
			// Any other direction, kArrowDown included, points down.
			default:
				p.addPoint(cx, cy + half); p.addPoint(cx - half, cy - half); p.addPoint(cx + half, cy - half);
				break;
		}
		g.setColor(enabled ? Color.black : kInactiveFrameColor);
		g.fillPolygon(p);
	}

	// ----------------
	// titles
	// ----------------

	/**
	 * Draws the title in the box in the graphics' colour, centred vertically. A just of 0 centres
	 * it, any other flushes it left. A null title draws nothing.
	 */
	public static void DrawTitle(Graphics g, Font font, FontMetrics metrics, String title, int just, int x, int y, int width, int height)
	{
		if (title == null)
			return;
		if (font != null)
			g.setFont(font);
		// Metrics fall back to the graphics' own only after the font is set, so they match it.
		if (metrics == null)
			metrics = g.getFontMetrics();
		int titleWidth = metrics.stringWidth(title);
		// A title wider than the box starts left of x when centred.
		int tx = (just == 0) ? x + (width - titleWidth) / 2 : x;
		// The ascent + descent block is centred, then the baseline sits an ascent down: height 20,
		// ascent 12, descent 4 gives y + 2 + 12.
		int ty = y + (height - (metrics.getAscent() + metrics.getDescent())) / 2 + metrics.getAscent();
		g.drawString(title, tx, ty);
	}

	public static void DrawTitle(Graphics g, Color color, Font font, FontMetrics metrics, String title, int just, int x, int y, int width, int height)
	{
		g.setColor(color);
		DrawTitle(g, font, metrics, title, just, x, y, width, height);
	}

	// ----------------
	// buttons
	// ----------------

	/**
	 * labelRect receives the box the button's title goes in.
	 */
	public static void DrawPushButton(Graphics g, Rectangle r, Rectangle labelRect, int state, int adornment)
	{
		g.setColor(faceColor(state));
		// 8 is the corner arc's width and height.
		g.fillRoundRect(r.x, r.y, r.width - 1, r.height - 1, 8, 8);
		g.setColor(frameColor(state));
		g.drawRoundRect(r.x, r.y, r.width - 1, r.height - 1, 8, 8);
		// The default button has a second frame inside the first.
		if ((adornment & kAdornmentDefault) != 0)
			g.drawRoundRect(r.x + 1, r.y + 1, r.width - 3, r.height - 3, 6, 6);
		if ((adornment & kAdornmentFocus) != 0)
			drawFocusRing(g, r.x, r.y, r.width, r.height);
		// 8 pixels in at the sides and 2 at top and bottom: a 60 by 20 button gives a 44 by 16
		// title box.
		labelRect.setBounds(r.x + 8, r.y + 2, r.width - 16, r.height - 4);
	}

	/**
	 * labelRect receives the box the button's title goes in.
	 */
	public static void DrawMediumBevelButton(Graphics g, Rectangle r, Rectangle labelRect, int state, int adornment)
	{
		drawBevel(g, r.x, r.y, r.width, r.height, state);
		if ((adornment & kAdornmentFocus) != 0)
			drawFocusRing(g, r.x, r.y, r.width, r.height);
		// 4 pixels in at the sides and 2 at top and bottom.
		labelRect.setBounds(r.x + 4, r.y + 2, r.width - 8, r.height - 4);
	}

	/**
	 * A push button with the default adornment; rgn receives the title's box. The two flags are
	 * not used.
	 */
	public static void DrawDefaultPushButton(Graphics g, Rectangle r, Rectangle rgn, int state, boolean a, boolean b, int adornment)
	{
		// The default bit is added to what is passed, so a focus bit still shows.
		DrawPushButton(g, r, rgn, state, adornment | kAdornmentDefault);
	}

	/**
	 * Draws a button of the theme's kind: 1 a checkbox, 2 a radio button, 3 a bevel button, 5 a
	 * popup button, any other a push button. rgn receives the title's box.
	 */
	public static void DrawButton(Graphics g, Rectangle r, Rectangle rgn, int state, int value, int adornment, int kind)
	{
		switch (kind) {
			case 1 :
			case 2 :
				// Both share the checkbox drawing; kind 2 makes it round.
				DrawCheckbox(g, r.x, r.y, r.width, r.height, rgn, state, value, adornment, kind == 2);
				break;
			case 3 :
				DrawMediumBevelButton(g, r, rgn, state, adornment);
				break;
			case 5 :
				// align and just go as 0; value and adornment are dropped.
				DrawPopupButton(g, r, rgn, state, 0, 0);
				break;
			default :
				DrawPushButton(g, r, rgn, state, adornment);
				break;
		}
	}

	/**
	 * A 12-pixel box (a circle for a radio button) at the left, centred vertically, then the
	 * title: labelRect receives the title's box.
	 */
	public static void DrawCheckbox(Graphics g, int x, int y, int width, int height, Rectangle labelRect, int state, int value, int adornment, boolean radio)
	{
		int size = 12;
		// A control shorter than 12 pixels has the box overhang both edges equally.
		int by = y + (height - size) / 2;
		g.setColor(faceColor(state));
		if (radio)
			g.fillOval(x, by, size, size);
		else
			g.fillRect(x, by, size, size);
		g.setColor(frameColor(state));
		if (radio)
			g.drawOval(x, by, size - 1, size - 1);
		else
			g.drawRect(x, by, size - 1, size - 1);
		// The mark is grey only when inactive; pressed draws black.
		g.setColor(state == kStateInactive ? kInactiveFrameColor : Color.black);
		// Any value but 1 and 2 leaves the box empty.
		if (value == 1) {
			if (radio) {
				g.fillOval(x + 3, by + 3, size - 6, size - 6);
			} else {
				// Two strokes, from (3,6) down to (5,8) and up to (9,3) in the box.
				g.drawLine(x + 3, by + 6, x + 5, by + 8);
				g.drawLine(x + 5, by + 8, x + 9, by + 3);
			}
		} else if (value == 2) {
			// A 6 by 2 bar across the middle, on rows 5 and 6 of the box.
			g.fillRect(x + 3, by + size / 2 - 1, size - 6, 2);
		}
		if ((adornment & kAdornmentFocus) != 0)
			drawFocusRing(g, x, by, size, size);
		// The title box starts 4 pixels right of the 12-pixel box and keeps the full height.
		labelRect.setBounds(x + size + 4, y, width - size - 4, height);
	}

	/**
	 * A rounded button with a down arrow in a box at its right; titleRect receives the box the
	 * selected item's title goes in. align and just are not used.
	 */
	public static void DrawPopupButton(Graphics g, Rectangle r, Rectangle titleRect, int state, int align, int just)
	{
		int arrowWidth = 18;
		g.setColor(faceColor(state));
		g.fillRoundRect(r.x, r.y, r.width - 1, r.height - 1, 6, 6);
		g.setColor(frameColor(state));
		g.drawRoundRect(r.x, r.y, r.width - 1, r.height - 1, 6, 6);
		// The divider is the left edge of the 18-pixel arrow box.
		g.drawLine(r.x + r.width - arrowWidth, r.y, r.x + r.width - arrowWidth, r.y + r.height - 1);
		// The arrow is grey only in the inactive state.
		drawArrow(g, r.x + r.width - arrowWidth, r.y, arrowWidth, r.height, kArrowDown, state != kStateInactive);
		// From 8 pixels in to 2 short of the divider: a 100-wide popup gives 100 - 8 - 18 - 2 =
		// 72.
		titleRect.setBounds(r.x + 8, r.y + 1, r.width - 8 - arrowWidth - 2, r.height - 2);
	}

	/**
	 * The arrow part of a popup button alone. just is not used.
	 */
	public static void DrawRoundedPopupArrowButton(Graphics g, Rectangle r, int state, int just)
	{
		g.setColor(faceColor(state));
		g.fillRoundRect(r.x, r.y, r.width - 1, r.height - 1, 6, 6);
		g.setColor(frameColor(state));
		g.drawRoundRect(r.x, r.y, r.width - 1, r.height - 1, 6, 6);
		drawArrow(g, r.x, r.y, r.width, r.height, kArrowDown, state != kStateInactive);
	}

	/**
	 * orientation is the theme's: 0 left, 1 down, 2 right, 3 up. size is not used.
	 */
	public static void DrawPopupArrow(Graphics g, int x, int y, int width, int height, int orientation, int size, int state)
	{
		drawArrow(g, x, y, width, height, orientation, state != kStateInactive);
	}

	/**
	 * A disclosure triangle: pointing right when value is 0 (closed), down otherwise. The
	 * adornment is not used.
	 */
	public static void DrawTreeArrow(Graphics g, int x, int y, int width, int height, int state, int value, int adornment)
	{
		// Any value but 0 counts as open.
		drawArrow(g, x, y, width, height, (value == 0) ? kArrowRight : kArrowDown, state != kStateInactive);
	}

	/**
	 * Draws the triangle in its new state; the old state is not needed for that.
	 */
	public static void DrawTreeArrow(Graphics g, int x, int y, int width, int height, int state, int value, int adornment, int oldState, int oldValue, int oldAdornment)
	{
		DrawTreeArrow(g, x, y, width, height, state, value, adornment);
	}

	// ----------------
	// frames and groups
	// ----------------

	/**
	 * The frame of a text area; a focused one gets the focus ring. active is 0 in an inactive
	 * window or a disabled component.
	 */
	public static void DrawEditTextFrame(Graphics g, Rectangle r, boolean focused, int active)
	{
		// Any nonzero active draws the normal frame.
		g.setColor(active == 0 ? kInactiveFrameColor : kFrameColor);
		g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
		if (focused)
			drawFocusRing(g, r.x, r.y, r.width, r.height);
	}

	public static void DrawListBoxFrame(Graphics g, Rectangle r, boolean enabled, int userData)
	{
		g.setColor(enabled ? kFrameColor : kInactiveFrameColor);
		g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
	}

	public static void DrawFocusRect(Graphics g, Rectangle r, boolean isFocused)
	{
		if (isFocused)
			drawFocusRing(g, r.x, r.y, r.width, r.height);
	}

	/**
	 * A line through the middle of the box, along its longer side.
	 */
	public static void DrawSeparator(Graphics g, Rectangle r, int userData)
	{
		g.setColor(kFrameColor);
		// A square box gets a horizontal line.
		if (r.width >= r.height)
			g.drawLine(r.x, r.y + r.height / 2, r.x + r.width - 1, r.y + r.height / 2);
		else
			g.drawLine(r.x + r.width / 2, r.y, r.x + r.width / 2, r.y + r.height - 1);
	}

	public static void DrawPrimaryGroup(Graphics g, Rectangle r, int userData)
	{
		g.setColor(kFrameColor);
		g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
	}

	public static void DrawSecondaryGroup(Graphics g, Rectangle r, int userData)
	{
		g.setColor(kInactiveFrameColor);
		g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
	}

	public static void DrawPaneSplitter(Graphics g, Rectangle r, int userData)
	{
		// State 1, so a splitter always draws as active.
		drawBevel(g, r.x, r.y, r.width, r.height, 1);
	}

	/**
	 * The orientation is not used.
	 */
	public static void DrawTabPane(Graphics g, Rectangle r, int state, int orientation)
	{
		g.setColor(frameColor(state));
		g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
	}

	/**
	 * Tabs sit side by side, so only the first draws its left edge. direction and size are not
	 * used.
	 */
	public static void DrawTab(Graphics g, boolean isFirst, boolean isLast, boolean hasFocus, Rectangle r, int direction, int size)
	{
		g.setColor(kFaceColor);
		g.fillRect(r.x, r.y, r.width, r.height);
		g.setColor(kFrameColor);
		// Each tab draws its top and right edges; a later tab's left edge is the right edge of the
		// one before.
		g.drawLine(r.x, r.y, r.x + r.width - 1, r.y);
		g.drawLine(r.x + r.width - 1, r.y, r.x + r.width - 1, r.y + r.height - 1);
		if (isFirst)
			g.drawLine(r.x, r.y, r.x, r.y + r.height - 1);
		if (hasFocus)
			drawFocusRing(g, r.x, r.y, r.width, r.height);
	}

	public static void DrawTickMark(Graphics g, Rectangle r, int whichTick)
	{
		g.setColor(kFrameColor);
		// whichTick is not used; every mark is a line down the box's left edge.
		g.drawLine(r.x, r.y, r.x, r.y + r.height - 1);
	}

	// ----------------
	// windows
	// ----------------

	/**
	 * The 15-pixel grow box at x, y: three diagonal ridges. hasFrame and the attributes are not
	 * used.
	 */
	public static void DrawGrowBox(Graphics g, int x, int y, boolean hasFrame, int attributes)
	{
		DrawGrowBox(g, new Rectangle(x, y, 15, 15), attributes);
	}

	public static void DrawGrowBox(Graphics g, Rectangle r, int attributes)
	{
		g.setColor(kFrameColor);
		int right = r.x + r.width - 1;
		int bottom = r.y + r.height - 1;
		// Ridges every 4 pixels from 3 in: a 15-pixel box gets i = 3, 7 and 11.
		for (int i = 3; i < Math.min(r.width, r.height); i += 4)
			g.drawLine(right - i, bottom, right, bottom - i);
	}

	/**
	 * A shadow along the right and bottom edges, outside the window's box. active and the
	 * insets are not used.
	 */
	public static void DrawWindowShadow(Graphics g, boolean small, boolean active, int x, int y, int width, int height, Insets insets)
	{
		int depth = small ? 2 : 4;
		g.setColor(kShadowColor);
		// The right strip starts depth below the top and the bottom strip ends at the right edge,
		// so no pixel is shaded twice by the translucent colour.
		g.fillRect(x + width, y + depth, depth, height);
		g.fillRect(x + depth, y + height, width - depth, depth);
	}

	/**
	 * The frame and a 22-pixel title bar above the content box r. The attributes are not used.
	 */
	public static void DrawDocumentWindowFrame(Graphics g, Rectangle r, int state, int attributes)
	{
		drawWindowFrame(g, r, state, 22);
	}

	/**
	 * The frame and a 16-pixel title bar above the content box r. The attributes are not used.
	 */
	public static void DrawUtilityWindowFrame(Graphics g, Rectangle r, int state, int attributes)
	{
		drawWindowFrame(g, r, state, 16);
	}

	static void drawWindowFrame(Graphics g, Rectangle r, int state, int titleHeight)
	{
		// One pixel wider on each side than r, so the bar lines up with the frame; the frame's top
		// line falls on the bar's last row.
		drawBevel(g, r.x - 1, r.y - titleHeight, r.width + 2, titleHeight, state);
		g.setColor(frameColor(state));
		// One pixel outside r all round, so the content box is left untouched.
		g.drawRect(r.x - 1, r.y - 1, r.width + 1, r.height + 1);
	}

	/**
	 * The close, minimize and zoom buttons at the left of the title bar r.
	 */
	public static void DrawLargeWindowTitleBarWidgets(Graphics g, Rectangle r, int rendererContext, int widgetStyle, int unknown)
	{
		drawTitleBarWidgets(g, r, 12);
	}

	public static void DrawSmallWindowTitleBarWidgets(Graphics g, Rectangle r, int rendererContext, int widgetStyle, int unknown)
	{
		drawTitleBarWidgets(g, r, 9);
	}

	static void drawTitleBarWidgets(Graphics g, Rectangle r, int size)
	{
		// Centred vertically and spaced 6 apart from 6 in: size 12 puts them at x + 6, 24 and 42.
		// They are always drawn in state 1.
		int y = r.y + (r.height - size) / 2;
		for (int i = 0; i < 3; i++)
			drawTitleBarWidget(g, r.x + 6 + i * (size + 6), y, size, 1);
	}

	/**
	 * One title bar button in the box r; the widget is not told apart from the others.
	 */
	public static void DrawOneLargeWindowTitleBarWidget(Graphics g, Rectangle r, int rendererContext, int widget, int state, int unknown)
	{
		// A box that is not square gets a circle of its shorter side at its top-left corner.
		drawTitleBarWidget(g, r.x, r.y, Math.min(r.width, r.height), state);
	}

	public static void DrawOneSmallWindowTitleBarWidget(Graphics g, Rectangle r, int rendererContext, int widget, int state, int unknown)
	{
		drawTitleBarWidget(g, r.x, r.y, Math.min(r.width, r.height), state);
	}

	static void drawTitleBarWidget(Graphics g, int x, int y, int size, int state)
	{
		g.setColor(faceColor(state));
		g.fillOval(x, y, size, size);
		g.setColor(frameColor(state));
		g.drawOval(x, y, size - 1, size - 1);
	}

	// ----------------
	// menus
	// ----------------

	/**
	 * thickness is not used.
	 */
	public static void DrawMenuBackground(Graphics g, int x, int y, int width, int height, int thickness)
	{
		g.setColor(Color.white);
		g.fillRect(x, y, width, height);
		g.setColor(kFrameColor);
		g.drawRect(x, y, width - 1, height - 1);
	}

	/**
	 * The two flags are not used.
	 */
	public static void DrawMenuBarBackground(Graphics g, Rectangle r, boolean first, boolean squished)
	{
		g.setColor(kInactiveColor);
		g.fillRect(r.x, r.y, r.width, r.height);
		g.setColor(kFrameColor);
		g.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y + r.height - 1);
	}

	/**
	 * The background of a menu item: the selection colour when its state is the theme's selected
	 * state (1), white otherwise.
	 */
	public static void DrawMenuItem(Graphics g, int itemTextID, int selectedCommand, Rectangle r, int state, int pdFlags)
	{
		// Only the background is drawn; itemTextID, selectedCommand and pdFlags are not used.
		g.setColor(state == 1 ? kSelectionColor : Color.white);
		g.fillRect(r.x, r.y, r.width, r.height);
	}

	/**
	 * The background of a menu title in the menu bar at left, top.
	 */
	public static void DrawMenuTitle(Graphics g, int left, int top, Rectangle itemRect, int itemTextID, int userData)
	{
		// Only itemRect is filled; left, top, itemTextID and userData are not used.
		g.setColor(kInactiveColor);
		g.fillRect(itemRect.x, itemRect.y, itemRect.width, itemRect.height);
	}

	// ----------------
	// sliders and progress bars
	// ----------------

	/**
	 * outline draws only the thumb's frame, as while it is dragged. The direction it points is not
	 * used.
	 */
	public static void DrawSliderThumb(Graphics g, Rectangle r, boolean outline, boolean vertical, int enableState, int thumbDir, boolean pressed)
	{
		// enableState 0 is inactive whatever pressed says.
		int state = (enableState == 0) ? kStateInactive : (pressed ? kStatePressed : 1);
		if (outline) {
			g.setColor(frameColor(state));
			g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
		} else {
			drawBevel(g, r.x, r.y, r.width, r.height, state);
		}
	}

	/**
	 * A groove along the middle of the track, then the thumb in thumbRect.
	 */
	public static void DrawSlider(Graphics g, Rectangle track, Rectangle thumbRect, boolean outline, boolean vertical, int enableState, int thumbDir, boolean pressed)
	{
		g.setColor(kTrackColor);
		if (vertical)
			g.fillRect(track.x + track.width / 2 - 2, track.y, 4, track.height);
		else
			g.fillRect(track.x, track.y + track.height / 2 - 2, track.width, 4);
		DrawSliderThumb(g, thumbRect, outline, vertical, enableState, thumbDir, pressed);
	}

	/**
	 * The bar is filled in proportion to value within min..max; an indeterminate one shows
	 * stripes that the phase moves along.
	 */
	public static void DrawProgressBar(Graphics g, Rectangle r, int enableState, int min, int max, int value, int phase, boolean indeterminate)
	{
		g.setColor(kTrackColor);
		g.fillRect(r.x, r.y, r.width, r.height);
		g.setColor(enableState == 0 ? kInactiveFrameColor : kSelectionColor);
		if (indeterminate) {
			// Stripes 8 wide every 16, moved along by phase mod 16; the last one is cut at the
			// right edge.
			for (int x = (phase % 16) - 16; x < r.width; x += 16)
				g.fillRect(r.x + Math.max(x, 0), r.y, Math.min(8, r.width - Math.max(x, 0)), r.height);
		} else if (max > min) {
			// value is clamped to min..max, and the long product keeps it from overflowing: min 0,
			// max 200, value 50 on a 120-wide bar fills 30.
			int filled = (int)((long)(Math.min(Math.max(value, min), max) - min) * r.width / (max - min));
			g.fillRect(r.x, r.y, filled, r.height);
		}
		g.setColor(kFrameColor);
		g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
	}

	// ----------------
	// scroll bars
	// ----------------

	/**
	 * Lays a scroll bar out along its length: each arrow is as long as the bar is thick (or half
	 * the bar when that is shorter), the track lies between them, and the thumb's length is the
	 * visible share of the track, but no shorter than the bar is thick. The thumb is 0 long when
	 * there is nothing to scroll. Answers { arrow, trackLength, thumbStart, thumbLength }, from
	 * the start of the bar.
	 */
	static int[] layoutScrollBar(Rectangle bounds, int min, int max, int value, int visible, boolean horizontal)
	{
		int length = horizontal ? bounds.width : bounds.height;
		int thickness = horizontal ? bounds.height : bounds.width;
		// Each arrow takes at most half the bar, so on a short bar they meet and the track is 0,
		// or 1 for an odd length.
		int arrow = Math.min(thickness, length / 2);
		int track = length - 2 * arrow;
		// How far the value can move; 0 or less means everything is visible.
		int range = max - min - visible;
		int thumbStart = arrow;
		int thumb = 0;
		if (range > 0 && track > 0) {
			// Track 100 with visible 20 of max - min 200 gives 10, which the next line raises to a
			// thickness of 15.
			thumb = (int)((long)track * visible / (max - min));
			// Never shorter than the thickness, or the track when that is shorter, and never
			// longer than the track.
			thumb = Math.min(Math.max(thumb, Math.min(thickness, track)), track);
			int offset = Math.min(Math.max(value - min, 0), range);
			// The offset is clamped to 0..range and scaled onto the thumb's room: offset 90 of
			// range 180, track 100 and thumb 15 give arrow + 42.
			thumbStart = arrow + (int)((long)offset * (track - thumb) / range);
		}
		return new int[] { arrow, track, thumbStart, thumb };
	}

	public static boolean GetPartHitIsScrollBarArrows(int part)
	{
		// The inside arrow parts count as arrows too.
		return part == kBackArrowPart || part == kBackInsideArrowPart || part == kForwardInsideArrowPart || part == kForwardArrowPart;
	}

	public static boolean GetPartHitIsScrollBarTrack(int part)
	{
		return part == kBackTrackPart || part == kForwardTrackPart;
	}

	public static boolean GetPartHitIsForward(int part)
	{
		return part == kForwardTrackPart || part == kForwardInsideArrowPart || part == kForwardArrowPart;
	}

	/**
	 * The thumb's box; empty when there is nothing to scroll. disabled and pressState are not
	 * needed for it.
	 */
	public static Rectangle GetScrollBarThumbBounds(Rectangle bounds, int disabled, int pressState, int min, int max, int value, int visible, boolean horizontal)
	{
		int[] layout = layoutScrollBar(bounds, min, max, value, visible, horizontal);
		if (horizontal)
			return new Rectangle(bounds.x + layout[2], bounds.y, layout[3], bounds.height);
		return new Rectangle(bounds.x, bounds.y + layout[2], bounds.width, layout[3]);
	}

	/**
	 * The part under the point, 0 when it is outside the bar, or on the track of a bar that has
	 * nothing to scroll.
	 */
	public static int GetScrollBarHitPart(Point p, Rectangle bounds, int disabled, int pressState, int min, int max, int value, int visible, boolean horizontal)
	{
		if (!bounds.contains(p))
			return 0;
		int[] layout = layoutScrollBar(bounds, min, max, value, visible, horizontal);
		int along = horizontal ? p.x - bounds.x : p.y - bounds.y;
		int length = horizontal ? bounds.width : bounds.height;
		// The arrow ends are tested before the track and thumb.
		if (along < layout[0])
			return kBackArrowPart;
		// The forward arrow is measured from the far end of the bar.
		if (along >= length - layout[0])
			return kForwardArrowPart;
		// With no thumb the track has no back or forward side.
		if (layout[3] == 0)
			return 0;
		if (along < layout[2])
			return kBackTrackPart;
		if (along < layout[2] + layout[3])
			return kThumbPart;
		return kForwardTrackPart;
	}

	/**
	 * The value that puts the start of the thumb at the point, kept within min..max-visible.
	 */
	public static int GetScrollBarThumbValue(Point p, Rectangle bounds, int disabled, int pressState, int min, int max, int value, int visible, boolean horizontal)
	{
		int[] layout = layoutScrollBar(bounds, min, max, value, visible, horizontal);
		// How far the thumb's start can travel along the track.
		int room = layout[1] - layout[3];
		int range = max - min - visible;
		// With nothing to scroll or no room to move, the value is min.
		if (room <= 0 || range <= 0)
			return min;
		// Measured from the track's start, so 0 is the thumb's first position.
		int along = (horizontal ? p.x - bounds.x : p.y - bounds.y) - layout[0];
		// Rounded to the nearest value, so that a thumb put back where it was keeps its value.
		int offset = (int)Math.round((double)along * range / room);
		// Clamped, so a point on an arrow or past the track gives min or max - visible; room 100
		// and range 50 turn along 33 into 16.5, rounded to 17.
		return min + Math.min(Math.max(offset, 0), range);
	}

	/**
	 * The track, the arrows and the thumb; the part pressState names is drawn pressed. A disabled
	 * bar (disabled not 0) has no thumb.
	 */
	public static void DrawScrollBar(Graphics g, Rectangle bounds, int disabled, int pressState, int min, int max, int value, int visible, boolean horizontal)
	{
		// Any nonzero disabled disables the bar; this form always shows the arrows.
		drawScrollBar(g, bounds, disabled != 0, pressState, min, max, value, visible, horizontal, true);
	}

	/**
	 * The theme's form: the bar in handle, horizontal when it is wider than tall. r, r2, the
	 * thumb direction and the track kind are not used.
	 */
	public static void DrawScrollBar(Graphics g, Rectangle handle, Rectangle r, Rectangle r2, int thumbDir, int trackKind, int min, int max, int value, int visible, boolean showArrows)
	{
		// This form never draws the bar disabled or any part pressed.
		drawScrollBar(g, handle, false, 0, min, max, value, visible, handle.width > handle.height, showArrows);
	}

	static void drawScrollBar(Graphics g, Rectangle b, boolean disabled, int pressState, int min, int max, int value, int visible, boolean horizontal, boolean showArrows)
	{
		int[] layout = layoutScrollBar(b, min, max, value, visible, horizontal);
		int arrow = layout[0];
		// The track and frame go first, and the arrows and thumb are drawn over them.
		g.setColor(disabled ? kInactiveColor : kTrackColor);
		g.fillRect(b.x, b.y, b.width, b.height);
		g.setColor(frameColor(disabled ? kStateInactive : 1));
		g.drawRect(b.x, b.y, b.width - 1, b.height - 1);
		if (showArrows) {
			// The inside and outer arrow parts press the same arrow box.
			int backState = disabled ? kStateInactive : ((pressState == kBackArrowPart || pressState == kBackInsideArrowPart) ? kStatePressed : 1);
			int forwardState = disabled ? kStateInactive : ((pressState == kForwardArrowPart || pressState == kForwardInsideArrowPart) ? kStatePressed : 1);
			if (horizontal) {
				// Each arrow box is arrow long, so on a short bar the two meet in the middle.
				drawBevel(g, b.x, b.y, arrow, b.height, backState);
				drawArrow(g, b.x, b.y, arrow, b.height, kArrowLeft, !disabled);
				drawBevel(g, b.x + b.width - arrow, b.y, arrow, b.height, forwardState);
				drawArrow(g, b.x + b.width - arrow, b.y, arrow, b.height, kArrowRight, !disabled);
			} else {
				drawBevel(g, b.x, b.y, b.width, arrow, backState);
				drawArrow(g, b.x, b.y, b.width, arrow, kArrowUp, !disabled);
				drawBevel(g, b.x, b.y + b.height - arrow, b.width, arrow, forwardState);
				drawArrow(g, b.x, b.y + b.height - arrow, b.width, arrow, kArrowDown, !disabled);
			}
		}
		// A disabled bar, or one with nothing to scroll, shows only the track.
		if (!disabled && layout[3] > 0) {
			int thumbState = (pressState == kThumbPart) ? kStatePressed : 1;
			if (horizontal)
				drawBevel(g, b.x + layout[2], b.y, layout[3], b.height, thumbState);
			else
				drawBevel(g, b.x, b.y + layout[2], b.width, layout[3], thumbState);
		}
	}
}
