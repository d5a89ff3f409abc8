package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Native bindings to private text services calls, linked through the Carbon framework interface.
 */
public class TextServicesPrivFunctions extends Linker implements Carbon
{
  /**
   * Built once at class load; the private constructor allows no other instance.
   */
  private static Object linkage = new TextServicesPrivFunctions();
  /**
   * Empty: the Linker superclass binds the native method when the linkage field is initialized.
   */
  private TextServicesPrivFunctions()
  {
  }


  /**
   * Hands a raw key event to the current input method; a result of 0 means it took the key.
   */
  static public native int TSMProcessRawKeyEvent(int inEvent);
}
