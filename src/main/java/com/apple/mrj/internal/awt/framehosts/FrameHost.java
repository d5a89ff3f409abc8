/*
 * Contract between a frame peer and what holds it natively: life cycle through initialize, detach
 * and initiateDispose, window state, geometry, focus, and mapping frame positions to host
 * coordinates.
 */
package com.apple.mrj.internal.awt.framehosts;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;

public interface FrameHost
{
    public void initialize ();
    public void detach ();
    public void initiateDispose (Window pWindow);
    public Insets getInsets ();
    public boolean isVisible ();
    public int getWindowHeight ();
    public Dimension getMinimumContentSize ();

    public void toFront ();
    public void toBack ();
    public void setWindowTitle (String pTitle);

    public void showHide (boolean pShow);

    public void setBounds (int x, int y, int width, int height);
    public void setModified(boolean pModified);

    public boolean setResizable (boolean pResizable);

    public void setCollapsed (boolean pCollapsed);
    
    public void checkUpdate ();
    
    public void requestFocus ();
    public void nextFocus (boolean pDirection);
    
    public int getWindowID ();
    public Point getFrameOffsetInHost ();
    /**
     * Implementations may fill in and return the caller's xy instead of allocating a new point.
     */
    public Point getFrameGlobalPosition (Point xy);
    
    public Point getReconciledPositionForHost (Point xy);
}
