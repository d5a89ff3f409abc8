/*
 * Binds native routines as static methods that create and dispose int handles for two kinds of
 * routines, plus one that returns an int for a window given as an int.
 */
package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.Carbon;

public class WindowsPrivFunctions extends Linker implements Carbon
{
  private static Object linkage = new WindowsPrivFunctions();
  private WindowsPrivFunctions()
  {
  }


  static public native int NewSystemWindowEventHandlerUPP(int userRoutine);

  static public native void DisposeSystemWindowEventHandlerUPP(int userUPP);

  static public native int NewDragRgnDrawUPP(int userRoutine);

  static public native void DisposeDragRgnDrawUPP(int userUPP);

  static public native int GetNativeWindowFromWindowRef(int window);
}
