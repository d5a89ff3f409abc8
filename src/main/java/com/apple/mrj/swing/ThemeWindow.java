/*
 * Paints themed borders for internal frames, sizes their insets and hit-tests their title-bar
 * parts, handing all drawing and geometry to sAppearanceGraphics. One instance per theme kind is
 * cached and shared by every frame of that kind, so each call first rebuilds the shared fInBounds,
 * fMetrics and fContentRect before calling the drawing service. The title rectangle comes back
 * through the WindowTitleDrawing callback wrapped by fDrawProc, or else from a region-1 query.
 * getRegionHit reads fBorderInsets directly, so getBorderInsets or paintBorder has to have run
 * first.
 */
package com.apple.mrj.swing;

import com.apple.mrj.macos.generated.PointStruct;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.generated.ThemeWindowMetricsStruct;
import com.apple.mrj.macos.generated.WindowTitleDrawingClosureUPP;
import com.apple.mrj.macos.generated.WindowTitleDrawingInterface;
import com.apple.mrj.macos.toolbox.DataPointer;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;

public class ThemeWindow extends AbstractTheme implements Border, WindowTitleDrawingInterface, UIResource
{
    /**
     * window() and dialog() both use kind 0, so they return the same cached instance; utility()
     * gets kind 8.
     */
    public static ThemeWindow window(){return getThemeWindow(0);}
    public static ThemeWindow utility(){return getThemeWindow(8);}
    public static ThemeWindow dialog(){return getThemeWindow(0);}

	/**
	 * Lazily filled cache with one instance per theme kind; an index outside 0 to 9 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static ThemeWindow[] themes = new ThemeWindow[10];

	/**
	 * The instance is created on the first request for an index, and that same object is returned
	 * on every later request.
	 */
	static ThemeWindow getThemeWindow(int index)
	{
		if(themes[index]==null)
			themes[index] = new ThemeWindow((short)index);
			
		return themes[index];
	}
	
	/**
	 * Shadow insets are 1 pixel on each side, with one extra pixel at the bottom for non-utility
	 * kinds; getBorderInsets adds them to the frame's insets.
	 */
	ThemeWindow(short windowThemeKind)
	{
		fThemeKind = windowThemeKind;
		
		// 8 is the utility window kind
		if(fThemeKind == 8)
			fShadowInsets = new Insets(1,1,1,1);
		else
			fShadowInsets = new Insets(1,1,2,1);
	}
	
	ThemeWindow()
	{
		this((short)0);
	}
	
    public boolean isBorderOpaque()
    {
        return false;
    }

