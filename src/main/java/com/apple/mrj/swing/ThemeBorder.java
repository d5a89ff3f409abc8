/*
 * Draws theme borders by passing a border type code, bounds and a state to
 * AbstractTheme.sAppearanceGraphics. The constructor stores the code and reads outset, inset and
 * opacity for it from theme metrics. paintBorder shrinks the drawn frame by that inset for edit
 * text and list box frames, while getBorderInsets reports fixed, cached insets that do not come
 * from the metrics. Separator, Placard and PaneSplitter also have shared instances created on
 * first request, and the public draw paints frames without a component, which are then never drawn
 * focused.
 */
package com.apple.mrj.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;
import javax.swing.text.JTextComponent;

public class ThemeBorder extends AbstractTheme
    implements Border, UIResource
{
    // Border Information Codes
    public static final int EditTextFrame = 0;

    public static final int ListBoxFrame = 1;

    public static final int PrimaryGroup = 2;

    public static final int SecondaryGroup = 3;

    public static final int FocusFrame = 4;

    /**
     * Separator, Placard and PaneSplitter are the codes with shared instances, returned by
     * separator(), placard() and paneSplitter().
     */
    public static final int Separator = -1;

    public static final int Placard = -2;

    public static final int PaneSplitter = -3;

    // ThemeBorder singletons
    static ThemeBorder sSeparator;
    static ThemeBorder sPlacard;
    static ThemeBorder sPaneSplitter;
    
    public static ThemeBorder separator()
    {
        // Each accessor builds its instance on the first call and returns that same object
        // afterwards.
        if (sSeparator == null)
            sSeparator = new ThemeBorder(Separator);
        return sSeparator;
    }

    public static ThemeBorder placard()
    {
        if (sPlacard == null)
            sPlacard = new ThemeBorder(Placard);
        return sPlacard;
    }

    public static ThemeBorder paneSplitter()
    {
        if (sPaneSplitter == null)
            sPaneSplitter = new ThemeBorder(PaneSplitter);
        return sPaneSplitter;
    }

    public ThemeBorder( int borderType )
    {
        fBorderType = borderType;
        getBorderMetrics(this);
    }

    /** Private methods */
    private static void getBorderMetrics( ThemeBorder border )
    {
        // These defaults apply to any code the switch does not name: no outset, no inset, opaque.
        // Placard and Separator keep them explicitly.
        int borderOutset = 0;
        int borderInset = 0;
        boolean isOpaque = true;
        switch (border.fBorderType)
        {
        case EditTextFrame:
            borderOutset = sAppearanceGraphics
                    .getThemeMetric( 5 );
            borderInset = sAppearanceGraphics
                    .getThemeMetric( 4 );
            isOpaque = false;
            break;
        case ListBoxFrame:
            borderOutset = sAppearanceGraphics
                    .getThemeMetric( 6 );
            // The list box inset is fixed at 3 rather than read from a metric.
            borderInset = 3;
            isOpaque = false;
            break;
        case PrimaryGroup:
            borderInset = sAppearanceGraphics
                    .getThemeMetric( 61 );
            break;
        case SecondaryGroup:
            borderInset = sAppearanceGraphics
                    .getThemeMetric( 62 );
            break;
        case FocusFrame:
            borderOutset = sAppearanceGraphics
                    .getThemeMetric( 7 );
            isOpaque = false;
            break;
        case Placard: // No metrics
        case Separator: // No metrics
            break;
        case PaneSplitter:
            borderInset = sAppearanceGraphics
                    .getThemeMetric( 29 );
            break;
        }
        border.fBorderOutset = borderOutset;
        border.fBorderInset = borderInset;
        border.fIsOpaque = isOpaque;
    }

    public static void repaintBorder( JComponent component )
    {
        Border border;
        border = component.getBorder();
        if (border == null)
        {
            Component parent;
            parent = component.getParent();
            // A component with no border of its own that sits in a JViewport falls back to the
            // viewport's parent and that parent's border, and the parent is then the component
            // repainted.
            if (parent instanceof JViewport)
            {
                component = (JComponent) parent.getParent();
                if (component != null)
                    border = component.getBorder();
            }
        }
        // If neither place has a border, nothing is repainted.
        if (border == null)
            return;
        int width;
        width = component.getWidth();
        int height;
        height = component.getHeight();
        Insets insets;
        insets = component.getInsets();
        // Only the four inset strips are repainted, not the interior: for a 100 by 50 component
        // with insets of 2, the strips are (0,0,100,2), (0,0,2,50), (0,48,100,2) and (98,0,2,50).
        component.repaint(0, 0, width, insets.top);
        component.repaint(0, 0, insets.left, height);
        component.repaint(0, height - insets.bottom, width,
                insets.bottom);
        component.repaint(width - insets.right, 0, insets.right,
                height);
    }

    /** Interface */
    /*
     * @see Border#paintBorder(java.awt.Component, java.awt.Graphics,
     *      int, int, int, int)
     *  
     */
    public void paintBorder( Component component, Graphics g, int x,
            int y, int width, int height )
    {
        int inset;
        inset = 0;
        // Only these two frame types are drawn inside their metric inset: for a list box frame
        // with inset 3 and bounds 0,0,100,40, the frame is drawn at 3,3 with size 94 by 34.
        if (fBorderType == EditTextFrame || fBorderType == ListBoxFrame)
        {
            inset = fBorderInset;
        }
        // An enabled component draws in state 1 and a disabled one in state 0, because this path
        // never passes pressed.
        draw( fBorderType, g, component, component.isEnabled(), false,
                x + inset, // left
                y + inset, // top
                width - 2 * inset, // width
                height - 2 * inset );
    }

    /*
     * @see Border#getBorderInsets(java.awt.Component)
     */
    public Insets getBorderInsets( Component arg0 )
    {
        // The insets are built once per border and reused for every component, whatever the
        // argument.
        if (fBorderInsets == null)
        {
            if (fBorderType == EditTextFrame)
            {
                int size = 5;
                fBorderInsets = new Insets(2, size, 2, size);
            }
            else if (fBorderType == ListBoxFrame)
            {
                int size = 5;
                fBorderInsets = new Insets(size, size, size, size);
            }
            else
            {
                fBorderInsets = new Insets(2, 2, 2, 2);
            }
        }
        return fBorderInsets;
    }

    /*
     * @see Border#isBorderOpaque()
     */
    public boolean isBorderOpaque()
    {
        return fIsOpaque;
    }

    /** Public API */
    /**
     * Public API to draw the border.
     */
    public void draw( java.awt.Graphics g, boolean isActive,
            boolean isPressed, int x, int y, int width, int height )
    {
        // Passing no component means isFocused receives null and returns false, so frames drawn
        // here never show focus.
        draw(fBorderType, g, null, isActive, isPressed, x, y, width,
                height );
    }

    // Primary drawing routine
    private void draw( int borderType, java.awt.Graphics g,
            java.awt.Component component, boolean isActive,
            boolean isPressed, int x, int y, int width, int height )
    {
        // Theme state: 0 inactive, 1 active, 2 pressed
        int state = 0;
        // Pressed counts only while active: active and pressed gives 2, active alone gives 1, and
        // any inactive call gives 0.
        if (isActive)
            state = isPressed ? 2 : 1;
        else
            state = 0;
        // Every case below draws from fInBounds, some after converting it with
        // getRectangleFromRectStruct, so the bounds go to setInBounds before the switch.
        setInBounds( x, y, width, height );
        switch (borderType)
        {
        case EditTextFrame:
            sAppearanceGraphics.drawEditTextFrame( component, g,
                    getRectangleFromRectStruct( fInBounds ),
                    isFocused( component ), state );
            break;
        case ListBoxFrame:
            sAppearanceGraphics.drawListBoxFrame( component, g,
                    getRectangleFromRectStruct( fInBounds ),
                    isFocused( component ), state );
            break;
        case PrimaryGroup:
            sAppearanceGraphics.drawPrimaryGroup( component, g,
                    fInBounds, state );
            break;
        case SecondaryGroup:
            sAppearanceGraphics.drawSecondaryGroup( component, g,
                    fInBounds, state );
            break;
        case FocusFrame:
            sAppearanceGraphics.drawFocusRect( component, g, fInBounds,
                    isFocused( component ) );
            break;
        case Placard:
            sAppearanceGraphics.drawPlacard( g, fInBounds, state );
            break;
        case PaneSplitter:
            sAppearanceGraphics.drawPaneSplitter( g,
                    getRectangleFromRectStruct( fInBounds ), state );
            break;
        case Separator:
            sAppearanceGraphics.drawSeparator( g, fInBounds, state );
            break;
        }
    }

    private boolean isFocused( Component component )
    {
        Component focusComponent = component;
        // For a scroll pane, the focus test moves to the view inside its viewport; a null viewport
        // leaves the scroll pane itself as the component tested.
        if (component instanceof JScrollPane)
        {
            JViewport viewport = ((JScrollPane) component)
                    .getViewport();
            if (viewport != null)
            {
                focusComponent = viewport.getView();
                // A text component inside a scroll pane is never drawn focused.
                if (focusComponent instanceof JTextComponent)
                {
                    return false;
                }
            }
        }
        else if (focusComponent instanceof JTextComponent)
        {
            if (!((JTextComponent) focusComponent).isEditable())
            {
                // A non-editable text component is never drawn focused.
                return false;
            }
        }
        // Other Components don't have this restriction.
        return (focusComponent != null
                && focusComponent instanceof JComponent && ((JComponent) focusComponent)
                .hasFocus());
    }

    short themeTextConstant( JComponent component )
    {
        // Returns -1 for every component.
        return -1;
    }

    // Data Members
    int fBorderOutset = 0;

    int fBorderInset = 0;

    boolean fIsOpaque = true;

    /**
     * One of the border codes above; it selects both the metrics read at construction and the
     * drawing call.
     */
    private int fBorderType;

    private Insets fBorderInsets = null;

}
