/*
 * Receives dialog events and, for the one selector it handles, sends the stored location to the
 * dialog. It then disposes that descriptor and clears the field, so the step happens at most once.
 */
package com.apple.mrj.macos.toolbox;

import com.apple.mrj.macos.generated.AEDataModelFunctions;
import com.apple.mrj.macos.generated.NavCBRecStruct;
import com.apple.mrj.macos.generated.NavEventInterface;
import com.apple.mrj.macos.generated.NavigationFunctions;

class NavEventAdapter implements NavEventInterface
{
  /**
   * May be null, in which case every event is ignored.
   */
  private AEDesc fInitialLocation;


  public NavEventAdapter(AEDesc initialLocation)
  {
    fInitialLocation = initialLocation;
  }

  /**
   * callBackParms is an address that NavCBRecStruct wraps to reach the dialog context.
   */
  public void NavEvent(int callBackSelector, int callBackParms, int callBackUserData)
  {
    if (fInitialLocation != null)
    {
      switch (callBackSelector)
      {
        case 2:
          // move the dialog to the initial location once, then drop it
          NavCBRecStruct callBackParmsPtr = new NavCBRecStruct(callBackParms);
          NavigationFunctions.NavCustomControl(callBackParmsPtr.getContext(), 8, fInitialLocation.getArray());
          AEDataModelFunctions.AEDisposeDesc(fInitialLocation);
          fInitialLocation = null;
          break;
      }
    }
  }
}
