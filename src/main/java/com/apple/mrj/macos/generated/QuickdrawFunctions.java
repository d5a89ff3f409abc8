/*
 * Exposes native drawing, region, point, rectangle, color and port routines as static methods,
 * most in two forms. One is a native overload that takes raw int handles and byte arrays. The
 * other is a thin wrapper that unwraps typed objects with getPointer(), getArray() or getValue()
 * and forwards to it. The only state is the linkage instance created at class load. Ordering and
 * ownership stay with the caller: pair each New... result with its Dispose... call, and open a
 * region before closing it into a handle.
 */
package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.ApplicationServices;

public class QuickdrawFunctions extends Linker implements ApplicationServices
{
  /**
   * Built once during class initialization, which runs before the first static method body
   * executes; building it runs the Linker superclass constructor.
   */
  private static Object linkage = new QuickdrawFunctions();
  /**
   * Private, so code outside this class cannot create further instances.
   */
  private QuickdrawFunctions()
  {
  }


  /**
   * Each New...UPP method here turns a routine given as an int into an int handle, and the
   * Dispose...UPP method of the same name takes that handle back.
   */
  static public native int NewDragGrayRgnUPP(int userRoutine);

  static public native int NewColorSearchUPP(int userRoutine);

  static public native int NewColorComplementUPP(int userRoutine);

  static public native void DisposeDragGrayRgnUPP(int userUPP);

  static public native void DisposeColorSearchUPP(int userUPP);

  static public native void DisposeColorComplementUPP(int userUPP);
  static public native int NewDeviceLoopDrawingUPP(int userRoutine);

  static public native void DisposeDeviceLoopDrawingUPP(int userUPP);
  static public native int NewRegionToRectsUPP(int userRoutine);

  static public native void DisposeRegionToRectsUPP(int userUPP);
  /**
   * Unwraps the region with getPointer() and the callback with getProc(), passes dir and userData
   * through, and returns the native status unchanged.
   */
  static public int QDRegionToRects(RgnHandleOpaque rgn, int dir, RegionToRectsClosureUPP proc, int userData)
  {
    return QDRegionToRects(rgn.getPointer(), dir, proc.getProc(), userData);
  }

  static public native int QDRegionToRects(int rgn, int dir, int proc, int userData);

  /**
   * The array overloads differ only in the element type of userData, so an array can be handed to
   * the native side instead of an int.
   */
  static public native int QDRegionToRects(int rgn, int dir, int proc, byte [ ] userData);

  static public native int QDRegionToRects(int rgn, int dir, int proc, short [ ] userData);

  static public native int QDRegionToRects(int rgn, int dir, int proc, char [ ] userData);

  static public native int QDRegionToRects(int rgn, int dir, int proc, int [ ] userData);

  static public native int QDRegionToRects(int rgn, int dir, int proc, long [ ] userData);

  static public native int QDRegionToRects(int rgn, int dir, int proc, float [ ] userData);

  static public native int QDRegionToRects(int rgn, int dir, int proc, double [ ] userData);
  /**
   * Unwraps the typed port and forwards to the native int overload; a null port throws before any
   * native call.
   */
  static public void SetPort(GrafPtrOpaque port)
  {
    SetPort(port.getPointer());
  }

  static public native void SetPort(int port);

  static public native void DisposeCTable(int cTable);

  /**
   * The result comes back through the array, as with temp in NavServices, so pass an array with at
   * least one element.
   */
  static public native void GetPort(int [ ] port);

  /**
   * Coordinates are 16-bit shorts, so wider values must be narrowed by the caller, e.g. (short)
   * 40000 becomes -25536.
   */
  static public native void SetOrigin(short h, short v);
  static public void SetClip(RgnHandleOpaque rgn)
  {
    SetClip(rgn.getPointer());
  }

  static public native void SetClip(int rgn);
  static public void GetClip(RgnHandleOpaque rgn)
  {
    GetClip(rgn.getPointer());
  }

  static public native void GetClip(int rgn);
  /**
   * RectStruct arguments are passed as their getArray() bytes throughout this class.
   */
  static public void ClipRect(RectStruct r)
  {
    ClipRect(r.getArray());
  }

  static public native void ClipRect(byte [ ] r);
  static public native void ObscureCursor();
  static public void GetPenState(PenStateStruct pnState)
  {
    GetPenState(pnState.getArray());
  }

  static public native void GetPenState(byte [ ] pnState);
  static public void SetPenState(PenStateStruct pnState)
  {
    SetPenState(pnState.getArray());
  }

  static public native void SetPenState(byte [ ] pnState);
  static public native void PenSize(short width, short height);

  static public native void PenMode(short mode);

  static public native void MoveTo(short h, short v);

  static public native void LineTo(short h, short v);
  /**
   * Writes the four edges into r's bytes; nothing here checks that left <= right or top <= bottom.
   */
  static public void SetRect(RectStruct r, short left, short top, short right, short bottom)
  {
    SetRect(r.getArray(), left, top, right, bottom);
  }

