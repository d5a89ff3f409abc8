/*
 * Binds print session, page format and print settings functions as static native methods, and
 * wraps the ones that take session, page-format, print-settings or string objects. Sessions, page
 * formats and print settings are created by the PMCreate natives, which take an int array. The
 * wrappers take these values as opaque objects, whose getPointer supplies the int. Rectangles and
 * resolutions travel as struct objects converted with getArray, and scalar results come back in
 * single-type arrays passed through the NonNullArray helpers. Unlike the file-dialog wrappers,
 * none of these maps a null object to 0, so any null object argument throws NullPointerException
 * before the native call.
 */
package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.jdirect.NonNullArray;
import com.apple.mrj.macos.frameworks.ApplicationServices;

/**
 * PMCoreFunctions
 * Calls to native functions
 */
public class PMCoreFunctions extends Linker implements ApplicationServices {


/**
 * Built once when the class initializes; the private constructor makes it the only instance.
 */
private static Object linkage = new PMCoreFunctions();
private PMCoreFunctions() {}

/**
 * The idle routine is passed and returned as a plain int; no wrapper converts it.
 */
public static native int NewPMIdleUPP(int userRoutine);
public static native void DisposePMIdleUPP(int userUPP);
/**
 * Not wrapped, so callers pass the getPointer value of whatever object they release themselves.
 */
public static native int PMRelease(int object);
public static native int PMCreateSession(int [] session);
public static native int PMCreatePageFormat(int [] pageFormat);
public static int PMSessionDefaultPageFormat(PMPrintSessionOpaque session, PMPageFormatOpaque pageFormat) {
    return PMSessionDefaultPageFormat(session.getPointer(), pageFormat.getPointer());
}
public static native int PMSessionDefaultPageFormat(int session, int pageFormat);
/**
 * changed goes through NonNullArray.assert_, the byte[] variant. The validate functions for page
 * formats and for print settings share this shape.
 */
public static int PMSessionValidatePageFormat(PMPrintSessionOpaque session, PMPageFormatOpaque pageFormat, byte [] changed) {
    return PMSessionValidatePageFormat(session.getPointer(), pageFormat.getPointer(), NonNullArray.assert_(changed));
}
public static native int PMSessionValidatePageFormat(int session, int pageFormat, byte [] changed);
public static native int PMCreatePrintSettings(int [] printSettings);
public static int PMSessionDefaultPrintSettings(PMPrintSessionOpaque session, PMPrintSettingsOpaque printSettings) {
    return PMSessionDefaultPrintSettings(session.getPointer(), printSettings.getPointer());
}
public static native int PMSessionDefaultPrintSettings(int session, int printSettings);
public static int PMSessionValidatePrintSettings(PMPrintSessionOpaque session, PMPrintSettingsOpaque printSettings, byte [] changed) {
    return PMSessionValidatePrintSettings(session.getPointer(), printSettings.getPointer(), NonNullArray.assert_(changed));
}
public static native int PMSessionValidatePrintSettings(int session, int printSettings, byte [] changed);
/**
 * Takes three inputs of different kinds: the session and the CFString context are both unwrapped
 * with getPointer, and graphicsContext is an int array passed through assert__4.
 */
public static int PMSessionGetGraphicsContext(PMPrintSessionOpaque session, CFStringRefOpaque context, int [] graphicsContext) {
    return PMSessionGetGraphicsContext(session.getPointer(), context.getPointer(), NonNullArray.assert__4(graphicsContext));
}
public static native int PMSessionGetGraphicsContext(int session, int context, int [] graphicsContext);
public static int PMCopyPageFormat(PMPageFormatOpaque source, PMPageFormatOpaque destination) {
    return PMCopyPageFormat(source.getPointer(), destination.getPointer());
}
public static native int PMCopyPageFormat(int source, int destination);
/**
 * The helper suffix follows the array's element type: assert__7 here for double[], assert__2 for
 * short[] in PMGetOrientation, assert__4 for int[], and assert_ for byte[].
 */
public static int PMGetScale(PMPageFormatOpaque pageFormat, double [] scale) {
    return PMGetScale(pageFormat.getPointer(), NonNullArray.assert__7(scale));
}
public static native int PMGetScale(int pageFormat, double [] scale);
/**
 * Each Get and Set rect wrapper passes the PMRectStruct bytes the same way, so whether the rect is
 * read or written depends only on which native function is called.
 */
public static int PMGetResolution(PMPageFormatOpaque pageFormat, PMResolutionStruct resolution) {
    return PMGetResolution(pageFormat.getPointer(), resolution.getArray());
}
public static native int PMGetResolution(int pageFormat, byte [] resolution);
public static int PMGetAdjustedPaperRect(PMPageFormatOpaque pageFormat, PMRectStruct rect) {
    return PMGetAdjustedPaperRect(pageFormat.getPointer(), rect.getArray());
}
public static native int PMGetAdjustedPaperRect(int pageFormat, byte [] rect);
public static int PMGetAdjustedPageRect(PMPageFormatOpaque pageFormat, PMRectStruct rect) {
    return PMGetAdjustedPageRect(pageFormat.getPointer(), rect.getArray());
}
public static native int PMGetAdjustedPageRect(int pageFormat, byte [] rect);
public static int PMGetUnadjustedPaperRect(PMPageFormatOpaque pageFormat, PMRectStruct rect) {
    return PMGetUnadjustedPaperRect(pageFormat.getPointer(), rect.getArray());
}
public static native int PMGetUnadjustedPaperRect(int pageFormat, byte [] rect);
public static int PMSetUnadjustedPaperRect(PMPageFormatOpaque pageFormat, PMRectStruct rect) {
    return PMSetUnadjustedPaperRect(pageFormat.getPointer(), rect.getArray());
}
public static native int PMSetUnadjustedPaperRect(int pageFormat, byte [] rect);
public static int PMGetUnadjustedPageRect(PMPageFormatOpaque pageFormat, PMRectStruct rect) {
    return PMGetUnadjustedPageRect(pageFormat.getPointer(), rect.getArray());
}
public static native int PMGetUnadjustedPageRect(int pageFormat, byte [] rect);
public static int PMSetAdjustedPageRect(PMPageFormatOpaque pageFormat, PMRectStruct rect) {
    return PMSetAdjustedPageRect(pageFormat.getPointer(), rect.getArray());
}
public static native int PMSetAdjustedPageRect(int pageFormat, byte [] rect);
public static int PMGetOrientation(PMPageFormatOpaque pageFormat, short [] orientation) {
    return PMGetOrientation(pageFormat.getPointer(), NonNullArray.assert__2(orientation));
}
public static native int PMGetOrientation(int pageFormat, short [] orientation);
public static int PMSetOrientation(PMPageFormatOpaque pageFormat, short orientation, boolean lock) {
    return PMSetOrientation(pageFormat.getPointer(), orientation, lock);
}
public static native int PMSetOrientation(int pageFormat, short orientation, boolean lock);
public static int PMGetCopies(PMPrintSettingsOpaque printSettings, int [] copies) {
    return PMGetCopies(printSettings.getPointer(), NonNullArray.assert__4(copies));
}
public static native int PMGetCopies(int printSettings, int [] copies);
public static int PMSetCopies(PMPrintSettingsOpaque printSettings, int copies, boolean lock) {
    return PMSetCopies(printSettings.getPointer(), copies, lock);
}
public static native int PMSetCopies(int printSettings, int copies, boolean lock);
public static int PMGetFirstPage(PMPrintSettingsOpaque printSettings, int [] firstPage) {
    return PMGetFirstPage(printSettings.getPointer(), NonNullArray.assert__4(firstPage));
}
public static native int PMGetFirstPage(int printSettings, int [] firstPage);
public static int PMGetLastPage(PMPrintSettingsOpaque printSettings, int [] lastPage) {
    return PMGetLastPage(printSettings.getPointer(), NonNullArray.assert__4(lastPage));
}
public static native int PMGetLastPage(int printSettings, int [] lastPage);
/**
 * firstPage and lastPage are forwarded without any range or order check; for example, 5 and 2
 * reach the native call exactly as given.
 */
public static int PMSetPageRange(PMPrintSettingsOpaque printSettings, int firstPage, int lastPage) {
    return PMSetPageRange(printSettings.getPointer(), firstPage, lastPage);
}
public static native int PMSetPageRange(int printSettings, int firstPage, int lastPage);
/**
 * The job name comes back as a raw int in jobName. PMSetJobNameCFString takes a CFStringRefOpaque,
 * so a value read here must be wrapped in that object or passed to the int overload before it can
 * be set again.
 */
public static int PMGetJobNameCFString(PMPrintSettingsOpaque printSettings, int [] jobName) {
    return PMGetJobNameCFString(printSettings.getPointer(), NonNullArray.assert__4(jobName));
}
public static native int PMGetJobNameCFString(int printSettings, int [] jobName);
public static int PMSetJobNameCFString(PMPrintSettingsOpaque printSettings, CFStringRefOpaque jobName) {
    return PMSetJobNameCFString(printSettings.getPointer(), jobName.getPointer());
}
public static native int PMSetJobNameCFString(int printSettings, int jobName);
}
