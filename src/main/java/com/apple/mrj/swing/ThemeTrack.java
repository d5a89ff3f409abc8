package com.apple.mrj.swing;

import com.apple.mrj.macos.generated.PointStruct;
import com.apple.mrj.macos.generated.ProgressTrackInfoStruct;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.generated.ScrollBarTrackInfoStruct;
import com.apple.mrj.macos.generated.ThemeTrackDrawInfoStruct;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * A theme track (scroll bar or progress bar) of a TrackClient: its drawing, geometry, hit testing,
 * thumb dragging and sounds, all through the appearance graphics. Each call first fills the track
 * draw info from the client's model and state.
 */
public class ThemeTrack extends AbstractTheme implements ThemeConstants
{
	// Theme track kinds
	static final short kThemeMediumScrollBar = 0;
	static final short kThemeMediumProgressBar = 3;
	static final short kThemeMediumIndeterminateBar = 4;

	// Theme sounds and drag sounds of the scroll bar
	static final int kThemeDragSoundScrollBarThumb = 1935832168;				// 'sbth'
	static final int kThemeDragSoundScrollBarArrowDecreasing = 1935827300;		// 'sbad'
	static final int kThemeDragSoundScrollBarArrowIncreasing = 1935827305;		// 'sbai'

	// ThemeTrack singletons
	static ThemeTrack sScrollBar;
	static ThemeTrack sProgressBar;
	static ThemeTrack sIndeterminateBar;

	public static ThemeTrack scrollBar()
	{
		if (sScrollBar == null)
			sScrollBar = new ThemeTrack(kThemeMediumScrollBar);
		return sScrollBar;
	}

	public static ThemeTrack progressBar()
	{
		if (sProgressBar == null)
			sProgressBar = new ThemeTrack(kThemeMediumProgressBar);
		return sProgressBar;
	}

	public static ThemeTrack indeterminateBar()
	{
		if (sIndeterminateBar == null)
			sIndeterminateBar = new ThemeTrack(kThemeMediumIndeterminateBar);
		return sIndeterminateBar;
	}

	ThemeTrack(short kind)
	{
		fKind = kind;
	}

	/**
	 * Fills the draw info for the bounds. A scroll bar's range runs from the minimum to the maximum
	 * less the extent, which is its view size, and it shows its thumb; a progress bar's runs from
	 * the minimum to the maximum and takes its phase from the animation stage.
	 */
	void setDrawInfo(TrackClient client, int x, int y, int width, int height)
	{
		// The structs are fields of a shared singleton. Every public method refills them here
		// first, so none depends on what an earlier call left.
		BoundedRangeModel model = client.getModel();
		fHorizontal = (client.getOrientation() == SwingConstants.HORIZONTAL);
		setInBounds(x, y, width, height);
		fDrawInfo.setKind(fKind);
		fDrawInfo.setBounds(fInBounds);
		fDrawInfo.setMin(model.getMinimum());
		fDrawInfo.setValueField(model.getValue());
		// kThemeTrackHorizontal 1, kThemeTrackShowThumb 4
		short attributes = (short) (fHorizontal ? 1 : 0);
		if (fKind == kThemeMediumScrollBar)
		{
			// Example: minimum 0, maximum 100, extent 20 gives a range of 0 to 80. With extent 100
			// it is 0 to 0, nothing to scroll. Disabled wins over nothing to scroll.
			int max = model.getMaximum() - model.getExtent();
			fDrawInfo.setMax(max);
			fDrawInfo.setAttributes((short) (attributes | 4));
			// kThemeTrackActive 0, kThemeTrackDisabled 1, kThemeTrackNothingToScroll 2
			if (!client.isEnabled())
				fEnableState = 1;
			else if (max <= model.getMinimum())
				fEnableState = 2;
			else
				fEnableState = 0;
			fScrollInfo.setViewsize(model.getExtent());
			fScrollInfo.setPressState(client.getTrackHighlight());
			fDrawInfo.setTrackInfo(fScrollInfo);
		}
		else
		{
			fDrawInfo.setMax(model.getMaximum());
			fDrawInfo.setAttributes(attributes);
			// A progress bar is only active or disabled, never in the nothing-to-scroll state.
			fEnableState = (byte) (client.isEnabled() ? 0 : 1);
			// Any client other than a MacProgressBarUI draws at phase 0.
			fProgressInfo.setPhase((client instanceof MacProgressBarUI) ? ((MacProgressBarUI) client).getAnimationStage() : 0);
			fDrawInfo.setTrackInfo(fProgressInfo);
		}
		fDrawInfo.setEnableState(fEnableState);
	}

