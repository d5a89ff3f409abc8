package com.apple.mrj.swing;

import com.apple.mrj.macos.generated.ThemeButtonDrawInfoStruct;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

/**
 * A theme button of one kind (push button, check box, radio button, bevel button, disclosure
 * triangle and so on), drawn by the appearance graphics in the state of the component it paints:
 * as a border around a button, or as an icon (check boxes, radio buttons, tree arrows).
 */
public class ThemeButton extends AbstractTheme implements Border, Icon, UIResource
{
	// Theme button kinds; a kind is also the index of its shared instance
	static final short kThemePushButton = 0;
	static final short kThemeCheckBox = 1;
	static final short kThemeRadioButton = 2;
	static final short kThemeBevelButton = 3;
	static final short kThemeDisclosureButton = 6;
	static final short kThemeListHeaderButton = 10;

	static ThemeButton[] sButtons = new ThemeButton[16];
	static ThemeButton sTreeExpanded;
	static ThemeButton sTreeCollapsed;

	/**
	 * Shared instance of the kind, created on first call.
	 */
	public static ThemeButton getThemeButton(int kind)
	{
		// kind must lie in 0 to 15, the size of sButtons. Each kind's shared instance reads its
		// selection, with value -1.
		if (sButtons[kind] == null)
			sButtons[kind] = new ThemeButton((short) kind, -1);
		return sButtons[kind];
	}

	public static ThemeButton pushButton() { return getThemeButton(kThemePushButton); }
	public static ThemeButton toggleButton() { return getThemeButton(kThemeBevelButton); }
	public static ThemeButton radioButton() { return getThemeButton(kThemeRadioButton); }
	public static ThemeButton checkBox() { return getThemeButton(kThemeCheckBox); }
	public static ThemeButton listHeaderButton() { return getThemeButton(kThemeListHeaderButton); }

	/**
	 * The disclosure triangle of an expanded or a collapsed tree node.
	 */
	public static ThemeButton getTreeArrowIcon(boolean expanded)
	{
		if (expanded)
		{
			// Kept apart from sButtons because their value is fixed: they draw the same triangle
			// whatever the selection.
			if (sTreeExpanded == null)
				sTreeExpanded = new ThemeButton(kThemeDisclosureButton, 1);	// kThemeDisclosureDown
			return sTreeExpanded;
		}
		if (sTreeCollapsed == null)
			sTreeCollapsed = new ThemeButton(kThemeDisclosureButton, 0);	// kThemeDisclosureRight
		return sTreeCollapsed;
	}

	/**
	 * The value is fixed, or -1 to take it from the button's selection. The icon size comes from
	 * the theme metrics, read once here.
	 */
	ThemeButton(short kind, int value)
	{
		fKind = kind;
		fValue = value;
		// Other kinds keep an icon size of 0, so only check boxes, radio buttons and disclosure
		// triangles are sized as icons.
		switch (kind)
		{
		case kThemeCheckBox:
			fIconWidth = fIconHeight = sAppearanceGraphics.getThemeMetric(2);		// check box height
			break;
		case kThemeRadioButton:
			fIconWidth = fIconHeight = sAppearanceGraphics.getThemeMetric(3);		// radio button height
			break;
		case kThemeDisclosureButton:
			fIconHeight = sAppearanceGraphics.getThemeMetric(25);					// disclosure triangle height
			fIconWidth = sAppearanceGraphics.getThemeMetric(26);					// disclosure triangle width
			break;
		}
	}

	/**
	 * State 0 inactive (disabled), 1 active, 2 pressed; value 1 for a selected button; the default
	 * button and the focused button get their adornments.
	 */
	void setDrawInfo(Component c)
	{
		int state = c.isEnabled() ? 1 : 0;
		short value = (short) fValue;
		short adornment = 0;
		if (c instanceof AbstractButton)
		{
			ButtonModel model = ((AbstractButton) c).getModel();
			// A press counts only while armed, so a button held with the mouse dragged off it
			// draws as active, not pressed.
			if (state == 1 && model.isArmed() && model.isPressed())
				state = 2;
			if (fValue < 0)
				value = (short) (model.isSelected() ? 1 : 0);
			// The bits combine: a focused default button gets adornment 5.
			if ((c instanceof JButton) && ((JButton) c).isDefaultButton())
				adornment |= 1;		// kThemeAdornmentDefault
			if (((AbstractButton) c).hasFocus())
				adornment |= 4;		// kThemeAdornmentFocus
		}
		else if (fValue < 0)
			value = 0;
		fInfo.setState(state);
		fInfo.setValueField(value);
		fInfo.setAdornment(adornment);
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		// The draw info belongs to the shared instance, so each paint refills it before drawing.
		setDrawInfo(c);
		setInBounds(x, y, width, height);
		sAppearanceGraphics.drawButton(g, fInBounds, fKind, fInfo, null, null, null, 0);
	}

	/**
	 * Fixed insets, the same for every kind and component.
	 */
	public Insets getBorderInsets(Component c)
	{
		// A new Insets each call, so a caller may change it freely.
		return new Insets(2, 2, 2, 2);
	}

	public boolean isBorderOpaque()
	{
		return false;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		setDrawInfo(c);
		if (fKind == kThemeDisclosureButton)
		{
			// The triangle is drawn from x, y and its icon size, without the bounds rect the other
			// kinds use.
			sAppearanceGraphics.drawArrow(g, x, y, fIconWidth, fIconHeight, fKind, fInfo, null, null, null, 0);
		}
		else
		{
			setInBounds(x, y, fIconWidth, fIconHeight);
			sAppearanceGraphics.drawButton(g, fInBounds, fKind, fInfo, null, null, null, 0);
		}
	}

	public int getIconWidth() { return fIconWidth; }
	public int getIconHeight() { return fIconHeight; }

	short themeTextConstant(JComponent c)
	{
		return -1;
	}

	final short fKind;
	final int fValue;
	int fIconWidth = 0;
	int fIconHeight = 0;
	ThemeButtonDrawInfoStruct fInfo = new ThemeButtonDrawInfoStruct();
}
