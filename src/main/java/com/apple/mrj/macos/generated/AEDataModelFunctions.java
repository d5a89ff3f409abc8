/*
 * Binds Apple Event descriptor, list and event-parameter routines to static Java methods; the C
 * prototype of each routine is quoted above its native declarations. Each native returns the
 * routine's OSErr as a short. Descriptors, lists and events travel as byte arrays, and scalar
 * outputs travel as int arrays. Overloads for byte, short, char, int, long, float and double
 * buffers let callers pass typed data directly. Java wrappers accept AEDescStruct,
 * AEDescListStruct or AppleEventStruct, take each one's getArray(), pass int-array outputs through
 * NonNullArray.assert__4, and delegate to the matching byte-array native.
 */
package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.jdirect.NonNullArray;
import com.apple.mrj.macos.frameworks.ApplicationServices;

/**
 * Every binding here is static, so callers never need an instance; the Linker superclass and the
 * ApplicationServices interface are the only ties to the rest of the binding layer.
 */
public class AEDataModelFunctions extends Linker implements ApplicationServices {

	/**
	 * Class initialization builds this one instance, which runs the Linker constructor before any
	 * static method here can run. No code in this class reads the field after that.
	 */
	private static Object linkage = new AEDataModelFunctions();

	/**
	 * Private, so the instance held in linkage is the only one that can exist.
	 */
	private AEDataModelFunctions() {
	}

	// pascal UniversalProcPtr NewAECoercePtrUPP(
	// AECoercePtrProcPtr userRoutine)
	public static native int NewAECoercePtrUPP(
			int arg0);

	// pascal void DisposeAECoercePtrUPP(
	// UniversalProcPtr userUPP)
	public static native void DisposeAECoercePtrUPP(
			int arg0);

	// pascal OSErr AEInstallCoercionHandler(
	// DescType fromType,
	// DescType toType,
	// UniversalProcPtr handler,
	// SInt32 handlerRefcon,
	// Boolean fromTypeIsDesc,
	// Boolean isSysHandler)
	public static native short AEInstallCoercionHandler(
			int arg0,
			int arg1,
			int arg2,
			int arg3,
			boolean arg4,
			boolean arg5);

	// pascal OSErr AECoerceDesc(
	// const AEDesc * theAEDesc,
	// DescType toType,
	// AEDesc * result)
	public static native short AECoerceDesc(
			byte[] arg0,
			int arg1,
			byte[] arg2);

	/**
	 * Both descriptors are unwrapped to their arrays, with the source first and the result second,
	 * matching the order in the C prototype; toType is passed through unchanged.
	 */
	public static short AECoerceDesc(
			AEDescStruct arg0,
			int arg1,
			AEDescStruct arg2) {
		return AECoerceDesc(
			arg0.getArray(),
			arg1,
			arg2.getArray());
	}

	// pascal OSErr AECreateDesc(
	// DescType typeCode,
	// const void * dataPtr,
	// Size dataSize,
	// AEDesc * result)
	public static native short AECreateDesc(
			int arg0,
			int arg1,
			int arg2,
			byte[] arg3);

	/**
	 * The typed-buffer overloads differ only in their second parameter. Java picks one from that
	 * argument's static type, so a bare null there does not compile: it matches every array
	 * overload equally. The size argument is forwarded unchanged, and no overload derives it from
	 * the array's length.
	 */
	public static native short AECreateDesc(
			int arg0,
			byte[] arg1,
			int arg2,
			byte[] arg3);

	public static native short AECreateDesc(
			int arg0,
			short[] arg1,
			int arg2,
			byte[] arg3);

	public static native short AECreateDesc(
			int arg0,
			char[] arg1,
			int arg2,
			byte[] arg3);

	public static native short AECreateDesc(
			int arg0,
			int[] arg1,
			int arg2,
			byte[] arg3);

	public static native short AECreateDesc(
			int arg0,
			long[] arg1,
			int arg2,
			byte[] arg3);

	public static native short AECreateDesc(
			int arg0,
			float[] arg1,
			int arg2,
			byte[] arg3);

	public static native short AECreateDesc(
			int arg0,
			double[] arg1,
			int arg2,
			byte[] arg3);

	/**
	 * Uses the overload whose data pointer is a plain int rather than an array, and supplies the
	 * struct's array as the result descriptor.
	 */
	public static short AECreateDesc(
			int arg0,
			int arg1,
			int arg2,
			AEDescStruct arg3) {
		return AECreateDesc(
			arg0,
			arg1,
			arg2,
			arg3.getArray());
	}