	/**
	 * Narrows the draw info's bounds to the scroll bar's track, between its arrows.
	 */
	void setScrollBarTrackBounds()
	{
		// Uses the enable state, bounds and orientation from the last setDrawInfo, with no arrow
		// pressed, so it must follow it.
		sAppearanceGraphics.getScrollBarTrackRect(fInBounds, fEnableState, (byte) 0, fHorizontal, fOutRect);
		fDrawInfo.setBounds(fOutRect);
	}

	/**
	 * The press state of a scroll bar arrow part: 20 and 28 are the outside and inside arrows
	 * toward the minimum, 21 and 29 those toward the maximum.
	 */
	static byte arrowPressState(short partCode)
	{
		// Any other part code means no arrow pressed.
		switch (partCode)
		{
		case 20:	return 0x01;	// kThemeLeftOutsideArrowPressed
		case 28:	return 0x02;	// kThemeLeftInsideArrowPressed
		case 29:	return 0x20;	// kThemeRightInsideArrowPressed
		case 21:	return 0x40;	// kThemeRightOutsideArrowPressed
		default:	return 0;
		}
	}

	static void setRectangle(Rectangle r, RectStruct rect)
	{
		// Converts corners to a size: left 10, top 5, right 25, bottom 20 gives x 10, y 5, width
		// 15, height 15.
		r.setBounds(rect.getLeft(), rect.getTop(), rect.getRight() - rect.getLeft(), rect.getBottom() - rect.getTop());
	}

	void setPoint(int x, int y)
	{
		// Coordinates are cast to shorts, so they must lie between -32768 and 32767.
		fPoint.setH((short) x);
		fPoint.setV((short) y);
	}

	/**
	 * Draws the scroll bar with the arrow part pressed, and puts the bounds of its track in
	 * trackRect.
	 */
	public void drawScrollBar(TrackClient client, Graphics g, int x, int y, int width, int height, Rectangle trackRect, short arrowPart, Rectangle thumbBounds)
	{
		setDrawInfo(client, x, y, width, height);
		sAppearanceGraphics.drawScrollBar(g, fInBounds, fEnableState, arrowPressState(arrowPart), fHorizontal, trackRect, 0, 0, 0, 0, fDrawInfo, null, null, 0, thumbBounds, fScrollInfo);
	}

	public void getThumbRect(TrackClient client, int x, int y, int width, int height, Rectangle thumbRect)
	{
		setDrawInfo(client, x, y, width, height);
		// The thumb is measured within the track, so the bounds are narrowed to it before asking.
		setScrollBarTrackBounds();
		sAppearanceGraphics.getTrackThumbRgnBounds(fDrawInfo, fOutRect);
		setRectangle(thumbRect, fOutRect);
	}

	public void getScrollBarTrackRect(TrackClient client, int x, int y, int width, int height, Rectangle trackRect, short arrowPart)
	{
		setDrawInfo(client, x, y, width, height);
		sAppearanceGraphics.getScrollBarTrackRect(fInBounds, fEnableState, arrowPressState(arrowPart), fHorizontal, fOutRect);
		setRectangle(trackRect, fOutRect);
	}

	public void getTrackDragRect(TrackClient client, int x, int y, int width, int height, Rectangle dragRect)
	{
		setDrawInfo(client, x, y, width, height);
		setScrollBarTrackBounds();
		sAppearanceGraphics.getTrackDragRect(fDrawInfo, fOutRect);
		setRectangle(dragRect, fOutRect);
	}

	/**
	 * True when the point is in one of the scroll bar's arrows; partCode gets the arrow's part and
	 * trackRect the bounds of the track.
	 */
	public boolean hitTestArrows(TrackClient client, int x, int y, int width, int height, int pointX, int pointY, short[] partCode, Rectangle trackRect)
	{
		setDrawInfo(client, x, y, width, height);
		setPoint(pointX, pointY);
		boolean hit = sAppearanceGraphics.hitTestScrollBarArrows(fInBounds, fEnableState, (byte) 0, fHorizontal, fPoint, fOutRect, partCode);
		setRectangle(trackRect, fOutRect);
		return hit;
	}

