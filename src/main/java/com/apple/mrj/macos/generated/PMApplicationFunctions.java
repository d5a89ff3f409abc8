package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.jdirect.NonNullArray;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to the Carbon printing calls that may show a dialog: the print and page
 * setup dialogs, sheets, and the document and page brackets. The opaque wrappers unwrap with
 * getPointer(), so a null argument throws NullPointerException in Java. Results typed int are
 * OSStatus codes where 0 means no error.
 */
public class PMApplicationFunctions extends Linker implements Carbon {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new PMApplicationFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private PMApplicationFunctions() { }

	/**
	 * Each UPP from NewPMSheetDoneUPP must be freed with DisposePMSheetDoneUPP.
	 */
	public static native int NewPMSheetDoneUPP(int userRoutine);

	/**
	 * Pass only a value from NewPMSheetDoneUPP, and only once; PMSheetDoneClosureUPP.dispose keeps
	 * to this by zeroing its field.
	 */
	public static native void DisposePMSheetDoneUPP(int userUPP);

	/**
	 * BeginDocument and EndDocument bracket the job, and each BeginPage and EndPage pair goes
	 * between them.
	 */
	public static int PMSessionBeginDocument(PMPrintSessionOpaque printSession, PMPrintSettingsOpaque printSettings, PMPageFormatOpaque pageFormat) {
		return PMSessionBeginDocument(printSession.getPointer(), printSettings.getPointer(), pageFormat.getPointer());
	}

	public static native int PMSessionBeginDocument(int printSession, int printSettings, int pageFormat);

	public static int PMSessionEndDocument(PMPrintSessionOpaque printSession) {
		return PMSessionEndDocument(printSession.getPointer());
	}

	public static native int PMSessionEndDocument(int printSession);

	/**
	 * pageFrame is passed as its raw bytes.
	 */
	public static int PMSessionBeginPage(PMPrintSessionOpaque printSession, PMPageFormatOpaque pageFormat, PMRectStruct pageFrame) {
		// getArray() hands over pageFrame's 32 backing bytes as they stand, so set every field
		// first.
		return PMSessionBeginPage(printSession.getPointer(), pageFormat.getPointer(), pageFrame.getArray());
	}

	public static native int PMSessionBeginPage(int printSession, int pageFormat, byte[] pageFrame);

	public static int PMSessionEndPage(PMPrintSessionOpaque printSession) {
		return PMSessionEndPage(printSession.getPointer());
	}

	public static native int PMSessionEndPage(int printSession);

	/**
	 * accepted is checked by NonNullArray because it is the out-parameter: its first byte is 1
	 * when the user accepted the dialog.
	 */
	public static int PMSessionPageSetupDialog(PMPrintSessionOpaque printSession, PMPageFormatOpaque pageFormat, byte[] accepted) {
		return PMSessionPageSetupDialog(printSession.getPointer(), pageFormat.getPointer(), NonNullArray.assert_(accepted));
	}

	public static native int PMSessionPageSetupDialog(int printSession, int pageFormat, byte[] accepted);

	/**
	 * accepted is the same one-byte out-parameter as in PMSessionPageSetupDialog, so it needs a
	 * length of 1 or more.
	 */
	public static int PMSessionPrintDialog(PMPrintSessionOpaque printSession, PMPrintSettingsOpaque printSettings, PMPageFormatOpaque constPageFormat, byte[] accepted) {
		return PMSessionPrintDialog(printSession.getPointer(), printSettings.getPointer(), constPageFormat.getPointer(), NonNullArray.assert_(accepted));
	}

	public static native int PMSessionPrintDialog(int printSession, int printSettings, int constPageFormat, byte[] accepted);

	/**
	 * The closure is passed as its native proc pointer.
	 */
	public static int PMSessionUseSheets(PMPrintSessionOpaque printSession, WindowPtrOpaque documentWindow, PMSheetDoneClosureUPP sheetDoneProc) {
		// The toolbox keeps this proc pointer for the sheet, so sheetDoneProc must not be disposed
		// until PMSheetDone has been called.
		return PMSessionUseSheets(printSession.getPointer(), documentWindow.getPointer(), sheetDoneProc.getProc());
	}

	public static native int PMSessionUseSheets(int printSession, int documentWindow, int sheetDoneProc);

}
