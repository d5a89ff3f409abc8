/*
 * Backs an AWT TextArea with a Swing ScrollableTextArea placed inside an LWScrollPane. The
 * superclass constructor calls initialize, which creates both objects and picks the scrollbar
 * policies from the AWT visibility setting, before the superclass copies font, colors and bounds.
 * Color setters forward to the scroll pane and its viewport so the area around the text matches.
 * The border is black only while the component is both enabled and editable and gray otherwise.
 * Size queries are computed from font metrics plus room for each scrollbar.
 */
package com.apple.mrj.internal.awt.publicpeers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.TextArea;
import java.awt.peer.TextAreaPeer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

public final class LWTextAreaPeer extends LWTextComponentPeer implements TextAreaPeer, ToolkitPeer
{
    /**
     * Space reserved for each shown scrollbar, and the basis of the 48-pixel floor, in
     * getPreferredSize.
     */
    private static final int kScrollDimension = 16;

    /**
     * Both fields are set by initialize while the superclass constructor is running, so they are
     * ready before this constructor body runs.
     */
    ScrollableTextArea fTextArea;
    LWScrollPane fContainer;

    public LWTextAreaPeer(TextArea textArea, VClipboard clipboard)
    {
        super(textArea, clipboard);
        // Runs after the superclass has created the text component and copied the AWT state into
        // it.
        installDnDCaret();
    }

    // copy the AWT text area foreground color to our text area and scrollpane viewport
    public void setForeground(Color c)
    {
        // The viewport gets the color first; the superclass then applies it to the text component.
        fContainer.getViewport().setForeground(c);
        super.setForeground(c);
    }

    // copy the AWT text area background color to our text area and scrollpane
    public void setBackground(Color c)
    {
        fContainer.setBackground(c);
        fContainer.getViewport().setBackground(c);
        super.setBackground(c);
    }

    // set the bounds, then grow the text area to at least the viewport's extent
    public void setBounds(int x, int y, int w, int h)
    {
        // After the base bounds change, the text area grows to the viewport extent but never
        // shrinks: extent 200 by 100 and area 150 by 300 give 200 by 300.
        super.setBounds(x, y, w, h);

        // ensure that the text area is not smaller than the visible viewport area
        Dimension extend = fContainer.getViewport().getExtentSize();

        int width = fTextArea.getWidth();
        int height = fTextArea.getHeight();
        if (extend.width > width)
            width = extend.width;
        if (extend.height > height)
            height = extend.height;
        fTextArea.setSize(width, height);
        // Both are revalidated so the scroll pane recomputes its scrollbars for the new text area
        // size.
        fContainer.revalidate();
        fTextArea.revalidate();
    }

    protected void initialize(Component target, VClipboard clipboard)
    {
        final TextArea textArea = (TextArea)target;
        fTextArea = new ScrollableTextArea(target, textArea.getText(), textArea.getRows(), textArea.getColumns(), clipboard);
        // Any unknown visibility value falls through to the no-scrollbar case.
        switch (textArea.getScrollbarVisibility())
        {
            case TextArea.SCROLLBARS_BOTH:
                fContainer = new LWScrollPane(this, textArea, fTextArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
                break;
            case TextArea.SCROLLBARS_HORIZONTAL_ONLY:
                fContainer = new LWScrollPane(this, textArea, fTextArea, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
                break;
            case TextArea.SCROLLBARS_VERTICAL_ONLY:
                fContainer = new LWScrollPane(this, textArea, fTextArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                break;
            default:
            case TextArea.SCROLLBARS_NONE:
                fContainer = new LWScrollPane(this, textArea, fTextArea, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                break;
        }
        // Starts with the enabled and editable border; setEditable and setEnabled switch it to
        // gray later.
        fContainer.setBorder(BorderFactory.createLineBorder(Color.black));
        fContainer.setBackground(Color.white);
        fContainer.setAutoscrolls(true);
        fTextArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    }

    public void setEditable(boolean b)
    {
        // Pairs the container's enabled state with the new editable flag; setEnabled below pairs
        // the new enabled flag with the text area's editable state.
        setEnabledEditableBorder(fContainer.isEnabled(), b);
        super.setEditable(b);
    }

    public void setEnabled(boolean b)
    {
        setEnabledEditableBorder(b, fTextArea.isEditable());
        super.setEnabled(b);
    }

    public void setEnabledEditableBorder(boolean enabled, boolean editable)
    {
        // If enabled and editable, display black border otherwise gray
        if (enabled && editable)
            fContainer.setBorder(BorderFactory.createLineBorder(Color.black));
        else
            fContainer.setBorder(BorderFactory.createLineBorder(Color.gray));
    }

    public JTextComponent getSwingTextComponent()
    {
        return (fTextArea);
    }

    /**
     * The superclass sizes, parents and paints this scroll pane, while getSwingTextComponent hands
     * back the text area inside it.
     */
    public JComponent getOrphanContainer()
    {
        return (fContainer);
    }

    public void insert(String text, int pos)
    {
        fTextArea.insert(text, pos);
    }

    public void replaceRange(String s, int start, int end)
    {
        fTextArea.replaceRange(s, start, end);
    }

    /**
     * Worked example with both scrollbars, digit width 7, line height 15, 10 columns and 3 rows:
     * width 70 becomes 77, height 45 is raised to 48, adding 16 to each gives 93 by 64, and the
     * margins make 103 by 70.
     */
    public Dimension getPreferredSize(int rows, int columns)
    {
        Font f = getFont();
        TextArea component = (TextArea)fComponent;
        int visibility = component.getScrollbarVisibility();
        boolean vertical = false;
        boolean horizontal = false;
        switch (visibility)
        {
            case TextArea.SCROLLBARS_BOTH:
                vertical = horizontal = true;
                break;
            case TextArea.SCROLLBARS_HORIZONTAL_ONLY:
                horizontal = true;
                break;
            case TextArea.SCROLLBARS_VERTICAL_ONLY:
                vertical = true;
                break;
        }
        FontMetrics fm = getFontMetrics(f);
        int width = fm.charWidth('9') * columns;
        int height = fm.getHeight() * rows;

        // compute an appropriate size
        width = width * 110 / 100;

        // leave room for the scrollbars
        if (horizontal)
            width = Math.max(width, kScrollDimension * 3);
        if (vertical)
            height = Math.max(height, kScrollDimension * 3);
        // Each shown scrollbar takes space along the other axis: a vertical bar adds width, a
        // horizontal bar adds height.
        if (vertical)
            width += kScrollDimension;
        if (horizontal)
            height += kScrollDimension;
        width += kHorizontalMargin;
        height += kVerticalMargin;

        return new Dimension(width, height);
    }

    public Dimension getMinimumSize(int rows, int columns)
    {
        // The minimum size is the same as the preferred size.
        return getPreferredSize(rows, columns);
    }

    public Dimension getMinimumSize()
    {
        // Always measures 10 rows and 60 columns, whatever the target's own row and column counts.
        return getPreferredSize(10, 60);
    }

    // older peer API equivalents
    public void insertText(String str, int pos)
    {
        fTextArea.insert(str, pos);
    }

    public void replaceText(String str, int start, int end)
    {
        fTextArea.replaceRange(str, start, end);
    }

    public Dimension preferredSize(int rows, int cols)
    {
        return getPreferredSize(rows, cols);
    }

    public Dimension minimumSize(int rows, int cols)
    {
        return getMinimumSize(rows, cols);
    }
}