	/**
	 * True when the point is in the track whose bounds are trackRect; partCode gets the part hit.
	 */
	public boolean hitTestTrack(TrackClient client, int pointX, int pointY, short[] partCode, Rectangle trackRect)
	{
		// trackRect is both the bounds and the track here; pass the rect that an earlier arrow hit
		// test or track query filled.
		setDrawInfo(client, trackRect.x, trackRect.y, trackRect.width, trackRect.height);
		setPoint(pointX, pointY);
		return sAppearanceGraphics.hitTestTrack(fDrawInfo, fPoint, partCode);
	}

	/**
	 * The value that the thumb takes when dragged by the offset from where it was at firstValue,
	 * in value[0]; returns the theme's status, 0 when the value was set.
	 */
	public int getValueFromOffset(TrackClient client, Rectangle bounds, int offsetX, int offsetY, int firstValue, int[] value)
	{
		// Drawn at 0,0 with the bounds' size: only the offset moves the thumb, so the bounds'
		// position plays no part.
		setDrawInfo(client, 0, 0, bounds.width, bounds.height);
		setScrollBarTrackBounds();
		// Measures from the thumb at firstValue, the value when the drag began, not the model's
		// current value.
		fDrawInfo.setValueField(firstValue);
		setPoint(offsetX, offsetY);
		int[] position = { 0 };
		int err = sAppearanceGraphics.getTrackThumbPositionFromOffset(fDrawInfo, fPoint, position);
		// Stops at the first nonzero status; value[0] is then left as the caller set it.
		if (err != 0)
			return err;
		return sAppearanceGraphics.getTrackLiveValue(fDrawInfo, position[0], value);
	}

	/**
	 * Draws the progress bar, or the indeterminate bar.
	 */
	public void draw(TrackClient client, Graphics g, int x, int y, int width, int height)
	{
		setDrawInfo(client, x, y, width, height);
		// fKind decides whether the bar is drawn as indeterminate, so the same call serves both
		// singletons.
		sAppearanceGraphics.drawProgressBar(g, fInBounds, fDrawInfo, null, null, 0, fKind == kThemeMediumIndeterminateBar, fProgressInfo);
	}

	/**
	 * Plays the scroll arrow sound of an action, an index of kThemeSoundWidgetActions.
	 */
	public void playSoundForAction(int action)
	{
		// action must be 0 to 3. Action 0 plays kThemeSoundScrollArrow + 112, the press sound per
		// kThemeSoundWidgetActions.
		sAppearanceGraphics.playSound(kThemeSoundScrollArrow + kThemeSoundWidgetActions[action]);
	}

	/**
	 * Starts the drag sound of an arrow held down.
	 */
	public void beginDragSound(short arrowPart)
	{
		// Parts 21 and 29 point toward the maximum. Every other part, including non-arrow ones,
		// gets the decreasing sound.
		if (arrowPart == 21 || arrowPart == 29)
			sAppearanceGraphics.beginDragSound(kThemeDragSoundScrollBarArrowIncreasing);
		else
			sAppearanceGraphics.beginDragSound(kThemeDragSoundScrollBarArrowDecreasing);
	}

	/**
	 * Starts the drag sound of the thumb.
	 */
	public void beginDragSound()
	{
		sAppearanceGraphics.beginDragSound(kThemeDragSoundScrollBarThumb);
	}

	public void endDragSound()
	{
		sAppearanceGraphics.endDragSound();
	}

	short themeTextConstant(JComponent c)
	{
		return -1;
	}

	final short fKind;
	boolean fHorizontal;
	byte fEnableState;
	ThemeTrackDrawInfoStruct fDrawInfo = new ThemeTrackDrawInfoStruct();
	ScrollBarTrackInfoStruct fScrollInfo = new ScrollBarTrackInfoStruct();
	ProgressTrackInfoStruct fProgressInfo = new ProgressTrackInfoStruct();
	RectStruct fOutRect = new RectStruct();
	PointStruct fPoint = new PointStruct();
}
