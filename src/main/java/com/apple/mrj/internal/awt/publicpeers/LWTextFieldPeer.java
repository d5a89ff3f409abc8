/*
 * Backs an AWT TextField with a JTextFieldOrphan, which serves as both the Swing text component
 * and the orphan container. initialize runs inside the superclass constructor: it creates the
 * field with the target's text and columns, sizes it from the column count and applies the echo
 * character. A nonzero echo character installs a plain caret and turns cut and copy off, while
 * zero restores the drag-and-drop caret and cut and copy. The no-argument size queries measure the
 * current text; the column forms measure columns of the digit 9.
 */
package com.apple.mrj.internal.awt.publicpeers;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.TextField;
import java.awt.peer.TextFieldPeer;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public final class LWTextFieldPeer extends LWTextComponentPeer implements TextFieldPeer, ToolkitPeer
{
    JTextFieldOrphan fTextField;

    public LWTextFieldPeer(TextField target, VClipboard clipboard)
    {
        super(target, clipboard);
    }

    protected void initialize(Component target, VClipboard clipboard)
    {
        fTextField = new JTextFieldOrphan(((TextField)target).getText(), target, this, clipboard);
        fTextField.setColumns(((TextField)target).getColumns());
        // The size is set here first, and the superclass constructor then sets the bounds from the
        // AWT target.
        fTextField.setSize(this.getPreferredSize(fTextField.getColumns()));
        this.setEchoChar(((TextField)target).getEchoChar());
    }

    public JTextComponent getSwingTextComponent()
    {
        return (fTextField);
    }

    public JComponent getOrphanContainer()
    {
        return (fTextField);
    }

    public void setEchoChar(char c)
    {
        // Any echo character other than '\0' counts as masked input; '\0' means plain text.
        if (!(c == '\0'))
        {
            this.uninstallDnDCaret();
            fTextField.fSupportCutCopy = false;
        }
        else
        {
            this.installDnDCaret();
            fTextField.fSupportCutCopy = true;
        }
        fTextField.setEchoChar(c);
    }

    public Dimension getMinimumSize()
    {
        Font font = this.getFont();
        FontMetrics fm = this.getFontMetrics(font);
        int width = 0;
        // Sized to the current text: text width 50 and line height 14 give 60 by 20.
        width = fm.stringWidth(((TextField)fComponent).getText());
        width += kHorizontalMargin;
        int height = 0;
        height = fm.getHeight();
        height += kVerticalMargin;
        return new Dimension(width, height);
    }

    public Dimension getPreferredSize()
    {
        return (this.getMinimumSize());
    }

    public Dimension getMinimumSize(int columns)
    {
        Font f = this.getFont();
        FontMetrics fm = this.getFontMetrics(f);
        int width = 0;
        width = fm.charWidth('9') * columns;
        // With digit width 7 and 20 columns: 140 becomes 154, and the margin makes 164.
        width = width * 110 / 100;
        width += kHorizontalMargin;
        int height = 0;
        height = fm.getHeight();
        height += kVerticalMargin;
        return new Dimension(width, height);
    }

    public Dimension getPreferredSize(int columns)
    {
        // Preferred and minimum sizes are the same for a given column count.
        return (this.getMinimumSize(columns));
    }

    // older peer API equivalents
    public void setEchoCharacter(char c)
    {
        this.setEchoChar(c);
    }

    public Dimension preferredSize(int cols)
    {
        return (this.getPreferredSize(cols));
    }
    public Dimension minimumSize(int cols)
    {
        return (this.getMinimumSize(cols));
    }
}
