package com.apple.buckyball.app;

/**
 * Told by a <code>CustomControl</code> when the toolbox has recalculated the control's region.
 */
public interface ControlRegionObserver {
    /**
     * Called after the recalculation, so the new region can be read here.
     */
    public void controlRegionChanged();
}
