/*
 * Provides AppearanceGraphics theme metrics, hit tests, sounds and drawing by calling Carbon
 * Appearance and QuickDraw functions under CarbonLock. Most drawing methods run a beginDraw
 * variant, one native draw call, then the matching endDraw. QuickDraw either draws straight into
 * the caller's surface or, when kUseImagingMiddleMan or fBackoffToImage is set, into a shared
 * static image that endDraw copies back into the caller's Graphics. beginDrawQD, setup, restore
 * and endDrawQD share saved port, clip and surface fields, so begin and end calls must strictly
 * alternate. Only one instance may exist, and static helpers reach it through sThis.
 */
package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.internal.awt.frames.VFramePeer;
import com.apple.mrj.internal.awt.publicpeers.VMenuPeer;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.AppearanceFunctions;
import com.apple.mrj.macos.generated.IconRefOpaque;
import com.apple.mrj.macos.generated.IconServicesPrivFunctions;
import com.apple.mrj.macos.generated.MenuItemDrawingClosureUPP;
import com.apple.mrj.macos.generated.MenuTitleDrawingClosureUPP;
import com.apple.mrj.macos.generated.PointStruct;
import com.apple.mrj.macos.generated.ProgressTrackInfoStruct;
import com.apple.mrj.macos.generated.QuickdrawFunctions;
import com.apple.mrj.macos.generated.RGBColorStruct;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.generated.RgnHandleOpaque;
import com.apple.mrj.macos.generated.ScrollBarTrackInfoStruct;
import com.apple.mrj.macos.generated.SliderTrackInfoStruct;
import com.apple.mrj.macos.generated.ThemeButtonDrawClosureUPP;
import com.apple.mrj.macos.generated.ThemeButtonDrawInfoStruct;
import com.apple.mrj.macos.generated.ThemeEraseClosureUPP;
import com.apple.mrj.macos.generated.ThemeTabTitleDrawClosureUPP;
import com.apple.mrj.macos.generated.ThemeTabTitleDrawInterface;
import com.apple.mrj.macos.generated.ThemeTrackDrawInfoStruct;
import com.apple.mrj.macos.generated.ThemeWindowMetricsStruct;
import com.apple.mrj.macos.generated.WindowTitleDrawingClosureUPP;
import com.apple.mrj.swing.AEListener;
import com.apple.mrj.swing.AbstractTheme;
import com.apple.mrj.swing.AppearanceEventHandlers;
import com.apple.mrj.swing.AppearanceGraphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.MacDirectColorModel;
import java.awt.image.MacGWorldDataBuffer;
import java.awt.image.WritableRaster;
import java.awt.peer.ComponentPeer;

import javax.swing.KeyStroke;
import javax.swing.MacSwingGraphics;
import javax.swing.UIManager;

import sun.awt.AWTAccessor;
import sun.awt.DrawingSurfaceInfo;
import sun.awt.MacDrawingSurface;
import sun.awt.PhysicalDrawingSurface;

public class AppearanceCarbon implements AppearanceGraphics, AEListener
{
	/**
	 * The single instance, set by the constructor. GetTexturePaintFromThemeBrush and
	 * GetTexturePaintForMenu call through it, so they need the constructor to have run first.
	 */
	static AppearanceCarbon sThis;
	static final ColorModel kTempBitMapColorModel = new DirectColorModel(32, 0x00FF0000, 0x0000FF00, 0x000000FF, 0xFF000000);

	/**
	 * Both native color models use the same 32-bit ARGB masks and differ only in the boolean first
	 * argument. CreateNativeImage and prepareNativeImage use this one, and CreateNativeMallocImage
	 * uses the next.
	 */
	static final MacDirectColorModel kNativeBitMapColorModel = new MacDirectColorModel(true, 32, 0x00FF0000, 0x0000FF00, 0x000000FF, 0xFF000000);
	static final MacDirectColorModel kNativeMallocBitMapColorModel = new MacDirectColorModel(false, 32, 0x00FF0000, 0x0000FF00, 0x000000FF, 0xFF000000);
	/**
	 * Size of sNativeGWorldImage, -1 until prepareNativeImage first builds it; each request is
	 * compared against it to decide whether the shared image must be rebuilt.
	 */
	static int sNativeGWorldImageWidth = -1;
	static int sNativeGWorldImageHeight = -1;
	/**
	 * Shared scratch image that every image-path draw renders into and every image-path endDraw
	 * copies from. Its contents only mean something between a beginDrawToImage and the matching
	 * endDraw.
	 */
	static BufferedImage sNativeGWorldImage = null;

	/**
	 * Rollover rectangles chosen by getRollRect. getWindowRegionBounds returns them as they are,
	 * and getWindowRegionHit tests points against them with the edges included.
	 */
	static final Rectangle sLargeWidgetRolloverRect = new Rectangle(4, 0, 63, 23);
	static final Rectangle sSmallWidgetRolloverRect = new Rectangle(4, 0, 48, 18);
	static final Rectangle sSmallestWidgetRolloverRect = new Rectangle(4, 0, 33, 13);

	/**
	 * One-slot holder for a native pattern handle; finalize disposes it when it is non-zero.
	 */
	private int[] fCurrentPattern = new int[] { 0 };
	
	/**
	 * Forwards each theme Apple event first to ThemeBrush and then to ThemeTextColor, so both can
	 * react; the constructor registers this listener.
	 */
	public void handleAE(int aeClass, int aeID, int evt, int refcon)
	{
		ThemeBrush.handleAE(aeClass, aeID, evt, refcon);
		ThemeTextColor.handleAE(aeClass, aeID, evt, refcon);
	}
	/**
	 * Visible rect of the current image-path draw, written by beginDrawToImage. The endDraw
	 * variants read it for the source width and height they copy out of sNativeGWorldImage.
	 */
	Rectangle fCurrentImageRect = null;

	/**
	 * Height of the menu texture tile, and of the band that endDraw copies when clipAdjust is -1.
	 */
	static final int kTabBlitHeight = 22;
	private static boolean sInstantiated;
	/**
	 * Horizontal overdraw, in pixels, for menu title and item drawing: 10 on the left and 20 on
	 * the right, so a rect from 0 to 8 is drawn from -10 to 28.
	 */
	private static final int kSquareOffMenu = 10;
	private static final int kSquareOffMenuTimes2 = 20;

	private int fContext;
	/**
	 * When true, every beginDraw goes through the shared image instead of drawing straight into
	 * the caller's surface; the constructor derives it from system properties.
	 */
	boolean kUseImagingMiddleMan = true;
	/**
	 * Set by each beginDraw from backoffToImage and read by the following endDraw, so the two
	 * calls must pair up with no other draw in between.
	 */
	boolean fBackoffToImage = false;

