package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to Carbon text services calls. Documents cross as raw int pointers; the
 * TSMDocumentIDOpaque wrappers unwrap with getPointer(), so a null document throws
 * NullPointerException in Java. short results are OSErr codes, where 0 means no error.
 */
public class TextServiceFunctions extends Linker implements Carbon {
	/**
	 * Creating this one Linker instance when the class initializes binds the native methods below
	 * to Carbon. The field keeps that instance reachable.
	 */
	private static Object linkage = new TextServiceFunctions();

	/**
	 * This is private so that the linkage instance is the only instance.
	 */
	private TextServiceFunctions() { }

	/**
	 * supportedInterfaceTypes holds numOfInterface service types. idocID[0] receives the new
	 * document, which must later be freed with DeleteTSMDocument.
	 */
	public static native short NewTSMDocument(short numOfInterface, int[] supportedInterfaceTypes, int[] idocID, int refcon);

	/**
	 * Once the document is deleted, its pointer is stale. The same wrapper must not go to the
	 * activate, fix or input window calls.
	 */
	public static short DeleteTSMDocument(TSMDocumentIDOpaque idocID) {
		return DeleteTSMDocument(idocID.getPointer());
	}

	public static native short DeleteTSMDocument(int idocID);

	/**
	 * The active document is the one the input method sends text to. Deactivate it before another
	 * document is activated.
	 */
	public static short ActivateTSMDocument(TSMDocumentIDOpaque idocID) {
		return ActivateTSMDocument(idocID.getPointer());
	}

	public static native short ActivateTSMDocument(int idocID);

	public static short DeactivateTSMDocument(TSMDocumentIDOpaque idocID) {
		return DeactivateTSMDocument(idocID.getPointer());
	}

	public static native short DeactivateTSMDocument(int idocID);

	/**
	 * Confirms any text still pending in the inline input area, so it is not lost when focus or
	 * the document changes.
	 */
	public static short FixTSMDocument(TSMDocumentIDOpaque idocID) {
		return FixTSMDocument(idocID.getPointer());
	}

	public static native short FixTSMDocument(int idocID);

	/**
	 * useWindow true sends typed text through the floating input window instead of inline.
	 */
	public static short UseInputWindow(TSMDocumentIDOpaque idocID, boolean useWindow) {
		return UseInputWindow(idocID.getPointer(), useWindow);
	}

	/**
	 * The int overload takes the raw pointer. 0 is not rejected in Java.
	 */
	public static native short UseInputWindow(int idocID, boolean useWindow);

}