  static public native void SetRect(byte [ ] r, short left, short top, short right, short bottom);
  static public void OffsetRect(RectStruct r, short dh, short dv)
  {
    OffsetRect(r.getArray(), dh, dv);
  }

  static public native void OffsetRect(byte [ ] r, short dh, short dv);
  static public void FrameRect(RectStruct r)
  {
    FrameRect(r.getArray());
  }

  static public native void FrameRect(byte [ ] r);
  static public void EraseRect(RectStruct r)
  {
    EraseRect(r.getArray());
  }

  static public native void EraseRect(byte [ ] r);
  /**
   * Returns a new region as a raw int handle; release it with DisposeRgn when done.
   */
  static public native int NewRgn();

  static public native void OpenRgn();
  /**
   * In the native API this ends the region recording begun by OpenRgn and stores the outline into
   * dstRgn, so OpenRgn must come first.
   */
  static public void CloseRgn(RgnHandleOpaque dstRgn)
  {
    CloseRgn(dstRgn.getPointer());
  }

  static public native void CloseRgn(int dstRgn);
  static public void DisposeRgn(RgnHandleOpaque rgn)
  {
    DisposeRgn(rgn.getPointer());
  }

  static public native void DisposeRgn(int rgn);
  static public void CopyRgn(RgnHandleOpaque srcRgn, RgnHandleOpaque dstRgn)
  {
    CopyRgn(srcRgn.getPointer(), dstRgn.getPointer());
  }

  static public native void CopyRgn(int srcRgn, int dstRgn);
  static public void SetRectRgn(RgnHandleOpaque rgn, short left, short top, short right, short bottom)
  {
    SetRectRgn(rgn.getPointer(), left, top, right, bottom);
  }

  static public native void SetRectRgn(int rgn, short left, short top, short right, short bottom);
  static public void RectRgn(RgnHandleOpaque rgn, RectStruct r)
  {
    RectRgn(rgn.getPointer(), r.getArray());
  }

  static public native void RectRgn(int rgn, byte [ ] r);
  static public void OffsetRgn(RgnHandleOpaque rgn, short dh, short dv)
  {
    OffsetRgn(rgn.getPointer(), dh, dv);
  }

  static public native void OffsetRgn(int rgn, short dh, short dv);
  static public void InsetRgn(RgnHandleOpaque rgn, short dh, short dv)
  {
    InsetRgn(rgn.getPointer(), dh, dv);
  }

  static public native void InsetRgn(int rgn, short dh, short dv);
  /**
   * The set operations read srcRgnA and srcRgnB and write into dstRgn. All three are unwrapped
   * before the call, so a null argument throws NullPointerException here rather than reaching
   * native code.
   */
  static public void SectRgn(RgnHandleOpaque srcRgnA, RgnHandleOpaque srcRgnB, RgnHandleOpaque dstRgn)
  {
    SectRgn(srcRgnA.getPointer(), srcRgnB.getPointer(), dstRgn.getPointer());
  }

  static public native void SectRgn(int srcRgnA, int srcRgnB, int dstRgn);
  static public void UnionRgn(RgnHandleOpaque srcRgnA, RgnHandleOpaque srcRgnB, RgnHandleOpaque dstRgn)
  {
    UnionRgn(srcRgnA.getPointer(), srcRgnB.getPointer(), dstRgn.getPointer());
  }

  static public native void UnionRgn(int srcRgnA, int srcRgnB, int dstRgn);
  static public void DiffRgn(RgnHandleOpaque srcRgnA, RgnHandleOpaque srcRgnB, RgnHandleOpaque dstRgn)
  {
    DiffRgn(srcRgnA.getPointer(), srcRgnB.getPointer(), dstRgn.getPointer());
  }

  static public native void DiffRgn(int srcRgnA, int srcRgnB, int dstRgn);
  static public void XorRgn(RgnHandleOpaque srcRgnA, RgnHandleOpaque srcRgnB, RgnHandleOpaque dstRgn)
  {
    XorRgn(srcRgnA.getPointer(), srcRgnB.getPointer(), dstRgn.getPointer());
  }

  static public native void XorRgn(int srcRgnA, int srcRgnB, int dstRgn);
  static public boolean RectInRgn(RectStruct r, RgnHandleOpaque rgn)
  {
    return RectInRgn(r.getArray(), rgn.getPointer());
  }

  static public native boolean RectInRgn(byte [ ] r, int rgn);
  static public boolean EqualRgn(RgnHandleOpaque rgnA, RgnHandleOpaque rgnB)
  {
    return EqualRgn(rgnA.getPointer(), rgnB.getPointer());
  }

  static public native boolean EqualRgn(int rgnA, int rgnB);
  static public boolean EmptyRgn(RgnHandleOpaque rgn)
  {
    return EmptyRgn(rgn.getPointer());
  }