	/**
	 * The component is cast to JInternalFrame, so this border can only be used on internal frames.
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		paintBorder((JInternalFrame)c, c, g, x, y, width, height);
	}
	
	void paintBorder(JInternalFrame f, Component c, Graphics g, int x, int y, int width, int height)
	{
		// Painting stops unless the UI implements ThemeWindowClient, which supplies the rollover
		// and pressed-widget state drawn below.
		ComponentUI ui = null;
		
		if (c instanceof JInternalFrame) 
			ui = ((JInternalFrame)c).getUI();
		else if (c instanceof JInternalFrame.JDesktopIcon)
			ui = ((JInternalFrame.JDesktopIcon)c).getUI();
		
		if (ui == null) return;
		if (!(ui instanceof ThemeWindowListener.ThemeWindowClient)) return;
		ThemeWindowListener.ThemeWindowClient client = (ThemeWindowListener.ThemeWindowClient)ui;
		
		boolean drawActive = f.isSelected();
		int attributes = setAttributes(f);

		if(fShadowInsets!=null)
			sAppearanceGraphics.drawWindowShadow(g, fThemeKind, f.isSelected(), x, y, width, height, fShadowInsets);
		
		if(fBorderInsets==null) getBorderInsets(c);
		
		// The frame is drawn inside the insets; for example a 300x200 border with insets 5, 22, 5,
		// 6 (left, top, right, bottom) gives a 290x172 rectangle at (x+5, y+22).
		setInBounds(x+fBorderInsets.left, y+fBorderInsets.top, width-(fBorderInsets.right+fBorderInsets.left), height-(fBorderInsets.top+fBorderInsets.bottom));

		setMetrics(f, c);
		
		// Cleared before drawWindowFrame, so only a WindowTitleDrawing callback made during this
		// draw can mark fTextRect valid; if no callback comes, region 1 is queried below.
		fTextRectValid = false;
		
		sAppearanceGraphics.drawWindowFrame(g, fThemeKind, fInBounds, drawActive?1:0, fMetrics, attributes, fDrawProc, drawActive?1:0);

		// During rollover every widget is drawn in the pressed state (6 in drawAllWidgets); a
		// widget the client reports as pressed is then drawn again on its own.
		if (client.getRolloverState())
			drawAllWidgets(g, f.isSelected(), true, attributes);
			
		// widget state 2 = pressed
		if (client.getWidgetState() == 2)
			drawOneWidget(g, 2, f.isSelected(), client.whichWidget(), attributes);

		Icon frameIcon = f.getFrameIcon();
		String title = f.getTitle();
		
		// The title area is handled only when there is an icon or a non-empty title.
		if ((frameIcon != null) || ((title != null) && (title.length() > 0)))
		{
			if (!fTextRectValid)
			{
				if (fContentRect == null) fContentRect = new RectStruct();
				// region 1 = title text
				sAppearanceGraphics.getWindowRegionBounds(fThemeKind, fInBounds, drawActive?1:0, fMetrics, attributes, (short)1, fContentRect);
				fTextRect.x = fContentRect.getLeft();
				fTextRect.y = Math.max(fContentRect.getTop(), 0);
				fTextRect.width = fContentRect.getRight() - fTextRect.x;
				fTextRect.height = fContentRect.getBottom() - fContentRect.getTop();
			}

			// The clip is saved and restored so the icon and text are cut to the title rectangle
			// without changing later painting.
			Shape clip = g.getClip();
			g.clipRect(fTextRect.x, fTextRect.y, fTextRect.width, fTextRect.height);

			if (frameIcon != null)
			{
				frameIcon.paintIcon(c, g, fTextRect.x, fTextRect.y);
				// The text starts to the right of the icon, so the rectangle is narrowed by the
				// icon's width.
				fTextRect.x += frameIcon.getIconWidth();
				fTextRect.width -= frameIcon.getIconWidth();
			}
			
			if (title != null)
			{
				Font oldFont = g.getFont();
				
				if(fThemeKind==8)
					g.setFont(UIManager.getFont("InternalFrame.paletteTitleFont"));
				else
					g.setFont(UIManager.getFont("InternalFrame.titleFont"));
					
				setThemeTextColor(f, g);
				FontMetrics fm = g.getFontMetrics();
				// The baseline sits leading+descent+1 above the rectangle's bottom; with y 4,
				// height 16, leading 0 and descent 3, it lands at 16.
				int yDraw = fTextRect.y + fTextRect.height - (fm.getLeading() + fm.getDescent() + 1);
				int xDraw = fTextRect.x;
				g.drawString(title, xDraw, yDraw);
				g.setFont(oldFont);
			}
			
			g.setClip(clip);
		}
	}
	
	/**
	 * Any windowModified value other than null or the Boolean.FALSE constant counts as modified.
	 */
	boolean isDirty(JInternalFrame f)
	{
		Object dirty = f.getClientProperty("windowModified");
		
		if(dirty==null || dirty==Boolean.FALSE)
			return false;
		else
			return true;
	}
	
