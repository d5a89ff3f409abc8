package com.apple.mrj.macos.toolbox;

import com.apple.mrj.jdirect.StringUtil;
import com.apple.mrj.macos.generated.CFBaseFunctions;
import com.apple.mrj.macos.generated.ControlFunctions;
import com.apple.mrj.macos.generated.ControlHandleOpaque;
import com.apple.mrj.macos.generated.PointStruct;
import com.apple.mrj.macos.generated.RectStruct;

/**
 * A Control Manager control, with the calls the peers make on it. The callers hold the Carbon
 * lock around every call.
 */
public class ControlRef
{
  /**
   * Fixed for the object's life. Every call below goes through this one wrapper.
   */
  private final ControlHandleOpaque fControl;

  public ControlRef(int control)
  {
    // The reference is taken as given. 0 is not rejected here.
    fControl = new ControlHandleOpaque(control);
  }

  public ControlHandleOpaque getControl()
  {
    return fControl;
  }

  /**
   * True when the control has all the feature bits of the mask (e.g. 4, kControlSupportsFocus);
   * false when the features cannot be read.
   */
  public boolean testFeature(int featureMask)
  {
    int[] features = new int[1];
    if (ControlFunctions.GetControlFeatures(fControl, features) != 0)
    {
      return false;
    }
    // Every bit of the mask must be set. Example: features 0x4 against mask 0x6 gives 0x4, not
    // 0x6, so false.
    return (features[0] & featureMask) == featureMask;
  }

  public void setVisibility(boolean visible, boolean doDraw)
  {
    // With doDraw false, the visibility changes without an immediate redraw.
    ControlFunctions.SetControlVisibility(fControl, visible, doDraw);
  }

  public void hilite(short part)
  {
    // Part 0 removes the highlighting, and 255 shows the control as inactive.
    ControlFunctions.HiliteControl(fControl, part);
  }

  /**
   * Sends a message to the control definition with a parameter block; returns its result.
   */
  public int sendMessage(short message, byte[] param)
  {
    return ControlFunctions.SendControlMessage(fControl, message, param);
  }

  /**
   * Sends a message to the control definition with an int parameter; returns its result.
   */
  public int sendMessage(short message, int param)
  {
    return ControlFunctions.SendControlMessage(fControl, message, param);
  }

  public int get32BitValue()
  {
    return ControlFunctions.GetControl32BitValue(fControl);
  }

  public void set32BitValue(int value)
  {
    ControlFunctions.SetControl32BitValue(fControl, value);
  }

  public void set32BitMinimum(int minimum)
  {
    ControlFunctions.SetControl32BitMinimum(fControl, minimum);
  }

  public int get32BitMaximum()
  {
    return ControlFunctions.GetControl32BitMaximum(fControl);
  }

  public void set32BitMaximum(int maximum)
  {
    ControlFunctions.SetControl32BitMaximum(fControl, maximum);
  }

  public void setViewSize(int viewSize)
  {
    ControlFunctions.SetControlViewSize(fControl, viewSize);
  }

  /**
   * Takes a short, so values outside -32768 to 32767 need set32BitValue.
   */
  public void setValue(short value)
  {
    ControlFunctions.SetControlValue(fControl, value);
  }

  /**
   * The part of the control at the point, in the control's port coordinates; 0 when none.
   */
  public short test(PointStruct pt)
  {
    return ControlFunctions.TestControl(fControl, pt);
  }

  /**
   * Sets the title through a CFString, which is released again before return.
   */
  public void setTitle(String title)
  {
    int cfTitle = StringUtil.toCFString(title);
    ControlFunctions.SetControlTitleWithCFString(fControl, cfTitle);
    // Released only after the set call, so the control gets a live string.
    CFBaseFunctions.CFRelease(cfTitle);
  }

  public void drawInCurrentPort()
  {
    // Draws into whatever port is current, so the caller sets the port first.
    ControlFunctions.Draw1Control(fControl);
  }

  /**
   * Fills bestRect with the control's preferred bounds and baseline[0] with its text baseline
   * offset.
   */
  public void getBestRect(RectStruct bestRect, short[] baseline)
  {
    ControlFunctions.GetBestControlRect(fControl, bestRect, baseline);
  }

  public void size(short width, short height)
  {
    // Width and height are shorts, so neither can exceed 32767.
    ControlFunctions.SizeControl(fControl, width, height);
  }

  public void move(short h, short v)
  {
    // h and v give the new top-left corner in the window's local coordinates.
    ControlFunctions.MoveControl(fControl, h, v);
  }

  /**
   * Tracks a click at the point with the control's default tracking (no action procedure);
   * returns the part the mouse was released in, 0 when none.
   */
  public short handleClick(PointStruct pt, short modifiers)
  {
    return ControlFunctions.HandleControlClick(fControl, pt, modifiers, 0);
  }

  /**
   * Returns the part the key acted on, 0 when none.
   */
  public short handleKey(short keyCode, short charCode, short modifiers)
  {
    return ControlFunctions.HandleControlKey(fControl, keyCode, charCode, modifiers);
  }

  public void enable()
  {
    ControlFunctions.EnableControl(fControl);
  }

  public void disable()
  {
    ControlFunctions.DisableControl(fControl);
  }

  public void activate()
  {
    // Activation is separate from enabling: a control can be active and still disabled.
    ControlFunctions.ActivateControl(fControl);
  }

  public void deactivate()
  {
    ControlFunctions.DeactivateControl(fControl);
  }

  public boolean isActive()
  {
    return ControlFunctions.IsControlActive(fControl);
  }

  /**
   * Disposes the control; the reference must not be used afterwards.
   */
  public void dispose()
  {
    ControlFunctions.DisposeControl(fControl);
  }
}
