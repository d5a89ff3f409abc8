/*
 * Drives the AWT robot by recording the wanted pointer position and button states in fields and
 * then calling native methods. mouseMove, mousePress and mouseRelease each set fMouseMoveAction
 * and the button-state fields before calling mouseEvent, which takes no arguments, so those fields
 * are the only input these methods hand it. Key presses are mapped from AWT to Mac key codes
 * before the native key call. Screen reads fill an int array through one native pixel routine. The
 * static block loads the awt library with privileges when the class is initialized.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.events.MacKeyboard;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.peer.RobotPeer;
import java.security.AccessController;

import sun.awt.MacGraphicsDevice;
import sun.security.action.LoadLibraryAction;

/**
*
* Implementation of RobotPeer
*/

public class VRobotPeer implements RobotPeer
{
	/**
	 * -1 marks a coordinate that mouseMove has not yet set.
	 */
	static final int					MOUSE_LOCATION_UNKNOWN = -1;
	
	static final int					BUTTON_STATE_UNKNOWN = 0;
	static final int					BUTTON_STATE_DOWN = 1;
	static final int					BUTTON_STATE_UP = 2;

	static final int					MODIFIER_PREVIOUSLY_UNKNOWN = 0;
	static final int					MODIFIER_PREVIOUSLY_UP = 1;
	static final int					MODIFIER_PREVIOUSLY_DOWN = 2;

	static
	{
		AccessController.doPrivileged(new LoadLibraryAction("awt"));
	}
	
	Robot							fRobot;
	MacGraphicsDevice				fGraphicsDevice;

	int								fMouseLastX = MOUSE_LOCATION_UNKNOWN;
	int								fMouseLastY = MOUSE_LOCATION_UNKNOWN;

	/**
	 * Each press or release resets all three: DOWN or UP for buttons in its mask, UNKNOWN for the
	 * others.
	 */
	int								fMouse1DesiredState = BUTTON_STATE_UNKNOWN;
	int								fMouse2DesiredState = BUTTON_STATE_UNKNOWN;
	int								fMouse3DesiredState = BUTTON_STATE_UNKNOWN;

	int								fMouse2KeyModifierState = MODIFIER_PREVIOUSLY_UNKNOWN;
	int								fMouse3KeyModifierState = MODIFIER_PREVIOUSLY_UNKNOWN;

	/**
	 * True when the pending mouseEvent is a move, false when it is a press or release.
	 */
	boolean							fMouseMoveAction;
	
	public VRobotPeer(Robot theRobot, MacGraphicsDevice theDevice)
	{
		fRobot = theRobot;
		fGraphicsDevice = theDevice;
	}

	// mouse methods

	public void								mouseMove(int x, int y)
	{
		fMouseLastX = x;
		fMouseLastY = y;
		fMouseMoveAction = true;
		mouseEvent();
	}

	public void								mousePress(int buttons)
	{
		// A button missing from the mask is set to UNKNOWN rather than kept, so
		// mousePress(BUTTON1_MASK) after a button-3 press leaves button 3 at UNKNOWN.
		if ((buttons & MouseEvent.BUTTON1_MASK) != 0)
			fMouse1DesiredState = BUTTON_STATE_DOWN;
		else
			fMouse1DesiredState = BUTTON_STATE_UNKNOWN;

		if ((buttons & MouseEvent.BUTTON2_MASK) != 0)
			fMouse2DesiredState = BUTTON_STATE_DOWN;
		else
			fMouse2DesiredState = BUTTON_STATE_UNKNOWN;

		if ((buttons & MouseEvent.BUTTON3_MASK) != 0)
			fMouse3DesiredState = BUTTON_STATE_DOWN;
		else
			fMouse3DesiredState = BUTTON_STATE_UNKNOWN;

		fMouseMoveAction = false;
		mouseEvent();
	}

	public void								mouseRelease(int buttons)
	{
		if ((buttons & MouseEvent.BUTTON1_MASK) != 0)
			fMouse1DesiredState = BUTTON_STATE_UP;
		else
			fMouse1DesiredState = BUTTON_STATE_UNKNOWN;

		if ((buttons & MouseEvent.BUTTON2_MASK) != 0)
			fMouse2DesiredState = BUTTON_STATE_UP;
		else
			fMouse2DesiredState = BUTTON_STATE_UNKNOWN;

		if ((buttons & MouseEvent.BUTTON3_MASK) != 0)
			fMouse3DesiredState = BUTTON_STATE_UP;
		else
			fMouse3DesiredState = BUTTON_STATE_UNKNOWN;

		fMouseMoveAction = false;
		mouseEvent();
}

	private native void						mouseEvent();

	/**
	 * mouseEvent carries no wheel, so the wheel is not moved.
	 */
	public void								mouseWheel(int wheelAmt)
	{
	}

	// key methods

	public void								keyPress(int keycode)
	{
		// awt2macKeycode turns the AWT virtual key code into the Mac key code that the native
		// keyEvent takes.
		keyEvent(MacKeyboard.awt2macKeycode(keycode), true);
	}

	public void								keyRelease(int keycode)
	{
		keyEvent(MacKeyboard.awt2macKeycode(keycode), false);
	}

	private native void						keyEvent(int keycode, boolean pressed);

	// screen capture

	public int								getRGBPixel(int x, int y)
	{
		// The 1x1 rectangle asks getScreenPixels for a single pixel, which is read back from
		// theData[0].
		int[] 	theData = new int[1];
								
		getScreenPixels(new Rectangle(x, y, 1, 1), theData);				
		return theData[0];
	}

	public int[]							getRGBPixels(Rectangle bounds)
	{
		// The array holds width*height ints, so a 10x4 rectangle gives 40 and a zero width or
		// height gives an empty array.
		int[]	theData = new int[bounds.width * bounds.height];

		getScreenPixels(bounds, theData);
		return theData;
	}

	private native void						getScreenPixels(Rectangle bounds, int[] data);
}