	/**
	 * Registers the instance, then reads two system properties with privileges to choose whether
	 * drawing goes through the shared image, and finally publishes the scroller paging preference
	 * to UIManager.
	 */
	public AppearanceCarbon() throws SecurityException
	{
		// Locks on the Class object, resolved lazily into sAppearanceCarbonClass, so concurrent
		// constructors see sInstantiated consistently; the second one throws SecurityException
		// before registering anything.
		synchronized (sAppearanceCarbonClass != null ? sAppearanceCarbonClass : (sAppearanceCarbonClass = com.apple.mrj.internal.awt.graphics.AppearanceCarbon.classForName("com.apple.mrj.internal.awt.graphics.AppearanceCarbon")))
		{
			if (sInstantiated)
				throw new SecurityException("AppearanceGraphics has already been claimed by a prior client");
			sThis = this;
			AbstractTheme.setAppearanceGraphics(sThis);
			AppearanceEventHandlers.addAEListener(1953000805, sThis);		// 'thme'
			sInstantiated = true;
		}

		// One-element array that lets the anonymous PrivilegedAction hand the property value back
		// to this method.
		final String props[] = new String[] { "" };
		try {
			java.security.AccessController.doPrivileged(new java.security.PrivilegedAction()
														{
															public Object run()
															{
																props[0] = System.getProperty("com.apple.openglactive");
																return null;
															}
														});
			// A missing openglactive property or the value "true" turns the image path on, and the
			// hwaccel check below can only turn it on further. Example: openglactive "false" with
			// hwaccel "false" leaves it false, while either property being missing makes it true.
			kUseImagingMiddleMan = props[0] == null || props[0].equals("true");
			java.security.AccessController.doPrivileged(new java.security.PrivilegedAction()
														{
															public Object run()
															{
																props[0] = System.getProperty("com.apple.hwaccel");
																return null;
															}
														});
			// Any failure here, such as a SecurityException, is swallowed and leaves
			// kUseImagingMiddleMan at its value so far, which is true if the first read failed.
			kUseImagingMiddleMan = kUseImagingMiddleMan || props[0] == null || props[0].equals("true");
		}
		catch (Throwable t) {}
		
		// Stores the preference as a Boolean so UI code can read it through UIManager.
		UIManager.put("com.apple.macos.AppleScrollerPagingBehavior", VToolkit.getCFPreferencesBoolean("AppleScrollerPagingBehavior") ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Returns the metric the native call writes into a one-slot array that starts at 0. Like every
	 * query below, the native call runs with CarbonLock held, and the lock is released in finally
	 * even if the call throws.
	 */
	public int getThemeMetric(int inMetric)
	{
		int[] outMetric = new int[] { 0 };
		
		try {
			CarbonLock.acquire();
			AppearanceFunctions.GetThemeMetric(inMetric, outMetric);
		}
		finally {
			CarbonLock.release();
		}

		return outMetric[0];
	}

	public int getButtonContentBounds(final RectStruct r, final short inState, final ThemeButtonDrawInfoStruct info, final RectStruct outContentBounds)
	{
		try {
			CarbonLock.acquire();
			return AppearanceFunctions.GetThemeButtonContentBounds(r, inState, info, outContentBounds);
		}
		finally {
			CarbonLock.release();
		}
	}

	public int getMenuTitleExtra(final short[] initialDrawState, final boolean vertical)
	{
		try {
			CarbonLock.acquire();
			return AppearanceFunctions.GetThemeMenuTitleExtra(initialDrawState, true);
		}
		finally {
			CarbonLock.release();
		}
	}

	public int getMenuItemExtra(final short inState, final short[] ioWidth, final short[] ioHeight)
	{
		try {
			CarbonLock.acquire();
			return AppearanceFunctions.GetThemeMenuItemExtra(inState, ioWidth, ioHeight);
		}
		finally {
			CarbonLock.release();
		}
	}

	public int getMenuSeparatorHeight(final short[] ioHeight)
	{
		try {
			CarbonLock.acquire();
			return AppearanceFunctions.GetThemeMenuSeparatorHeight(ioHeight);
		}
		finally {
			CarbonLock.release();
		}
	}

	/**
	 * Region handle created lazily by getRegion and reused by every region query below. Only its
	 * bounding box is passed back, so the region's exact shape is dropped.
	 */
	RgnHandleOpaque fBoundsRgn;

	/**
	 * Fetches the menu background region into fBoundsRgn and returns its bounding box in bounds,
	 * with the native status as the result.
	 */
	public int getMenuBackgroundRegionBounds(final RectStruct menuRect, final short inState, final RectStruct bounds)
	{
		try {
			CarbonLock.acquire();
			fBoundsRgn = getRegion(fBoundsRgn);
			int r = AppearanceFunctions.GetThemeMenuBackgroundRegion(menuRect, inState, fBoundsRgn);
			QuickdrawFunctions.GetRegionBounds(fBoundsRgn, bounds);
			return r;
		}
		finally {
			CarbonLock.release();
		}
	}

	/**
	 * Kind 0 always gets the large rollover rect. Other kinds get the small one when bit 0x80 of
	 * direction is set and the smallest one otherwise. Example: kind 1 with direction 0x81 gives
	 * the 48 by 18 rect.
	 */
	Rectangle getRollRect(final short kind, final int direction)
	{
		Rectangle rollRect;
		if (kind == 0)
			rollRect = AppearanceCarbon.sLargeWidgetRolloverRect;
		else
		{
			if ((direction & 0x80) > 0)
				rollRect = sSmallWidgetRolloverRect;
			else
				rollRect = sSmallestWidgetRolloverRect;
		}	
		
		return rollRect;
	}

	public int getWindowRegionBounds(final short inWhichRegion, final RectStruct inBounds, final int inState, final ThemeWindowMetricsStruct inWindowMetrics, final int windowDrawingState, final short embellishmentSubClass, final RectStruct outBounds)
	{
		// With embellishmentSubClass -1 the result comes from getRollRect without a native call.
		// Example: region 0 yields left 4, top 0, right 67, bottom 23 and status 0.
		if (embellishmentSubClass == -1)
		{
			Rectangle rollRect = getRollRect(inWhichRegion, windowDrawingState);
			if (rollRect != null)
			{
				outBounds.setLeft((short) rollRect.x);
				outBounds.setTop((short) rollRect.y);
				outBounds.setRight((short) (rollRect.x + rollRect.width));
				outBounds.setBottom((short) (rollRect.y + rollRect.height));
				return 0;
			}
		}
		
		try {
			CarbonLock.acquire();
			fBoundsRgn = getRegion(fBoundsRgn);
			int r = AppearanceFunctions.GetThemeWindowRegion(inWhichRegion, inBounds, inState, inWindowMetrics, windowDrawingState, embellishmentSubClass, fBoundsRgn);
			QuickdrawFunctions.GetRegionBounds(fBoundsRgn, outBounds);
			return r;
		}
		finally {
			CarbonLock.release();
		}
	}

	public boolean getWindowRegionHit(final short whichRegion, final RectStruct bounds, final int currentState, final ThemeWindowMetricsStruct windowMetrics, final int windowDrawingState, final PointStruct point, final short[] hitPart)
	{
		boolean hit;
		try {
			CarbonLock.acquire();
			hit = AppearanceFunctions.GetThemeWindowRegionHit(whichRegion, bounds, currentState, windowMetrics, windowDrawingState, point, hitPart);
		}
		finally {
			CarbonLock.release();
		}
		// When the native test hits part 5 or 0, a point inside the rollover rect, edges included,
		// is reported as part -1 instead. Example: region 0 and point (10, 5) lie inside 4..67 by
		// 0..23, so hitPart becomes -1.
		if (hit && (hitPart[0] == 5 || hitPart[0] == 0))
		{
			short h = point.getH(), v = point.getV();
			Rectangle rollRect = getRollRect(whichRegion, windowDrawingState);
			if (h >= rollRect.x && h <= rollRect.x + rollRect.width &&
					v >= rollRect.y && v <= rollRect.y + rollRect.height)
				hitPart[0] = -1;
		}
		
		return hit;
	}

	public int getScrollBarTrackRect(RectStruct inScrollBarRect, byte inKind, byte inValues, boolean inHasThumb, RectStruct result)
	{
		try {
			CarbonLock.acquire();
			return AppearanceFunctions.GetThemeScrollBarTrackRect(inScrollBarRect, inKind, inValues, inHasThumb, result);
		}
		finally {
			CarbonLock.release();
		}
	}

	public int getTrackDragRect(final ThemeTrackDrawInfoStruct trackDrawInfo, final RectStruct inDragRect)
	{
		try {
			CarbonLock.acquire();
			return AppearanceFunctions.GetThemeTrackDragRect(trackDrawInfo, inDragRect);
		}
		finally {
			CarbonLock.release();
		}
	}

	public int getTrackBounds(final ThemeTrackDrawInfoStruct trackDrawInfo, final RectStruct outBounds)
	{
		try {
			CarbonLock.acquire();
			return AppearanceFunctions.GetThemeTrackBounds(trackDrawInfo, outBounds);
		}
		finally {
			CarbonLock.release();
		}
	}

	public int getTrackThumbRgnBounds(final ThemeTrackDrawInfoStruct trackDrawInfo, final RectStruct outBounds)
	{
		try {
			CarbonLock.acquire();
			fBoundsRgn = getRegion(fBoundsRgn);
			int r = AppearanceFunctions.GetThemeTrackThumbRgn(trackDrawInfo, fBoundsRgn);
			QuickdrawFunctions.GetRegionBounds(fBoundsRgn, outBounds);
			return r;
		}
		finally {
			CarbonLock.release();
		}
	}

	/**
	 * Returns region unchanged when it is non-null, and otherwise allocates a new QuickDraw
	 * region. Callers store the result back into fBoundsRgn, so the allocation happens only once.
	 */
	RgnHandleOpaque getRegion(final RgnHandleOpaque region)
	{
		if (region == null)
		{
			try {
				CarbonLock.acquire();
				return new RgnHandleOpaque(QuickdrawFunctions.NewRgn());
			}
			finally {
				CarbonLock.release();
			}
		}
		return region;
	}

	/**
	 * Both the part rectangle and the hit result come back through the output arguments; the
	 * boolean only reports whether an arrow was hit.
	 */
	public boolean hitTestScrollBarArrows(final RectStruct inScrollBarRect, final byte inArrowsLocation, final byte inHilite, final boolean inIsHoriz, final PointStruct inHitPoint, final RectStruct outScrollBarPartRect, short[] outHitTestResults)
	{
		try {
			CarbonLock.acquire();
			return AppearanceFunctions.HitTestThemeScrollBarArrows(inScrollBarRect, inArrowsLocation, inHilite, inIsHoriz, inHitPoint, outScrollBarPartRect, outHitTestResults);
		}
		finally {
			CarbonLock.release();
		}
	}

	public boolean hitTestTrack(final ThemeTrackDrawInfoStruct trackDrawInfo, final PointStruct inPoint, final short[] hitPart)
	{
		try {
			CarbonLock.acquire();
			return AppearanceFunctions.HitTestThemeTrack(trackDrawInfo, inPoint, hitPart);
		}
		finally {
			CarbonLock.release();
		}
	}

	public int getTrackThumbPositionFromOffset(final ThemeTrackDrawInfoStruct trackDrawInfo, final PointStruct inOffset, final int[] ioPosition)
	{
		try {
			CarbonLock.acquire();
			return AppearanceFunctions.GetThemeTrackThumbPositionFromOffset(trackDrawInfo, inOffset, ioPosition);
		}
		finally {
			CarbonLock.release();
		}
	}

	public int getTrackLiveValue(final ThemeTrackDrawInfoStruct trackDrawInfo, final int inLastPoint, final int[] inOutNewValue)
	{
		try {
			CarbonLock.acquire();
			return AppearanceFunctions.GetThemeTrackLiveValue(trackDrawInfo, inLastPoint, inOutNewValue);
		}
		finally {
			CarbonLock.release();
		}
	}
	/**
	 * Accepts brushes 1 to 8 and 48 to 51 and returns null for any other value; for example, brush
	 * 9 or 47 gives null.
	 */
	public static TexturePaint GetTexturePaintFromThemeBrush(short brush)
	{
		if (brush < 1 || brush > 8)
			if (brush < 48 || brush > 51)
				return null;

		return sThis.getTexturePaintFromThemeBrush(brush);
	}

	/**
	 * Renders a 64 by 64 tile of the theme background. QuickDraw erases a native image with the
	 * brush, the result is copied into an image from CreateNativeMallocImage, and that image's
	 * configuration is marked not writable before it becomes a texture anchored at the origin.
	 */
	public TexturePaint getTexturePaintFromThemeBrush(short brush)
	{
		int width = 64, height = 64;
		
		BufferedImage image1 = CreateNativeImage(width, height);
		Graphics g1 = image1.getGraphics();
		try {
			// beginDrawQD and endDrawQD must pair: the first takes CarbonLock, and the second, in
			// finally, restores the port and releases the lock.
			beginDrawQD(g1, 0, 0);
			AppearanceFunctions.SetThemeBackground(brush, (short) 32, true);
			RectStruct r = new RectStruct();
			r.setLeft((short) 0);
			r.setTop((short) 0);
			r.setRight((short) width);
			r.setBottom((short) height);
			QuickdrawFunctions.EraseRect(r);
		}
		finally {
			endDrawQD();
		}

		// The texture is built from a fresh copy, not from the QuickDraw-drawn image1 itself.
		BufferedImage image2 = CreateNativeMallocImage(width, height);
		image2.getGraphics().drawImage(image1, 0, 0, null);
		((VBIGraphicsConfiguration) MacDirectColorModel.GetImageConfiguration(image2)).setWritable(false);
		return new TexturePaint(image2, new Rectangle(0, 0, width, height));
	}
	
	public static TexturePaint GetTexturePaintForMenu(boolean item, boolean selected)
	{
		return sThis.getTexturePaintForMenu(item, selected);
	}

	/**
	 * Renders an 8 by 22 tile of a menu item or menu title background, selected or not, using the
	 * same draw, copy and lock-down steps as getTexturePaintFromThemeBrush.
	 */
	public TexturePaint getTexturePaintForMenu(boolean item, boolean selected)
	{
		int width = 8, height = kTabBlitHeight;
		
		BufferedImage image1 = CreateNativeImage(width, height);
		Graphics g1 = image1.getGraphics();
		try {
			beginDrawQD(g1, 0, 0);
			
			// Draw wider than the tile so the menu's rounded ends stay outside it
			RectStruct r = new RectStruct();
			r.setLeft((short) -kSquareOffMenu);
			r.setTop((short) 0);
			r.setRight((short) (width+kSquareOffMenuTimes2));
			r.setBottom((short) height);
			
			// The white fill gives the tile a defined background wherever the theme drawing leaves
			// pixels untouched.
			g1.setColor(Color.white);
			g1.fillRect(0, 0, width, height);
			if (item)
				AppearanceFunctions.DrawThemeMenuItem(r, r, (short) 0, (short) height, selected ? (short) 1 : (short) 0, (short) 0, null, 0);
			else
				AppearanceFunctions.DrawThemeMenuTitle(r, r, (selected ? (short) 1 : (short) 0), 1, null, 0);
		}
		finally {
			endDrawQD();
		}

		BufferedImage image2 = CreateNativeMallocImage(width, height);
		image2.getGraphics().drawImage(image1, 0, 0, null);
		((VBIGraphicsConfiguration) MacDirectColorModel.GetImageConfiguration(image2)).setWritable(false);
		return new TexturePaint(image2, new Rectangle(0, 0, width, height));
	}

	/**
	 * Erases the bounds with theme background 51 and draws four short grip lines in the centre.
	 * They are vertical, across the short side, when the rect is taller than it is wide, and
	 * horizontal otherwise.
	 */
	public void drawPaneSplitter(final Graphics g, final Rectangle bounds, final int orientation)
	{
		final RectStruct r = getRectStructFromRectangle(bounds);
		Graphics g2 = beginDraw(g, r);
		if (g2 != null)
			try {
				AppearanceFunctions.SetThemeBackground((short) 51, (short) 32, true);
				QuickdrawFunctions.EraseRect(r);

				final short kSplitterDimple = 20;
				
				// Line color token: 36 for orientation 0 and 34 for any other orientation.
				int token = 34;
				if (orientation == 0)
					token = 36;
				AppearanceFunctions.SetThemeTextColor((short) token, (short) 32, true);
				short top = r.getTop(), left = r.getLeft(), right = r.getRight(), bottom = r.getBottom(), w = (short) (right-left), h = (short) (bottom-top);
				// Example: an 8 by 100 rect at 0,0 is taller than wide, so top becomes 0 + 50 - 10
				// = 40 and the lines run from y 40 to 59 at x 1, 2, 4 and 5. The extra step at i
				// == 2 leaves a one-pixel gap between the two pairs.
				if (h > w)
				{
					top += ((h / 2) - kSplitterDimple / 2);
					for (int i = 0; i < 4; i++)
					{
						left++;
						if (i == 2)
							left++;
						QuickdrawFunctions.MoveTo(left, top);
						QuickdrawFunctions.LineTo(left, (short) (kSplitterDimple-1+top));
					}
				}
				else
				{
					left += ((w / 2) - kSplitterDimple / 2);
					for (int i = 0; i < 4; i++)
					{
						top++;
						if (i == 2)
							top++;
						QuickdrawFunctions.MoveTo(left, top);
						QuickdrawFunctions.LineTo((short) (kSplitterDimple-1+left), top);
					}
				}
			}
			finally {
				endDraw(g, r);
			}
	}
	
	public void drawGrabber(final Graphics g, final RectStruct rect, final int orientation)
	{
	}
	
	public void drawPopupArrow(final Graphics g,  final RectStruct rect, final short orientation, final short size, final int state, final ThemeEraseClosureUPP eraseProc, final int userData)
	{ 
		Graphics g2 = beginDraw(g, rect);
		if (g2 != null)
			try {
				AppearanceFunctions.DrawThemePopupArrow(rect, orientation, size, state, eraseProc, userData);
			}
			finally {
				endDraw(g, rect);
			}
	}
	
	/**
	 * Passes the component on, so the image path clears and copies back only the strips between
	 * the component bounds and rect.
	 */
	public void drawFocusRect(final Component c, final Graphics g, final RectStruct rect, boolean hasFocus)
	{
		Graphics g2 = beginDraw(g, rect, c);
		if (g2 != null)
			try {
				AppearanceFunctions.DrawThemeFocusRect(rect, hasFocus);
			}
			finally {
				endDraw(g, rect, c);
			}
	}

	public void SAVEDdrawFocusRect(final Component c, final Graphics g, final RectStruct rect, boolean hasFocus)
	{
		if (hasFocus)
			graphicsDrawFocusRect(g, rect);
	}
	

	/**
	 * Draws a gray outline with plain Graphics calls, outside QuickDraw, and leaves the color set
	 * to black afterwards.
	 */
	void graphicsDrawFocusRect(final Graphics g, final RectStruct rect)
	{
		g.setColor(Color.gray);
		g.drawRect(rect.getLeft(), rect.getTop(), rect.getRight() - rect.getLeft(), rect.getBottom() - rect.getTop());
		g.setColor(Color.black);
	}

	public void drawEditTextFrame(final Component c, final Graphics g, final Rectangle bounds, boolean hasFocus, int state)
	{
		// With a component given, beginDrawToImage takes its component branch, which clears only
		// the border strips rather than the whole rect.
		final RectStruct rect = getRectStructFromRectangle(bounds);
		Graphics g2 = beginDraw(g, rect, true, c);			// We just stomp the background of the component with erase ..
		if (g2 != null)
			try {
				AppearanceFunctions.DrawThemeEditTextFrame(rect, state);
			}
			finally {
				endDraw(g, rect, c);
			}
			
		if (hasFocus)	// ..so we need to draw the focus Rect after.
			graphicsDrawFocusRect(g, rect);
	}

	public void drawListBoxFrame(final Component c, final Graphics g, final Rectangle bounds, boolean hasFocus, int state)
	{
		final RectStruct rect = getRectStructFromRectangle(bounds);
		Graphics g2 = beginDraw(g, rect, true, c);			// We just stomp the background of the component with erase ..
		if (g2 != null)
			try {
				AppearanceFunctions.DrawThemeListBoxFrame(rect, state);
			}
			finally {
				endDraw(g, rect, c);
			}
			
		if (hasFocus)	// ..so we need to draw the focus Rect after.
			graphicsDrawFocusRect(g, rect);
	}

	public void drawPrimaryGroup(final Component c, final Graphics g, final RectStruct rect, int inState)
	{
		Graphics g2 = beginDraw(g, rect);
		if (g2 != null)
			try {
				AppearanceFunctions.DrawThemePrimaryGroup(rect, inState);
			}
			finally {
				endDraw(g, rect);
			}
	}

	public void drawSecondaryGroup(final Component c, final Graphics g, final RectStruct rect, int inState)
	{
		Graphics g2 = beginDraw(g, rect, c);
		if (g2 != null)
			try {
				AppearanceFunctions.DrawThemeSecondaryGroup(rect, inState);
			}
			finally {
				endDraw(g, rect, c);
			}
	}

	public void drawSeparator(final Graphics g, final RectStruct rect, final int state)
	{
		Graphics g2 = beginDraw(g, rect);
		if (g2 != null)
			try {
				AppearanceFunctions.DrawThemeSeparator(rect, state);
			}
			finally {
				endDraw(g, rect);
			}
	}

	public void drawPlacard(final Graphics g, final RectStruct rect, final int state)
	{
		Graphics g2 = beginDraw(g, rect);
		if (g2 != null)
			try{
				AppearanceFunctions.DrawThemePlacard(rect, state);
			}
			finally {
				endDraw(g, rect);
			}
	}
	
	/**
	 * Arrows are drawn as theme buttons whose kind is the orientation, after x, y, width and
	 * height are converted into a RectStruct.
	 */
	public void drawArrow(final Graphics g, final int x, final int y, int width, int height, final short orientation, final ThemeButtonDrawInfoStruct newInfo, final ThemeButtonDrawInfoStruct prevInfo, final ThemeEraseClosureUPP eraseProc, final ThemeButtonDrawClosureUPP arrowProc, final int userData)
	{
		drawButton(g, getRectStructFromRectangleXYWH(x, y, width, height), orientation, newInfo, prevInfo, eraseProc, arrowProc, userData);								
	}

	public void drawDefaultPushButton(final Graphics g, final RectStruct rect, final short kind,  final ThemeButtonDrawInfoStruct info, final ThemeButtonDrawInfoStruct prevInfo, final ThemeEraseClosureUPP eraseProc, final ThemeButtonDrawClosureUPP labelProc, final boolean animating, final boolean pulsing, final int userData)
	{
		drawButton(g, rect, kind, info, prevInfo, eraseProc, labelProc, userData);								
	}

	public void drawButton(final Graphics g, final RectStruct rect, final short kind,  final ThemeButtonDrawInfoStruct info, final ThemeButtonDrawInfoStruct prevInfo, final ThemeEraseClosureUPP eraseProc, final ThemeButtonDrawClosureUPP labelProc, final int userData)
	{
		// Kind 10 is drawn at least 17 pixels tall through the shared image and clipped to the
		// padded rect. The bottom is put back before the copy, so the caller's RectStruct ends as
		// it started. Example: a 12-pixel rect is drawn 17 tall and copied with a source height of
		// 17 into the 12-pixel destination.
		if (kind == 10)
		{
			final int kButtonHeight = 17;
			int height = rect.getBottom() - rect.getTop();
			if (height < kButtonHeight)
				rect.setBottom((short) (rect.getTop() + kButtonHeight));
			Graphics g2 = beginDrawToImage(g, rect, false, null);
			if (g2 != null)
			{
				try {
					QuickdrawFunctions.ClipRect(rect);
					AppearanceFunctions.DrawThemeButton(rect, kind, info, prevInfo, eraseProc, labelProc, userData);
					if (height < kButtonHeight)
						rect.setBottom((short) (rect.getTop() + height));
				}
				finally {
					endDrawToImage(g, rect, false, Math.max(height, kButtonHeight));
				}
			}
		}
		else
		{
			Graphics g2 = beginDraw(g, rect);
			if (g2 != null)
				try {
					AppearanceFunctions.DrawThemeButton(rect, kind, info, prevInfo, eraseProc, labelProc, userData);
				}
				finally {
						endDraw(g, rect);
				}
		}
	}
	
	/**
	 * Uses beginDrawMenuBarBackground, which passes the menu flag to beginDrawToImage explicitly.
	 */
	public void drawMenuBarBackground(final Graphics g, final RectStruct mBarRect, final short inState, final int inAttributes)
	{
		Graphics g2 = beginDrawMenuBarBackground(g, mBarRect);
		if (g2 != null)
			try {
				AppearanceFunctions.DrawThemeMenuBarBackground(mBarRect, inState, inAttributes);
			}
			finally {
				endDraw(g, mBarRect);
			}
	}

	public void drawMenuBackground(final Graphics g, final int x, final int y, final int width, final int height, final short inState)
	{
		RectStruct bounds = getRectStructFromRectangleXYWH(x, y, width, height);
		Graphics g2 = beginDraw(g, bounds);
		if (g2 != null)
			try {
				AppearanceFunctions.DrawThemeMenuBackground(bounds, inState);
			}
			finally {
				endDraw(g, bounds);
			}
	}

	/**
	 * The item bounds are cleared to transparent in the caller's Graphics, which must be a
	 * PenGraphics, so the theme drawing starts from cleared pixels.
	 */
	public void drawMenuItem(final Graphics g, final RectStruct bounds, final RectStruct itemBounds, final short inState, final short inFontList, final short textCenter, final short iconSelected, final MenuItemDrawingClosureUPP drawProc, final int userData)
	{
		Graphics g2 = beginDraw(g, itemBounds);
		if (g2 != null)
			try {
				((PenGraphics) g).alphaClearRect(itemBounds.getLeft(), itemBounds.getTop(), itemBounds.getRight() - itemBounds.getLeft(), itemBounds.getBottom() - itemBounds.getTop());
				AppearanceFunctions.DrawThemeMenuItem(bounds, itemBounds, inState, inFontList, textCenter, iconSelected, drawProc, userData);
			}
			finally {
				endDraw(g, itemBounds);
			}
	}

	public void drawMenuTitle(final Graphics g, final RectStruct bounds, final RectStruct itemBounds, final short inMenuRectToDetermineTitleColor, final int state, final MenuTitleDrawingClosureUPP drawProc, final int userData)
	{
		Graphics g2 = beginDraw(g, itemBounds);
		if (g2 != null)
			try {
				final short oldLeft = bounds.getLeft();
				final short oldRight = bounds.getRight();

				// Widen the title bounds while drawing, then restore them.
				bounds.setLeft((short) (oldLeft - kSquareOffMenu));
				bounds.setRight((short) (oldRight + kSquareOffMenuTimes2));
				// Example: title bounds from 100 to 160 are passed as 90 to 180, while itemBounds
				// is passed as given.
				AppearanceFunctions.DrawThemeMenuTitle(bounds, itemBounds, inMenuRectToDetermineTitleColor, state, drawProc, userData);
				bounds.setLeft(oldLeft);
				bounds.setRight(oldRight);
			}
			finally {
				endDraw(g, itemBounds);
			}
	}

	public void drawMenuSeparator(final Graphics g, final RectStruct bounds)
	{
		Graphics g2 = beginDraw(g, bounds);
		if (g2 != null)
			try {
				AppearanceFunctions.DrawThemeMenuSeparator(bounds);
			}
			finally {
				endDraw(g, bounds);
			}
	}

	public void drawTabPane(final Insets insets, final Graphics g, final Rectangle bounds, final int state, final short direction)
	{
		RectStruct paneRect = getRectStructFromRectangle(bounds);
		
		Graphics g2 = beginDraw(g, paneRect);
		if (g2 != null)
			try {
					AppearanceFunctions.DrawThemeTabPane(paneRect, state);
			}
			finally {
				if (kUseImagingMiddleMan)
					endDraw(g, paneRect);
				else
					endDraw(g, paneRect);
			}
	}
	
	public void drawTab(final Graphics g, final Rectangle bounds, final short kind, final short direction, final Object closureBecomesThemeTibDrawUPP, final int state, final boolean needsFocus, final boolean first, final boolean last, final Rectangle titleBounds)
	{
		final RectStruct r = getRectStructFromRectangle(bounds);
		
		// Pads short tabs before drawing through the shared image: under 16 pixels to 16, 16 to 20
		// pixels to 21, and taller tabs are unchanged. y keeps the padded height and becomes the
		// source height copied back. Example: an 18-pixel tab is drawn 21 tall, and its bottom
		// later returns to top + 18.
		int extender = 0, height = r.getBottom() - r.getTop(), y = height;
		if (height < 16)
		{
			r.setBottom((short) (r.getTop() + 16));
			y = 16;
		}
		else if (height < 21)
		{
			r.setBottom((short) (r.getTop() + 21));
			y = 21;
		}
		Graphics g2 = beginDrawToImage(g, r, false, null);
		if (g2 != null)
		{
			try {
				ThemeTabTitleDrawClosureUPP drawer = null;
				// A non-null closure object must implement ThemeTabTitleDrawInterface, or the cast
				// throws ClassCastException.
				if (closureBecomesThemeTibDrawUPP != null)
					drawer = new ThemeTabTitleDrawClosureUPP((ThemeTabTitleDrawInterface) closureBecomesThemeTibDrawUPP);
				short save = 0, actual = direction;
				
				QuickdrawFunctions.ClipRect(r);
				
				// Directions 3 and 2 are drawn as direction 0 with the right or left edge pushed
				// out 5 pixels, and that edge is put back after the call. Direction 1 makes the
				// copy-back start 3 rows down in the image.
				if (direction == 3)
				{
					save = r.getRight();
					r.setRight((short) (save + 5));		// fudge factor
					actual = 0;
				}
				else if (direction == 2)
				{
					save = r.getLeft();
					r.setLeft((short) (save - 5));		// fudge factor
					actual = 0;
				}
				else if (direction == 1)
					extender = 3;
		
				AppearanceFunctions.DrawThemeTab(r, kind, actual, drawer, state);
				if (direction == 3)
					r.setRight(save);
				else if (direction == 2)
					r.setLeft(save);
				// The bottom is restored only when padding changed it, so the copy in
				// endDrawToImage targets the caller's original height.
				if (height != y)
					r.setBottom((short) (r.getTop() + height));
			}
			finally {
				endDrawToImage(g, r, false, y, extender);
			}
		}
	}

	/**
	 * Does nothing when the window has no peer; otherwise the peer must be a VFramePeer.
	 */
	public void setWindowAlpha(final Window window, final int newAlpha)
	{
		final ComponentPeer peer = AWTAccessor.getComponentAccessor().getPeer(window);
		if (peer != null)
			((VFramePeer) peer)._setAlpha(newAlpha);
	}

	public void drawScrollBarArrows(Graphics g, final RectStruct bounds, final byte enableState, final byte pressState, final boolean isHoriz, final RectStruct scrollBarPartRect, final int rolloverRegion, final int rolloverOrientation, final int rolloverState, final int state, final boolean active, final int scrollbarkind)
	{
		Graphics g2 = beginDraw(g, bounds);
		if (g2 != null)
			try {
				AppearanceFunctions.DrawThemeScrollBarArrows(bounds, enableState, pressState, isHoriz, scrollBarPartRect);
			}
			finally {
				endDraw(g, bounds);
			}
	}				

	public void drawScrollBar(Graphics g, final RectStruct bounds, final byte enableState, final byte pressState, final boolean isHoriz, final Rectangle trackBounds, final int rolloverRegion, final int rolloverOrientation, final int rolloverState, final int state, final ThemeTrackDrawInfoStruct drawInfo, final Object ghostRgn, final ThemeEraseClosureUPP eraseProc, final int userData, final Rectangle clip, final ScrollBarTrackInfoStruct scrollInfo)
	{
		Graphics g2 = beginDraw(g, bounds);
		if (g2 != null)
			try {
				// The arrow call fills fOutBounds with the track area, which is then used as the
				// track bounds and written back into trackBounds.
				if (fOutBounds == null)
					fOutBounds = new RectStruct();
				AppearanceFunctions.DrawThemeScrollBarArrows(bounds, enableState, pressState, isHoriz, fOutBounds);
				drawInfo.setBounds(fOutBounds);
				AppearanceFunctions.DrawThemeTrack(drawInfo, (RgnHandleOpaque) ghostRgn, eraseProc, userData);
				// trackBounds is the caller's Rectangle and is overwritten with the track area, in
				// the same coordinates as bounds.
				trackBounds.x = fOutBounds.getLeft();		
				trackBounds.y = fOutBounds.getTop();		
				trackBounds.width = fOutBounds.getRight()-trackBounds.x;
				trackBounds.height = fOutBounds.getBottom()-trackBounds.y;
			}
			finally {
				endDraw(g, bounds);
			}
	}
	
	public void drawProgressBar(Graphics g, final RectStruct bounds, final ThemeTrackDrawInfoStruct drawInfo, final Object c, final ThemeEraseClosureUPP eraseProc, final int userData, final boolean indeterminate, final ProgressTrackInfoStruct progInfo)
	{
		drawTrack(g, bounds, drawInfo, c, eraseProc, userData);
	}
		
	public void drawSlider(Graphics g, final RectStruct bounds, final ThemeTrackDrawInfoStruct drawInfo, final Object c, final ThemeEraseClosureUPP eraseProc, final int userData, final boolean horiz, final Rectangle thumbBounds, final SliderTrackInfoStruct sliderInfo)
	{
		drawTrack(g, bounds, drawInfo, c, eraseProc, userData);
	}

	public void drawTrack(Graphics g, final RectStruct bounds, final ThemeTrackDrawInfoStruct drawInfo, final Object c, final ThemeEraseClosureUPP eraseProc, final int userData) 
	{
	}
				
	public void setUpCarbonCall() {
		}
	
	/**
	 * Draws only the thumb. The thumb region is fetched into the lazily created fThumbRgn and made
	 * the QuickDraw clip, so DrawThemeTrack paints nothing outside it. restore, run from endDraw,
	 * puts back the clip that setup saved.
	 */
	public void drawSliderThumb(Graphics g, final RectStruct bounds, final ThemeTrackDrawInfoStruct drawInfo, final boolean horiz, final Rectangle thumbBounds, final SliderTrackInfoStruct sliderInfo) 
	{
		Graphics g2 = beginDraw(g, bounds);
		if (g2 != null)
			try {
				if (fThumbRgn == 0)
					fThumbRgn = QuickdrawFunctions.NewRgn();
				AppearanceFunctions.GetThemeTrackThumbRgn(drawInfo.getArray(), fThumbRgn);
				QuickdrawFunctions.SetClip(fThumbRgn);
				AppearanceFunctions.DrawThemeTrack(drawInfo, null, null, 0);
			}
			finally {
				endDraw(g, bounds);
			}
	}
			
	/**
	 * Region handle shared by every slider thumb draw, 0 until first use.
	 */
	static int fThumbRgn;
	
	public void drawTickMark(final Graphics g,  final RectStruct rect, final int state, final ThemeEraseClosureUPP eraseProc, final int userData)
	{ 
		Graphics g2 = beginDraw(g, rect);
		if (g2 != null)
			try {
				AppearanceFunctions.DrawThemeTickMark(rect, state);
			}
			finally {
				endDraw(g, rect);
			}
	}

	public void drawWindowShadow(final Graphics g, final short kind, final boolean active, final int x, final int y, final int width, final int height, final Insets shadowInsets)
	{
	}
	
	public void drawWindowFrame(final Graphics g, final short topPart, final RectStruct bounds, final int inState, final ThemeWindowMetricsStruct metrics, final int attributes, final WindowTitleDrawingClosureUPP closure, final int userData)
	{
		Graphics g2 = beginDraw(g, bounds);
		if (g2 != null)
			try {
				AppearanceFunctions.DrawThemeWindowFrame(topPart, bounds, inState, metrics, attributes, closure, userData);
			}
			finally {
				endDraw(g, bounds);
			}
	}
	
	public void drawWindowGrowBox(final Graphics g, final int alpha, final int windowPartCode, final boolean deactive, final int windowAlpha)
	{
		
	}

	public void drawTitleBarWidget(Graphics g, final short whichWidget, final RectStruct bounds, final int inState, final ThemeWindowMetricsStruct metrics, final int direction, final short widgetKind, final int userData)
	{
		Graphics g2 = beginDraw(g, bounds);
		if (g2 != null)
			try {
				AppearanceFunctions.DrawThemeTitleBarWidget(whichWidget, bounds, inState, metrics, direction, widgetKind);
			}
			finally {
				endDraw(g, bounds);
			}
	}

	public void drawTitleBarWidgets(Graphics g, final short kind, final RectStruct bounds, final int inState, final ThemeWindowMetricsStruct metrics, final int direction, final int intendedWidgetsFlag)
	{
		Graphics g2 = beginDraw(g, bounds);
		if (g2 != null)
			try {
				// Each bit group is tested on its own, so several widgets can be drawn in one
				// call, in the order widget 2, then 1, then 0. Example: direction 96 matches masks
				// 64 and 32 and draws widgets 2 and 0, while 8 or 16 alone draws widget 1.
				if ((direction & 64) > 0)
					AppearanceFunctions.DrawThemeTitleBarWidget(kind, bounds, inState, metrics, direction, (short) 2);
				if ((direction & 24) > 0)
					AppearanceFunctions.DrawThemeTitleBarWidget(kind, bounds, inState, metrics, direction, (short) 1);
				if ((direction & 32) > 0)
					AppearanceFunctions.DrawThemeTitleBarWidget(kind, bounds, inState, metrics, direction, (short) 0);
			}
			finally {
				endDraw(g, bounds);
			}
	}

	/**
	 * Rotates the Graphics2D, draws the string, then rotates back by the same angle, so x and y
	 * are taken in the rotated space.
	 */
	public void drawText(Graphics g, String text, final int x, final int y, final int mode, final float radians)
	{
		((Graphics2D) g).rotate(radians);
		g.drawString(text, x, y);
		((Graphics2D) g).rotate(-radians);
	}
	
	public boolean drawDesktop(final Graphics g, final RectStruct eraseRect)
	{
		return false;
	}
	
	/**
	 * Releases the native pattern handle if one is held and zeroes the slot, so a second call does
	 * nothing.
	 */
	public void finalize()
	{
		if (fCurrentPattern[0] != 0)
		{
			QuickdrawFunctions.DisposePixPat(fCurrentPattern[0]);
			fCurrentPattern[0] = 0;
		}
	}
	
	/**
	 * Plots an icon through the CGContext of the PenGraphics. If the pen has no context, a message
	 * goes to standard error and nothing is drawn; clientEndDraw runs in both cases, still under
	 * the lock.
	 */
	public void plotIconRef(Graphics g, RectStruct bounds, short selected, short left, int top, IconRefOpaque iconRef)
	{
		PenGraphics pg = (PenGraphics) g;
		// An all-zero color is passed as the plot's color transform argument.
		RGBColorStruct transform = new RGBColorStruct();
		transform.setRed((short) 0);
		transform.setGreen((short) 0);
		transform.setBlue((short) 0);
		
		// Flip the rect vertically for the CGContext.
		int oldBottom = bounds.getBottom();
		// The caller's bounds are changed in place and not restored. Example: top 10 and bottom 42
		// become top -42 and bottom 10.
		bounds.setBottom(bounds.getTop());
		bounds.setTop((short) -oldBottom);
		
		synchronized (pg.clientBeginDrawGetLock())
		{
			int context = pg.clientBeginDrawGetContext();
			if (context > 0)
			{
				IconServicesPrivFunctions.PlotIconRefInCGContext(context, bounds.getArray(), selected, left, transform.getArray(), 0, iconRef.getPointer());
			}
			else
				System.err.println("AppearanceCarbon.plotIconRef needs a Pen with a CGContext - got a " + pg.fPen);
			pg.clientEndDraw();
		}
	}

	static Class sAppearanceCarbonClass;

	/**
	 * Plots the icon into a width by height native image with bounds top -height and bottom 0, the
	 * same flip plotIconRef applies to a rect at the origin. It then copies the result into a new
	 * premultiplied ARGB image, and returns null when the pen has no CGContext.
	 */
	public Image getBufferedImageForIconRef(int width, int height, short selected, short left, IconRefOpaque iconRef)
	{
		BufferedImage gWorldImage = CreateNativeMallocImage(width, height);
		PenGraphics pg = (PenGraphics) gWorldImage.getGraphics();
		RGBColorStruct transform = new RGBColorStruct();
		RectStruct bounds = new RectStruct();
		bounds.setLeft((short) 0);
		bounds.setTop((short) -height);
		bounds.setRight((short) width);
		bounds.setBottom((short) 0);
		// Cleared to transparent first, so pixels the icon leaves untouched stay transparent in
		// the copy.
		pg.alphaClearRect(0, 0, width, height);
		transform.setRed((short) 0);
		transform.setGreen((short) 0);
		transform.setBlue((short) 0);
		BufferedImage data = null;
		
		synchronized (pg.clientBeginDrawGetLock())
		{
			int context = pg.clientBeginDrawGetContext();
			if (context > 0)
			{
				IconServicesPrivFunctions.PlotIconRefInCGContext(context, bounds.getArray(), selected, left, transform.getArray(), 0, iconRef.getPointer());
				data = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
				PenGraphics dataGraphics = (PenGraphics) data.getGraphics();
				dataGraphics.alphaClearRect(0, 0, width, height);
				dataGraphics.drawImage(gWorldImage, 0, 0, null);
			}
			else
				System.err.println("AppearanceCarbon.plotIconRef needs a Pen with a CGContext - got a " + pg.fPen);
			pg.clientEndDraw();
		}
		return data;
	}

	public void beginDragSound(int soundKind)
	{
		try {
			CarbonLock.acquire();
			AppearanceFunctions.BeginThemeDragSound(soundKind);
		}
		finally {
			CarbonLock.release();
		}
	}
	
	public void endDragSound()
	{
		try {
			CarbonLock.acquire();
			AppearanceFunctions.EndThemeDragSound();
		}
		finally {
			CarbonLock.release();
		}
	}
	
	public void playSound(int soundKind)
	{
		try {
			CarbonLock.acquire();
			AppearanceFunctions.PlayThemeSound(soundKind);
		}
		finally {
			CarbonLock.release();
		}
	}

	public void sync(Image image) {}
	
	/**
	 * Walks from the image's PenGraphics host to its drawing surface and returns the QuickDraw
	 * port. It returns -1 when the host is not a DrawingSurface, has no surface info, or its
	 * surface is not a MacDrawingSurface.
	 */
	public int getPort(Image gWorldImage)
	{
		PenGraphics g = (PenGraphics) gWorldImage.getGraphics();
		GraphicsHost gh = g.getHost();
		DrawingSurfaceInfo dsi = null;
		if (gh instanceof sun.awt.DrawingSurface)
			dsi = ((sun.awt.DrawingSurface) gh).getDrawingSurfaceInfo();
		if (dsi == null)
			return -1;
		PhysicalDrawingSurface pds = dsi.getSurface();
		if (pds instanceof MacDrawingSurface)
			return ((MacDrawingSurface) pds).getPort();
		return -1;
	}

	/**
	 * Chooses premultiplied ARGB for main displays deeper than 16 bits and 555 RGB otherwise; a
	 * 16-bit display, for example, gets TYPE_USHORT_555_RGB.
	 */
	static BufferedImage CreateOpaqueBufferedImage(int width, int height)
	{
		if (CGSGraphics.GetMainDisplayBitDepth() > 16)
			return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
	
		return new BufferedImage(width, height, BufferedImage.TYPE_USHORT_555_RGB);
	}

	/**
	 * Builds an image whose raster comes from the native color model's Mac raster factory; the
	 * texture methods point QuickDraw at images of this kind.
	 */
	static BufferedImage CreateNativeImage(int width, int height)
	{
        WritableRaster raster = kNativeBitMapColorModel.createCompatibleMacWritableRaster(width, height);
		return new BufferedImage(kNativeBitMapColorModel, raster, false, null);
	}

	/**
	 * Same as CreateNativeImage but with kNativeMallocBitMapColorModel; it is used for the texture
	 * tiles and for the icon plotting surface.
	 */
	static BufferedImage CreateNativeMallocImage(int width, int height)
	{
        WritableRaster raster = kNativeMallocBitMapColorModel.createCompatibleMacWritableRaster(width, height);
		return new BufferedImage(kNativeMallocBitMapColorModel, raster, false, null);
	}

	public Image createNativeImage(int width, int height)
	{
		return CreateNativeImage(width, height);
	}

	/**
	 * Sets the accelerator through the parent menu's peer, and does nothing when the item has no
	 * parent or the menu has no peer. The parent must be a Menu.
	 */
	public void setItemKeyStroke(MenuItem item, KeyStroke accelerator)
	{
		VMenuPeer peer = null;
		Menu menu = (Menu) item.getParent();
		if (menu != null)
		{
			peer = (VMenuPeer) AWTAccessor.getMenuComponentAccessor().getPeer(menu);
			if (peer != null)
				peer.setItemKeyStroke(item, accelerator);
		}
	}

	/**
	 * Returns null for an empty visible rect. beginDrawToImage then returns null, and the caller
	 * skips both drawing and endDraw.
	 */
	BufferedImage prepareNativeImage(Rectangle visibleRect)
	{
		if (visibleRect.width <= 0 || visibleRect.height <= 0)
			return null;

		// The cached image is rebuilt when it is missing or when its width or height is smaller
		// than the visible width or height.
		if (sNativeGWorldImage == null || sNativeGWorldImageWidth < visibleRect.width || sNativeGWorldImageHeight < visibleRect.height)
		{
			// Grow the shared image to texture-friendly sizes of at least 500.
			int height = GLImageBlitter.GetGoodTextureHeight(Math.max(visibleRect.height, 500));
			// Example: a first request of 600 by 40 asks GetGoodTextureHeight for 600 wide and 500
			// high; a later 300 by 300 request fits and reuses the same image.
			int width = GLImageBlitter.GetGoodTextureHeight(Math.max(visibleRect.width, 500));
			// The raster takes the rounded width and height, and the two size fields below record
			// them.
			WritableRaster raster = kNativeBitMapColorModel.createCompatibleMacWritableRaster(width, height);
			
			// Replacing the image drops whatever an earlier draw left in it; only the size fields
			// are kept in step.
			sNativeGWorldImage = new BufferedImage(kNativeBitMapColorModel, raster, false, null);
			sNativeGWorldImageWidth = width;
			sNativeGWorldImageHeight = height;
		}
		return sNativeGWorldImage;
	}
	
	/**
	 * Convenience overloads that use no erase and no component unless given; all of them end in
	 * the four-argument beginDraw.
	 */
	private Graphics beginDraw(Graphics g, RectStruct rect)
	{
		return beginDraw(g, rect, false);
	}
	
	private Graphics beginDraw(Graphics g, RectStruct rect, Component component)
	{
		// The component argument is passed on, so its border strips are cleared.
		return beginDraw(g, rect, false, component);
	}
	
	private Graphics beginDraw(Graphics g, RectStruct rect, boolean erase)
	{
		return beginDraw(g, rect, erase, null);
	}

	/**
	 * This form passes true for isMenuBarHack, so the visible rect is always the full rect and the
	 * caller's clip does not shrink the image area.
	 */
	private synchronized Graphics beginDrawToImage(Graphics g, RectStruct rect, boolean needsErase, Component component)
	{
		return beginDrawToImage(g, rect, needsErase, component, true);
	}

	/**
	 * Translates the image's Graphics by the rect's top-left, so drawing at rect coordinates lands
	 * at image origin 0,0, which is where the endDraw variants copy from. Returns null when the
	 * rect is empty.
	 */
	private synchronized Graphics beginDrawToImage(Graphics g, RectStruct rect, boolean needsErase, Component component, boolean isMenuBarHack)
	{
		Rectangle clip = g.getClipBounds();
		Rectangle fullRect = new Rectangle(rect.getLeft(), rect.getTop(), rect.getRight() - rect.getLeft(), rect.getBottom()-rect.getTop());
		Rectangle visibleRect = isMenuBarHack ? fullRect : clip.intersection(fullRect);
			
		fCurrentImageRect = visibleRect;
		BufferedImage gWorldProvider = prepareNativeImage(visibleRect);
		if (gWorldProvider != null)
		{
			Graphics g2 = gWorldProvider.getGraphics();
			g2.translate(-rect.getLeft(), -rect.getTop());
			// With a component, only the border strips from getBorderRects that meet the clip are
			// cleared, and QuickDraw is set up with no extra offset; the needsErase choice below
			// is not reached.
			if (component != null)
			{
				beginDrawQD(g2, 0, 0);
				final Rectangle[] borderRects = getBorderRects(component, rect);
				for (int i = 0; i < borderRects.length; i++)
				{
					if (clip.intersects(borderRects[i]))
					{
						final Rectangle r = borderRects[i];
						((PenGraphics) g2).alphaClearRect(r.x, r.y, r.width, r.height);
					}
				}
				return g2;
			}
			// Both branches clear the visible rect. They differ only in the origin offset given to
			// beginDrawQD, which, with needsErase, shifts by the rect's distance from the clip's
			// corner.
			if (needsErase)
			{
				((PenGraphics) g2).alphaClearRect(visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);
				beginDrawQD(g2, rect.getLeft()-clip.x, rect.getTop()-clip.y);
			}
			else
			{
				((PenGraphics) g2).alphaClearRect(visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);
				beginDrawQD(g2, 0, 0);
			}
			return g2;
		}
		return null;
	}
	
	/**
	 * Returns true for a non-zero host type whose raster is not backed by a MacGWorldDataBuffer,
	 * which sends drawing through the shared image; host type 0 gives false. A non-zero host must
	 * be a VBIGraphicsConfiguration.
	 */
	private boolean backoffToImage(final Graphics g)
	{
		final PenGraphics pg = (PenGraphics) g;
		final GraphicsHost gh = pg.fGraphicsHost;
		if (gh.getHostType() != 0)
		{
			return !(((VBIGraphicsConfiguration) gh).getRaster().getDataBuffer() instanceof MacGWorldDataBuffer);
		}
		return false;
	}
	/**
	 * Uses the shared image when either flag is set; otherwise QuickDraw is pointed straight at g,
	 * and g itself is returned. In every case CarbonLock is held from here until the matching
	 * endDraw, except when null is returned.
	 */
	private Graphics beginDraw(Graphics g, RectStruct rect, boolean needsErase, Component component)
	{
		fBackoffToImage = backoffToImage(g);
		if (kUseImagingMiddleMan || fBackoffToImage)
			return beginDrawToImage(g, rect, needsErase, component);
		beginDrawQD(g, 0, 0);
		return g;
	}

	/**
	 * Same as beginDraw with no erase and no component, but reaches the five-argument
	 * beginDrawToImage directly with the menu flag set.
	 */
	private Graphics beginDrawMenuBarBackground(Graphics g, RectStruct rect)
	{
		fBackoffToImage = backoffToImage(g);
		boolean isMenuBackground = true;
		if (kUseImagingMiddleMan || fBackoffToImage)
			return beginDrawToImage(g, rect, false, null, isMenuBackground);
		beginDrawQD(g, 0, 0);
		return g;
	}

	/**
	 * Computes the four strips between the component's bounds and rect, in the order left, right,
	 * top, bottom. Example: bounds (10,20,100,30) with rect left 5, top 15, right 105, bottom 45
	 * give 5-pixel strips left (10,20,5,30), right (105,20,5,30), top (10,20,100,5) and bottom
	 * (10,45,100,5).
	 */
	Rectangle[] getBorderRects(Component c, RectStruct rect)
	{
		Rectangle bounds = c.getBounds();
		
		// A side where rect starts inside bounds gets a negative size, and Rectangle.intersects
		// returns false for such a strip, so the callers skip it.
		final int kTopBound = (bounds.y - rect.getTop());
		final int kLeftBound = (bounds.x - rect.getLeft());
		final int kRightBound = (bounds.x+bounds.width - rect.getRight());
		final int kBottomBound = (bounds.y+bounds.height - rect.getBottom());

		Rectangle top = new Rectangle(bounds.x, bounds.y, bounds.width, kTopBound);
		Rectangle bottom = new Rectangle(bounds.x, bounds.y + bounds.height - kBottomBound, bounds.width, kBottomBound);
		Rectangle left = new Rectangle(bounds.x, bounds.y, kLeftBound, bounds.height);
		Rectangle right = new Rectangle(bounds.x + bounds.width - kRightBound, bounds.y, kRightBound, bounds.height);
		return new Rectangle[] { left, right, top, bottom };
	}

	/**
	 * Image path: releases QuickDraw, then copies only the border strips that meet the clip from
	 * the shared image, at identical source and destination coordinates. Otherwise it falls back
	 * to endDraw(g, rect).
	 */
	private synchronized void endDraw(Graphics g, RectStruct rect, Component component)
	{
		if (kUseImagingMiddleMan || fBackoffToImage)
		{
			endDrawQD();
			Rectangle bounds = component.getBounds();
			Rectangle clip = g.getClipBounds();
			final Rectangle[] borderRects = getBorderRects(component, rect);
			for (int i = 0; i < borderRects.length; i++)
			{
				if (clip.intersects(borderRects[i]))
				{
					final Rectangle r = borderRects[i];
					g.drawImage(sNativeGWorldImage, r.x, r.y,
							 r.x + r.width, r.y + r.height,
							 r.x, r.y,
							 r.x + r.width, r.y + r.height, null);
				}
			}
		}
		else
		  endDraw(g, rect);
	}

	private synchronized void endDraw(Graphics g, RectStruct rect, final int clipAdjust)
	{
		if (kUseImagingMiddleMan || fBackoffToImage)
		{
			// Other than -1, clipAdjust is the thickness of four bands around the clipped rect,
			// with the cross direction widened by 3 pixels. Each band that meets the clip is
			// copied from the shared image at matching coordinates.
			if (clipAdjust != -1)
			{
				endDrawQD();
				int clipHeightFudge = clipAdjust, clipWidthFudge = clipAdjust;	
				Rectangle clip = g.getClipBounds();
				Rectangle intendedRect = new Rectangle(rect.getLeft(), rect.getTop(), rect.getRight() - rect.getLeft(), rect.getBottom()-rect.getTop());
				Rectangle cacheRect = clip.intersection(intendedRect);
				final int kRightFudge = 3;
				Rectangle offsetRect = new Rectangle(intendedRect.x - cacheRect.x, intendedRect.y - cacheRect.y, intendedRect.width, intendedRect.height);
				Rectangle rightSideDeviationRect = new Rectangle(cacheRect.x -kRightFudge, offsetRect.y, cacheRect.width+kRightFudge, clipHeightFudge);
				Rectangle bottomsideDeviationRect = new Rectangle(cacheRect.x -kRightFudge, offsetRect.y + offsetRect.height, cacheRect.width+kRightFudge, clipHeightFudge);
				Rectangle leftSideDeviationRect = new Rectangle(offsetRect.x, cacheRect.y-kRightFudge, clipWidthFudge, cacheRect.height);
				Rectangle rightsideDeviationRect = new Rectangle(offsetRect.x + offsetRect.width + 1, cacheRect.y-kRightFudge, clipWidthFudge, cacheRect.height);
				final Rectangle[] cacheRects = { leftSideDeviationRect, rightsideDeviationRect, rightSideDeviationRect, bottomsideDeviationRect};
				// Stays 0, so source and destination rows match.
				int clipAdjustY = 0;
				for (int i = 0; i < cacheRects.length; i++)
				{
					if (clip.intersects(cacheRects[i]))
					{
						final Rectangle r = cacheRects[i];
						g.drawImage(sNativeGWorldImage, r.x, r.y + clipAdjustY,
										 r.x + r.width, r.y + r.height + clipAdjustY,
										 r.x, r.y,
										 r.x + r.width, r.y + r.height, null);
					}
				}
			}
			else
			{
				// With -1, a kTabBlitHeight band from the image's top-left, as wide as the current
				// image rect, is copied into the top of rect.
				endDrawQD();
				int h = kTabBlitHeight;
				g.drawImage(sNativeGWorldImage, rect.getLeft(), rect.getTop(), rect.getRight(), rect.getTop() + h, 0, 0, fCurrentImageRect.width, h, null);
			}
		}
		else
		  endDraw(g, rect);
	}

	/**
	 * Image path: releases QuickDraw, then scales the image's top-left area of fCurrentImageRect
	 * size into rect. Because callers here request the full rect as the visible rect, the copy is
	 * 1:1.
	 */
	private synchronized void endDraw(Graphics g, RectStruct rect)
	{
		if (kUseImagingMiddleMan || fBackoffToImage)
		{
			endDrawQD();
			g.drawImage(sNativeGWorldImage, rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom(), 0, 0, fCurrentImageRect.width, fCurrentImageRect.height, null);
		}
		else
			endDrawQD();
	}

	/**
	 * Zero originOffset: the copy starts at the image's top row.
	 */
	private synchronized void endDrawToImage(Graphics g, RectStruct rect, boolean xor, final int clipSlush)
	{
		endDrawToImage(g, rect, xor, clipSlush, 0);
	}

	private synchronized void endDrawToImage(Graphics g, RectStruct rect, boolean xor, final int clipSlush, final int originOffset)
	{
		endDrawQD();

		// Returns without copying when beginDrawQD found no drawing surface info. The source
		// height is the visible rect's height unless clipSlush is positive, and xor draws the
		// image flipped vertically by swapping the destination top and bottom.
		if (fDSI == null)
			return;
		int clipHeightFudge = fCurrentImageRect.height;
		if (clipSlush > 0)
			clipHeightFudge = clipSlush;	
		if (xor)
		{
			g.drawImage(sNativeGWorldImage, rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop(), 0, 0, fCurrentImageRect.width, fCurrentImageRect.height, null);
			return;
		}
		// Example from drawTab with direction 1 and an 18-pixel tab: source rows 3 to 21 are
		// scaled into the 18-pixel destination.
		g.drawImage(sNativeGWorldImage, rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom(), 0, 0 + originOffset, fCurrentImageRect.width, clipHeightFudge, null);
	}

	/**
	 * Pen and drawing-surface info of the current QuickDraw session, set by beginDrawQD and read
	 * by setup, restore and endDrawQD.
	 */
	PenGraphics fQD;
	DrawingSurfaceInfo fDSI;
	
	/**
	 * Takes CarbonLock and keeps it until endDrawQD, even when it returns false. On success it
	 * locks the surface info and points QuickDraw at its port, with the origin shifted by x and y;
	 * setup and restore nest their own acquire and release inside this hold.
	 */
	private boolean beginDrawQD(Graphics g, int x, int y)
	{
		CarbonLock.acquire();
		fContext = 0;
		PenGraphics pg = (PenGraphics) MacSwingGraphics.getBaseGraphics(g);
		DrawingSurfaceInfo dsi = pg.getHost().getDrawingSurface().getDrawingSurfaceInfo();
		// Cleared first, so endDrawQD skips restore and unlock when no surface info exists.
		this.fDSI = null;
		if (dsi != null)
		{
			this.fDSI = dsi;
			this.fQD = pg;
			this.fDSI.lock();
			setup(x, y);
			return true;
		}
		return false;
	}
	
	/**
	 * Undoes beginDrawQD in reverse order: restores QuickDraw state, unlocks the surface info,
	 * then releases CarbonLock in finally, so the lock is released even if restore throws.
	 */
	private void endDrawQD()
	{
		try {
		if (this.fDSI != null)
		{
			restore();
			this.fDSI.unlock();
		}
	}
		finally {
			CarbonLock.release();
		}
	}

	/**
	 * Host-level fallbacks that setup and restore use when there is no surface info: one marks the
	 * host in use, the other marks it done.
	 */
	private void setup(GraphicsHost host)
	{
		host.markInUse();
	}
	
	private void restore(GraphicsHost host)
	{
		host.doneUsingIt();
	}

	private void setup(int x, int y)
	{
		try {
			CarbonLock.acquire();
	
			if (fDSI == null)
			{
				setup(fQD.getHost());
				return;
			}
			
			// Saves the current port in fSavePort, the pen's clip shape in fClipShape and the
			// QuickDraw clip in the lazily created fClipRgn; restore reads these back.
			QuickdrawFunctions.GetPort(fSavePort);
			PhysicalDrawingSurface surf = fDSI.getSurface();
			if (surf instanceof MacDrawingSurface)
				QuickdrawFunctions.SetPort(((MacDrawingSurface) surf).getPort());
			else
				System.out.println("Warning!  Using Quickdraw on an object which has no port! " + surf + " " + fDSI);
	
			fClipShape = fQD.getClip();
			if (fClipRgn == 0)
				fClipRgn = QuickdrawFunctions.NewRgn();
			QuickdrawFunctions.GetClip(fClipRgn);
	
			// Sets the QuickDraw origin so that local coordinates match the pen's translated
			// coordinates plus x and y. Example: translate (30, 40) with x = y = 0 gives origin
			// (-30, -40), so local point (0, 0) maps to pixel (30, 40).
			QuickdrawFunctions.SetOrigin((short) (-(fQD.getTranslateX() + x)), (short) (-(fQD.getTranslateY() + y)));
		
			RectStruct r = new RectStruct();
			// Clips QuickDraw to the pen's clip rectangle, with its coordinates cast to short.
			Rectangle clipRect = fQD.getClipRect();
			r.setLeft((short) clipRect.x);
			r.setTop((short) clipRect.y);
			r.setRight((short) (clipRect.x+clipRect.width));
			r.setBottom((short) (clipRect.y+clipRect.height));
			QuickdrawFunctions.ClipRect(r);
		}
		finally {
			CarbonLock.release();
		}
	}
	
	/**
	 * Reverses setup: sets the origin back to 0,0, the QuickDraw clip from fClipRgn and the pen
	 * clip from fClipShape, then restores the saved port.
	 */
	private void restore()
	{
		try {
			CarbonLock.acquire();
	
			if (fDSI == null)
			{
				restore(fQD.getHost());
				return;
			}
			
			QuickdrawFunctions.SetOrigin((short) 0, (short) 0);
			QuickdrawFunctions.SetClip(fClipRgn);
			fQD.setClip(fClipShape);
			QuickdrawFunctions.SetPort(fSavePort[0]);
		}
		finally {
			CarbonLock.release();
		}
	}

	/**
	 * A single saved slot each for port, clip region and clip shape, so only one QuickDraw session
	 * can be open at a time; a nested beginDrawQD would overwrite the state that restore needs.
	 */
	static int[] fSavePort = new int[] { 0 };
	static int fClipRgn;
	static Shape fClipShape;
	/**
	 * Scratch rect reused by drawScrollBar for the track area.
	 */
	RectStruct fOutBounds;

	/**
	 * Converts x, y, width and height to left, top, right and bottom. Each value is cast to short,
	 * so values outside -32768..32767 wrap; x 40000, for example, becomes -25536.
	 */
	RectStruct getRectStructFromRectangle(final Rectangle rect)
	{
		RectStruct r = new RectStruct();
		r.setLeft((short) rect.x);
		r.setTop((short) rect.y);
		r.setRight((short) (rect.x+rect.width));
		r.setBottom((short) (rect.y + rect.height));
		return r;
	}
	
	/**
	 * Same conversion, taking x, y, width and height as separate values.
	 */
	RectStruct getRectStructFromRectangleXYWH(int x, int y, int width, int height)
	{
		RectStruct r = new RectStruct();
		r.setLeft((short) x);
		r.setTop((short) y);
		r.setRight((short) (x+width));
		r.setBottom((short) (y + height));
		return r;
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so the constructor's
	 * synchronized expression needs no try.
	 */
	static Class classForName(String className)
	{
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
