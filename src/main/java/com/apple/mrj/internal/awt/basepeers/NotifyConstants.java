/*
 * Codes for peer notify calls; MacCanvasPeer reacts to kResumed among them.
 */
package com.apple.mrj.internal.awt.basepeers;

public interface NotifyConstants {
	public static final int kDehighlighted = 0;
	public static final int kHighlighted = 1;
	public static final int kSuspended = 2;
	public static final int kResumed = 3;
}
