package com.apple.mrj.swing;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Slider UI, with the Slider defaults of the look and feel.
 */
public class MacSliderUI extends BasicSliderUI
{
	public static ComponentUI createUI(JComponent c)
	{
		// c must be a JSlider; BasicSliderUI takes its slider in the constructor.
		return new MacSliderUI((JSlider) c);
	}

	public MacSliderUI(JSlider slider)
	{
		super(slider);
	}
}
