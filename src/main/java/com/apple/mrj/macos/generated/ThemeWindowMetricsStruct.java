package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of theme window metrics, 0x0C (12) bytes: the metric size at 0, the title
 * height at 2 and the title width at 4, then the popup tab fields. The setters write into this
 * copy, not into native memory.
 */
public class ThemeWindowMetricsStruct extends ByteArrayStruct {

	public ThemeWindowMetricsStruct() {
		super(sizeOfThemeWindowMetrics);
	}

	public final void setMetricSize(short value) {
		setShortAt(0x00, value);
	}

	public final void setTitleHeight(short value) {
		setShortAt(0x02, value);
	}

	public final void setTitleWidth(short value) {
		setShortAt(0x04, value);
	}

	/**
	 * 0x0C = 12. Three shorts fill bytes 0 to 5, and the popup tab fields in 6 to 11 have no
	 * setters here.
	 */
	public final static int sizeOfThemeWindowMetrics = 0x0C;

}