	/**
	 * The insets are found by asking for the structure region of a 100x100 rectangle at the
	 * origin, and each side's overhang becomes an inset. For example, a region of (-1,-22) to
	 * (101,107) gives 1, 22, 1, 7 before the shadow is added. The same Insets object is changed
	 * and returned on every call.
	 */
	public Insets getBorderInsets(Component c)
	{
		if(fBorderInsets==null)
			fBorderInsets = new Insets(0,0,0,0);
		
		if(!(c instanceof JInternalFrame))
			return fBorderInsets;
		JInternalFrame f = (JInternalFrame)c;
		boolean drawActive = f.isSelected();
		int attributes = 0;

		// These are the same bits as setAttributes except the iconified (0x100) and resizable (1)
		// bits.
		if (f.isIconifiable()) attributes |= 0x40;
		if (f.isMaximizable()) attributes |= 0x18;
		if (f.isClosable()) attributes |= 0x20;
		if (isDirty(f)) attributes |= 0x200;

		String title = f.getTitle();
		if (((title != null) && !title.equals("")) || (f.getFrameIcon() != null))
			attributes |= 0x80;

		setInBounds(0,0,100,100);
		setMetrics(f, c);
		if (fContentRect == null)
			fContentRect = new RectStruct();
		sAppearanceGraphics.getWindowRegionBounds(fThemeKind, fInBounds, drawActive?1:0, fMetrics, attributes, kWindowStructureRgn, fContentRect);
			//fInBounds is a 100x100 rectangle, therefore the metrics of the window expressed as grafport coordinates, minus the insets, is simply the left, top, and right, bottom of the fContentRect
		fBorderInsets.left = -fContentRect.getLeft();
		fBorderInsets.top = -fContentRect.getTop();
		fBorderInsets.right = fContentRect.getRight() - 100;
		fBorderInsets.bottom = fContentRect.getBottom() - 100;
		
		if (fShadowInsets != null)
		{
			fBorderInsets.left += fShadowInsets.left;
			fBorderInsets.top += fShadowInsets.top;
			fBorderInsets.right += fShadowInsets.right;
			fBorderInsets.bottom += fShadowInsets.bottom;
		}
		
		return fBorderInsets;
	}
	
	static void drawGrowBox(Graphics g, int x, int y, boolean direction, boolean drawActive)
	{
		sAppearanceGraphics.drawWindowGrowBox(g, x, y, direction, drawActive?1:0);
	}
	
	/**
	 * Pressed always gives state 6; otherwise an active frame gets 1 and an inactive one gets 0.
	 */
	void drawAllWidgets(Graphics g, boolean drawActive, boolean pressed, int attributes)
	{
		int state = 0;
		if (pressed)
		{
			state = 6;
		} else {
			if (drawActive)
				state = 1;
		}
		sAppearanceGraphics.drawTitleBarWidgets(g, fThemeKind, fInBounds, state, fMetrics, attributes, drawActive?1:0);
	}

	void drawOneWidget(Graphics g, int state, boolean drawActive, short widget, int attributes)
	{
		sAppearanceGraphics.drawTitleBarWidget(g, fThemeKind, fInBounds, state, fMetrics, attributes, widget, drawActive?1:0);
	}

	/**
	 * Only the title-bar strip is repainted, and its height is the top border inset.
	 */
	void repaintWidgets(JInternalFrame frame, JComponent iframe, ThemeWindowListener.ThemeWindowClient ui)
	{
		if (frame.isSelected())
		{
			int width = iframe.getWidth();
			iframe.getHeight();
			if(fBorderInsets==null) getBorderInsets(iframe);
			frame.repaint(0,0,width,fBorderInsets.top);
		}
		else {
			/* Fixed title bar widget area for deactivated windows. */
			frame.repaint(3,0,fThemeKind==8?33:66,fBorderInsets.top);
		}
	}
	
	/**
	 * The service's return value is passed through unchanged.
	 */
	public boolean drawDesktop(Component c, Graphics g, int x, int y , int width , int height )
	{
		setInBounds(x, y, width, height);
		
		return sAppearanceGraphics.drawDesktop(g, fInBounds);
	}
											
	public boolean getRegionHit(Component c, int x, int y, short[] partCode)
	{
		return getRegionHit((JInternalFrame)c, c, x, y, partCode);
	}
	
	/**
	 * The point is narrowed to short. The frame rectangle is rebuilt from the component size minus
	 * fBorderInsets, so the insets must already be filled.
	 */
	public boolean getRegionHit(JInternalFrame f, Component c, int x, int y, short[] partCode)
	{
		boolean drawActive = f.isSelected();

		int attributes = setAttributes(f);
		
		if (fPoint == null) fPoint = new PointStruct();
		fPoint.setH((short)x);
		fPoint.setV((short)y);
		
		setInBounds(fBorderInsets.left, fBorderInsets.top, ((JComponent)c).getWidth() - (fBorderInsets.right+fBorderInsets.left), ((JComponent)c).getHeight() - (fBorderInsets.top+fBorderInsets.bottom));
		
		setMetrics(f, c);
		
		return sAppearanceGraphics.getWindowRegionHit(fThemeKind, fInBounds, drawActive?1:0, fMetrics, attributes, fPoint, partCode);
	}
	