	/**
	 * Chooses the byte-array data overload and unwraps only the result struct; the data array goes
	 * to the native as it is.
	 */
	public static short AECreateDesc(
			int arg0,
			byte[] arg1,
			int arg2,
			AEDescStruct arg3) {
		return AECreateDesc(
			arg0,
			arg1,
			arg2,
			arg3.getArray());
	}

	// pascal OSErr AEDisposeDesc( AEDesc * theAEDesc)
	public static native short AEDisposeDesc(
			byte[] arg0);

	public static short AEDisposeDesc(
			AEDescStruct arg0) {
		// The descriptor's array is what the native receives, so the struct must already hold a
		// descriptor created by one of the calls above.
		return AEDisposeDesc(
			arg0.getArray());
	}

	// pascal OSErr AECountItems(
	// const AEDescList * theAEDescList,
	// SInt32 * theCount)
	public static native short AECountItems(
			byte[] arg0,
			int[] arg1);

	public static short AECountItems(
			AEDescListStruct arg0,
			int[] arg1) {
		// The count output goes through NonNullArray.assert__4 before the native call, as every
		// int-array output does in these wrappers; the list itself is unwrapped with getArray().
		return AECountItems(
			arg0.getArray(),
			NonNullArray.assert__4(arg1));
	}

	// pascal OSErr AEGetNthDesc(
	// const AEDescList * theAEDescList,
	// SInt32 index,
	// DescType desiredType,
	// AEKeyword * theAEKeyword,
	// AEDesc * result)
	public static native short AEGetNthDesc(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			byte[] arg4);

	public static short AEGetNthDesc(
			AEDescListStruct arg0,
			int arg1,
			int arg2,
			int[] arg3,
			AEDescStruct arg4) {
		// The index is forwarded untouched, so its range is whatever the native routine accepts.
		// The keyword output goes through assert__4, while the result descriptor is unwrapped like
		// the list.
		return AEGetNthDesc(
			arg0.getArray(),
			arg1,
			arg2,
			NonNullArray.assert__4(arg3),
			arg4.getArray());
	}

	// pascal OSErr AESizeOfNthItem(
	// const AEDescList * theAEDescList,
	// SInt32 index,
	// DescType * typeCode,
	// Size * dataSize)
	public static native short AESizeOfNthItem(
			byte[] arg0,
			int arg1,
			int[] arg2,
			int[] arg3);

	public static short AESizeOfNthItem(
			AEDescListStruct arg0,
			int arg1,
			int[] arg2,
			int[] arg3) {
		// Both outputs, type code and data size, go through assert__4; only the list is unwrapped.
		return AESizeOfNthItem(
			arg0.getArray(),
			arg1,
			NonNullArray.assert__4(arg2),
			NonNullArray.assert__4(arg3));
	}

