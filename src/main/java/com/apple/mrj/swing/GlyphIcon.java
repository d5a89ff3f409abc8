package com.apple.mrj.swing;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.plaf.UIResource;

/**
 * A menu mark drawn as one character in the Graphics' font, such as a check mark, centred in a
 * 16 by 16 box. A mark for selection is drawn only while its button is selected.
 */
public class GlyphIcon implements Icon, UIResource
{
	char fGlyph;
	boolean fOnlyWhenSelected;

	/**
	 * A mark by its Menu Manager glyph code; the codes below 0x20, such as the null glyph 0, draw
	 * nothing.
	 */
	public GlyphIcon(byte glyph)
	{
		// The & 0xFF keeps codes 0x80 to 0xFF positive: byte -1 gives char 0xFF, not 0xFFFF.
		this((char) (glyph & 0xFF), true);
	}

	public GlyphIcon(char glyph, boolean onlyWhenSelected)
	{
		fGlyph = glyph;
		fOnlyWhenSelected = onlyWhenSelected;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// Control codes draw nothing, whether or not the button is selected.
		if (fGlyph < 0x20)
			return;
		// A component that is not an AbstractButton never shows a selection-only mark.
		if (fOnlyWhenSelected && !((c instanceof AbstractButton) && ((AbstractButton) c).isSelected()))
			return;
		FontMetrics fm = g.getFontMetrics();
		int width = fm.charWidth(fGlyph);
		// This centres the span from ascent to descent. Ascent 12 and descent 4 put the baseline
		// at y + 12, and a char width of 10 starts at x + 3.
		g.drawString(String.valueOf(fGlyph), x + (getIconWidth() - width) / 2, y + (getIconHeight() + fm.getAscent() - fm.getDescent()) / 2);
	}

	public int getIconWidth() { return 16; }
	public int getIconHeight() { return 16; }
}