	/**
	 * Returns 7 for a selected frame and 8 otherwise; the argument must be a JInternalFrame.
	 */
	short themeTextConstant(JComponent c)
	{
		if (((JInternalFrame)c).isSelected())
			return (short)7;
		else
			return (short)8;
	}
	
	public void setThemeTextColor(JComponent c, Graphics g)
	{
		c.getForeground();
		g.setColor(getThemeTextColor(c));
	}

	/**
	 * Builds the attribute bit mask passed to every frame, widget and hit-test call. Each frame
	 * property ORs in its own bit, and maximizable sets two bits at once (0x18).
	 */
	protected int setAttributes(JInternalFrame f)
	{
		int attributes = 0;

		if (f.isIcon())
			attributes |= 0x100;
		if (f.isIconifiable())
			attributes |= 0x40;
		if (f.isResizable())
			attributes |= 1;
		if (f.isMaximizable())
			attributes |= 0x18;
		if (f.isClosable())
			attributes |= 0x20;
		
		if (isDirty(f))
			attributes |= 0x200;

		String title = f.getTitle();
		if (((title != null) && !title.equals("")) || (f.getFrameIcon() != null))
			attributes |= 0x80;

		return attributes;
	}

	/**
	 * The metric size is set once, to 12, when the struct is created. The title width is the text
	 * width plus the icon width, and the height is the larger of the font ascent and the icon
	 * height; both are cut to short.
	 */
	protected void setMetrics(JInternalFrame f, Component c)
	{
		if (fMetrics == null)
		{
			fMetrics = new ThemeWindowMetricsStruct();
			fMetrics.setMetricSize((short)12);
		}
		
		String title = f.getTitle();
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(UIManager.getFont("InternalFrame.titleFont"));
		int height = fm.getAscent();
		int width = 0;
		
		if (title != null)
			width = SwingUtilities.computeStringWidth(fm, title);
			
		Icon frameIcon = f.getFrameIcon();
		if (frameIcon != null)
		{
			width += frameIcon.getIconWidth();
			height = Math.max(height, frameIcon.getIconHeight());
		}
		
		fMetrics.setTitleWidth((short)width);
		fMetrics.setTitleHeight((short)height);
	}
	
	/**
	 * Called through fDrawProc while drawWindowFrame runs; it records the title rectangle and
	 * marks it valid so paintBorder skips its own region query.
	 */
	public void WindowTitleDrawing ( int bounds, short depth, boolean colorDevice, int userData )
	{
		// Reads an 8-byte rectangle from the native address passed in bounds.
		RectStruct r = new RectStruct(new DataPointer(bounds,8),0);
		fTextRect.x = r.getLeft();
		fTextRect.y = r.getTop();
		fTextRect.width = r.getRight() - fTextRect.x;
		fTextRect.height = r.getBottom() - fTextRect.y;
		fTextRectValid = true;
	}
                    
	/**
	 * Region code for the whole window structure, used only to measure the insets.
	 */
	private static final short kWindowStructureRgn = 32;
        
	protected final short fThemeKind;
	protected Insets fBorderInsets;
	protected Insets fShadowInsets = null;
	/**
	 * Wraps this object as the title-drawing callback handed to drawWindowFrame.
	 */
	protected final WindowTitleDrawingClosureUPP fDrawProc = new WindowTitleDrawingClosureUPP(this);
	protected ThemeWindowMetricsStruct fMetrics;
	/**
	 * paintBorder moves x past the icon, so this is rebuilt on every paint, either by the callback
	 * or by the region query.
	 */
	Rectangle fTextRect = new Rectangle(0,0,0,0);
        protected PointStruct fPoint;
        protected RectStruct fContentRect;
        protected boolean fTextRectValid = false;
}