  static public native boolean EmptyRgn(int rgn);
  /**
   * srcBits and dstBits are byte arrays here; the overloads below take int pointers instead, such
   * as one from GetPortBitMapForCopyBits.
   */
  static public native void CopyBits(byte [ ] srcBits, byte [ ] dstBits, byte [ ] srcRect, byte [ ] dstRect, short mode, int maskRgn);
  /**
   * Unlike the other wrappers, maskRgn may be null and is then sent as 0, e.g. CopyBits(src, dst,
   * a, b, mode, null) passes 0. srcRect and dstRect must still be non-null.
   */
  static public void CopyBits(int srcBits, int dstBits, RectStruct srcRect, RectStruct dstRect, short mode, RgnHandleOpaque maskRgn)
  {
    CopyBits(srcBits, dstBits, srcRect.getArray(), dstRect.getArray(), mode, (maskRgn != null) ? maskRgn.getPointer() : 0);
  }

  static public native void CopyBits(int srcBits, int dstBits, byte [ ] srcRect, byte [ ] dstRect, short mode, int maskRgn);
  static public void SetPt(PointStruct pt, short h, short v)
  {
    SetPt(pt.getArray(), h, v);
  }

  static public native void SetPt(byte [ ] pt, short h, short v);
  static public void LocalToGlobal(PointStruct pt)
  {
    LocalToGlobal(pt.getArray());
  }

  static public native void LocalToGlobal(byte [ ] pt);
  /**
   * Points are compared through their packed getValue() ints, not their byte arrays.
   */
  static public boolean EqualPt(PointStruct ptA, PointStruct ptB)
  {
    return EqualPt(ptA.getValue(), ptB.getValue());
  }

  static public native boolean EqualPt(int ptA, int ptB);
  static public boolean PtInRect(PointStruct pt, RectStruct r)
  {
    return PtInRect(pt.getValue(), r.getArray());
  }

  static public native boolean PtInRect(int pt, byte [ ] r);
  static public void SubPt(PointStruct pt, PointStruct srcPt)
  {
    SubPt(pt.getValue(), srcPt.getArray());
  }

  static public native void SubPt(int pt, byte [ ] srcPt);
  /**
   * Has no typed wrapper: the point must already be packed into an int and the region given as a
   * raw handle.
   */
  static public native boolean PtInRgn(int pt, int rgn);

  static public native void DisposePixPat(int pp);
  /**
   * Colors travel as RGBColorStruct bytes; GetForeColor and GetBackColor fill such an array in
   * place.
   */
  static public void RGBForeColor(RGBColorStruct color)
  {
    RGBForeColor(color.getArray());
  }

  static public native void RGBForeColor(byte [ ] color);
  static public void RGBBackColor(RGBColorStruct color)
  {
    RGBBackColor(color.getArray());
  }

  static public native void RGBBackColor(byte [ ] color);
  static public void GetForeColor(RGBColorStruct color)
  {
    GetForeColor(color.getArray());
  }

  static public native void GetForeColor(byte [ ] color);
  static public native void GetBackColor(byte [ ] color);

  /**
   * In the native API this reports the status of the most recent drawing call, so read it right
   * after the call of interest.
   */
  static public native short QDError();
  static public native boolean IsValidPort(int port);

  static public native int GetPortPixMap(int port);

  static public native int GetPortBitMapForCopyBits(int port);
  static public int GetPortBounds(GrafPtrOpaque port, RectStruct bounds)
  {
    return GetPortBounds(port.getPointer(), bounds.getArray());
  }

  static public native int GetPortBounds(int port, byte [ ] bounds);
  static public int GetPortBackColor(GrafPtrOpaque port, RGBColorStruct backColor)
  {
    return GetPortBackColor(port.getPointer(), backColor.getArray());
  }

  static public native int GetPortBackColor(int port, byte [ ] backColor);

  /**
   * visRgn is a region handle the caller supplies, e.g. from NewRgn; the int result is passed back
   * unchanged.
   */
  static public native int GetPortVisibleRegion(int port, int visRgn);

  static public native int GetPortPenMode(int port);
  static public native int GetQDGlobalsThePort();
  static public int GetRegionBounds(RgnHandleOpaque rgn, RectStruct bounds)
  {
    return GetRegionBounds(rgn.getPointer(), bounds.getArray());
  }

  static public native int GetRegionBounds(int rgn, byte [ ] bounds);
  static public native boolean IsRegionRectangular(int rgn);

  /**
   * Goes with QDFlushPortBuffer, which takes the port and a region handle as ints.
   */
  static public native boolean QDIsPortBuffered(int port);

  static public native void QDFlushPortBuffer(int port, int rgn);

  static public native void LMGetHiliteRGB(byte [ ] hiliteRGBValue);
  static public void LMGetHiliteRGB(RGBColorStruct hiliteRGBValue)
  {
    LMGetHiliteRGB(hiliteRGBValue.getArray());
  }
}