	// pascal OSErr AEPutParamPtr(
	// AppleEvent * theAppleEvent,
	// AEKeyword theAEKeyword,
	// DescType typeCode,
	// const void * dataPtr,
	// Size dataSize)
	public static native short AEPutParamPtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int arg3,
			int arg4);

	public static short AEPutParamPtr(
			AppleEventStruct arg0,
			int arg1,
			int arg2,
			byte[] arg3,
			int arg4) {
		// Only the event is unwrapped. The data is a byte array, so this call resolves to the
		// byte-array native declared below, not to the int-address form above it.
		return AEPutParamPtr(
			arg0.getArray(),
			arg1,
			arg2,
			arg3,
			arg4);
	}

	/**
	 * Typed-buffer forms for an event already held as a byte array; the size argument is again
	 * forwarded as given.
	 */
	public static native short AEPutParamPtr(
			byte[] arg0,
			int arg1,
			int arg2,
			byte[] arg3,
			int arg4);

	public static native short AEPutParamPtr(
			byte[] arg0,
			int arg1,
			int arg2,
			short[] arg3,
			int arg4);

	public static native short AEPutParamPtr(
			byte[] arg0,
			int arg1,
			int arg2,
			char[] arg3,
			int arg4);

	public static native short AEPutParamPtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			int arg4);

	public static native short AEPutParamPtr(
			byte[] arg0,
			int arg1,
			int arg2,
			long[] arg3,
			int arg4);

	public static native short AEPutParamPtr(
			byte[] arg0,
			int arg1,
			int arg2,
			float[] arg3,
			int arg4);

	public static native short AEPutParamPtr(
			byte[] arg0,
			int arg1,
			int arg2,
			double[] arg3,
			int arg4);

	// pascal OSErr AEGetParamPtr(
	// const AppleEvent * theAppleEvent,
	// AEKeyword theAEKeyword,
	// DescType desiredType,
	// DescType * typeCode,
	// void * dataPtr,
	// Size maximumSize,
	// Size * actualSize)
	public static native short AEGetParamPtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			int arg4,
			int arg5,
			int[] arg6);

	public static short AEGetParamPtr(
			AppleEventStruct arg0,
			int arg1,
			int arg2,
			int[] arg3,
			byte[] arg4,
			int arg5,
			int[] arg6) {
		// Positions follow the C prototype: arg3 receives the actual type, arg4 is the buffer,
		// arg5 the maximum size and arg6 the actual size. Only the two int-array outputs go
		// through assert__4; the buffer does not. A wrapper exists for byte buffers alone, so
		// other buffer types need the event's raw array.
		return AEGetParamPtr(
			arg0.getArray(),
			arg1,
			arg2,
			NonNullArray.assert__4(arg3),
			arg4,
			arg5,
			NonNullArray.assert__4(arg6));
	}

	/**
	 * Typed-buffer forms that the struct wrapper above does not cover.
	 */
	public static native short AEGetParamPtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			byte[] arg4,
			int arg5,
			int[] arg6);

	public static native short AEGetParamPtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			short[] arg4,
			int arg5,
			int[] arg6);

	public static native short AEGetParamPtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			char[] arg4,
			int arg5,
			int[] arg6);

	public static native short AEGetParamPtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			int[] arg4,
			int arg5,
			int[] arg6);

	public static native short AEGetParamPtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			long[] arg4,
			int arg5,
			int[] arg6);

	public static native short AEGetParamPtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			float[] arg4,
			int arg5,
			int[] arg6);

	public static native short AEGetParamPtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			double[] arg4,
			int arg5,
			int[] arg6);

	// pascal OSErr AEGetParamDesc(
	// const AppleEvent * theAppleEvent,
	// AEKeyword theAEKeyword,
	// DescType desiredType,
	// AEDesc * result)
	public static native short AEGetParamDesc(
			byte[] arg0,
			int arg1,
			int arg2,
			byte[] arg3);

	public static short AEGetParamDesc(
			AppleEventStruct arg0,
			int arg1,
			int arg2,
			AEDescStruct arg3) {
		// Same shape as AECoerceDesc's wrapper: the event and the result descriptor are unwrapped,
		// and the keyword and desired type pass through.
		return AEGetParamDesc(
			arg0.getArray(),
			arg1,
			arg2,
			arg3.getArray());
	}

	// pascal OSErr AESizeOfParam(
	// const AppleEvent * theAppleEvent,
	// AEKeyword theAEKeyword,
	// DescType * typeCode,
	// Size * dataSize)
	public static native short AESizeOfParam(
			byte[] arg0,
			int arg1,
			int[] arg2,
			int[] arg3);

	public static short AESizeOfParam(
			AppleEventStruct arg0,
			int arg1,
			int[] arg2,
			int[] arg3) {
		// Mirrors AESizeOfNthItem, but it looks up a keyword in an event instead of an index in a
		// list.
		return AESizeOfParam(
			arg0.getArray(),
			arg1,
			NonNullArray.assert__4(arg2),
			NonNullArray.assert__4(arg3));
	}

	// pascal OSErr AEGetAttributePtr(
	// const AppleEvent * theAppleEvent,
	// AEKeyword theAEKeyword,
	// DescType desiredType,
	// DescType * typeCode,
	// void * dataPtr,
	// Size maximumSize,
	// Size * actualSize)
	public static native short AEGetAttributePtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			int arg4,
			int arg5,
			int[] arg6);

	public static short AEGetAttributePtr(
			AppleEventStruct arg0,
			int arg1,
			int arg2,
			int[] arg3,
			byte[] arg4,
			int arg5,
			int[] arg6) {
		// Same parameter mapping and output handling as the AEGetParamPtr wrapper; only the native
		// routine it reaches differs.
		return AEGetAttributePtr(
			arg0.getArray(),
			arg1,
			arg2,
			NonNullArray.assert__4(arg3),
			arg4,
			arg5,
			NonNullArray.assert__4(arg6));
	}

	public static native short AEGetAttributePtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			byte[] arg4,
			int arg5,
			int[] arg6);

	public static native short AEGetAttributePtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			short[] arg4,
			int arg5,
			int[] arg6);

	public static native short AEGetAttributePtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			char[] arg4,
			int arg5,
			int[] arg6);

	public static native short AEGetAttributePtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			int[] arg4,
			int arg5,
			int[] arg6);

	public static native short AEGetAttributePtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			long[] arg4,
			int arg5,
			int[] arg6);

	public static native short AEGetAttributePtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			float[] arg4,
			int arg5,
			int[] arg6);

	public static native short AEGetAttributePtr(
			byte[] arg0,
			int arg1,
			int arg2,
			int[] arg3,
			double[] arg4,
			int arg5,
			int[] arg6);

	// pascal OSErr AESizeOfAttribute(
	// const AppleEvent * theAppleEvent,
	// AEKeyword theAEKeyword,
	// DescType * typeCode,
	// Size * dataSize)
	public static native short AESizeOfAttribute(
			byte[] arg0,
			int arg1,
			int[] arg2,
			int[] arg3);

	public static short AESizeOfAttribute(
			AppleEventStruct arg0,
			int arg1,
			int[] arg2,
			int[] arg3) {
		// Like AESizeOfParam, but it reads an attribute rather than a parameter.
		return AESizeOfAttribute(
			arg0.getArray(),
			arg1,
			NonNullArray.assert__4(arg2),
			NonNullArray.assert__4(arg3));
	}

	// pascal OSErr AEGetDescData(
	// const AEDesc * theAEDesc,
	// void * dataPtr,
	// Size maximumSize)
	public static native short AEGetDescData(
			byte[] arg0,
			int arg1,
			int arg2);

	public static short AEGetDescData(
			AEDescStruct arg0,
			byte[] arg1,
			int arg2) {
		// Calls the byte-array overload declared just below; the maximum size is forwarded, not
		// taken from the array's length.
		return AEGetDescData(
			arg0.getArray(),
			arg1,
			arg2);
	}

	public static native short AEGetDescData(
			byte[] arg0,
			byte[] arg1,
			int arg2);

	public static native short AEGetDescData(
			byte[] arg0,
			short[] arg1,
			int arg2);

	public static native short AEGetDescData(
			byte[] arg0,
			char[] arg1,
			int arg2);

	public static native short AEGetDescData(
			byte[] arg0,
			int[] arg1,
			int arg2);

	public static native short AEGetDescData(
			byte[] arg0,
			long[] arg1,
			int arg2);

	public static native short AEGetDescData(
			byte[] arg0,
			float[] arg1,
			int arg2);

	public static native short AEGetDescData(
			byte[] arg0,
			double[] arg1,
			int arg2);

	// pascal AEEventHandlerUPP NewAEEventHandlerUPP(
	// AEEventHandlerProcPtr userRoutine)
	public static native int NewAEEventHandlerUPP(
			int arg0);

	// pascal void DisposeAEEventHandlerUPP(
	// AEEventHandlerUPP userUPP)
	public static native void DisposeAEEventHandlerUPP(
			int arg0);

	// pascal OSErr AESuspendTheCurrentEvent(
	// const AppleEvent * theAppleEvent)
	public static native short AESuspendTheCurrentEvent(
			byte[] arg0);

	public static short AESuspendTheCurrentEvent(
			AppleEventStruct arg0) {
		// Only the event's array is passed on.
		return AESuspendTheCurrentEvent(
			arg0.getArray());
	}

	// pascal OSErr AEResumeTheCurrentEvent(
	// const AppleEvent * theAppleEvent,
	// const AppleEvent * reply,
	// AEEventHandlerUPP dispatcher,
	// SInt32 handlerRefcon)
	public static native short AEResumeTheCurrentEvent(
			byte[] arg0,
			byte[] arg1,
			int arg2,
			int arg3);

	public static short AEResumeTheCurrentEvent(
			AppleEventStruct arg0,
			AppleEventStruct arg1,
			int arg2,
			int arg3) {
		// Both events are unwrapped in prototype order. The dispatcher is an int handle, of the
		// kind NewAEEventHandlerUPP returns, and the refcon is passed through.
		return AEResumeTheCurrentEvent(
			arg0.getArray(),
			arg1.getArray(),
			arg2,
			arg3);
	}

}
