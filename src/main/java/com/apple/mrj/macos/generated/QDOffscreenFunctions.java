/*
 * Binds offscreen graphics-world functions as static natives and wraps only NewGWorld, whose
 * bounds, color table and device arrive as struct objects. The int returned by GetGWorldPixMap is
 * the same int form that LockPixels, UnlockPixels, GetPixBaseAddr and GetPixRowBytes accept.
 */
package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.jdirect.NonNullArray;
import com.apple.mrj.macos.frameworks.ApplicationServices;

/**
 * QDOffscreenFunctions
 * Calls to native functions
 */
public class QDOffscreenFunctions extends Linker implements ApplicationServices {


private static Object linkage = new QDOffscreenFunctions();
private QDOffscreenFunctions() {}

/**
 * bounds is dereferenced without a check, so a null bounds throws NullPointerException. A null
 * colorTable or device is sent as handle 0, and the gWorld result slot goes through assert__4.
 */
public static short NewGWorld(int [] gWorld, short pixelDepth, RectStruct bounds, ColorTableStruct colorTable, GDeviceStruct device, int flags) {
    return NewGWorld(NonNullArray.assert__4(gWorld), pixelDepth, bounds.getArray(), null == colorTable ? 0 : colorTable.getHandle(), null == device ? 0 : device.getHandle(), flags);
}
public static native short NewGWorld(int [] gWorld, short pixelDepth, byte [] bounds, int colorTable, int device, int flags);
/**
 * baseAddr may be an int or any primitive array, chosen at compile time by its static type. These
 * forms take raw bytes for bounds and an int pixelFormat where NewGWorld takes a short pixelDepth.
 */
public static native short NewGWorldFromPtr(int [] gWorld, int pixelFormat, byte [] bounds, int colorTable, int device, int flags, int baseAddr, int rowBytes);
public static native short NewGWorldFromPtr(int [] gWorld, int pixelFormat, byte [] bounds, int colorTable, int device, int flags, byte [] baseAddr, int rowBytes);
public static native short NewGWorldFromPtr(int [] gWorld, int pixelFormat, byte [] bounds, int colorTable, int device, int flags, short [] baseAddr, int rowBytes);
public static native short NewGWorldFromPtr(int [] gWorld, int pixelFormat, byte [] bounds, int colorTable, int device, int flags, char [] baseAddr, int rowBytes);
public static native short NewGWorldFromPtr(int [] gWorld, int pixelFormat, byte [] bounds, int colorTable, int device, int flags, int [] baseAddr, int rowBytes);
public static native short NewGWorldFromPtr(int [] gWorld, int pixelFormat, byte [] bounds, int colorTable, int device, int flags, long [] baseAddr, int rowBytes);
public static native short NewGWorldFromPtr(int [] gWorld, int pixelFormat, byte [] bounds, int colorTable, int device, int flags, float [] baseAddr, int rowBytes);
public static native short NewGWorldFromPtr(int [] gWorld, int pixelFormat, byte [] bounds, int colorTable, int device, int flags, double [] baseAddr, int rowBytes);
public static native boolean LockPixels(int pixMap);
public static native void UnlockPixels(int pixMap);
public static native void DisposeGWorld(int gWorld);
public static native int GetPixBaseAddr(int pixMap);
public static native int GetPixRowBytes(int pixMap);
public static native int GetGWorldPixMap(int offscreenGWorld);
}
