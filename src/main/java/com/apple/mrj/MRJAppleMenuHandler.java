package com.apple.mrj;

/**
 * Registers the application's handlers for the About and Preferences menu items and for the
 * open-application, open-documents, print-documents and quit Apple events; null unregisters. The
 * work is done in MRJPriv.
 */
public class MRJAppleMenuHandler {

	/**
	 * Only static methods, so the class is never instantiated.
	 */
	private MRJAppleMenuHandler() {}

	/**
	 * Each register call hands the handler straight to MRJPriv; a later call for the same event
	 * replaces or, with null, removes it there.
	 */
	public static void registerAboutHandler(MRJAboutHandler newAbout) {
		MRJPriv.registerAboutHandler(newAbout);
	}

	public static void registerOpenApplicationHandler(MRJOpenApplicationHandler handler) {
		MRJPriv.registerOpenApplicationHandler(handler);
	}

	public static void registerOpenDocumentHandler(MRJOpenDocumentHandler handler) {
		MRJPriv.registerOpenDocumentHandler(handler);
	}

	public static void registerPrintDocumentHandler(MRJPrintDocumentHandler handler) {
		MRJPriv.registerPrintDocumentHandler(handler);
	}

	public static void registerQuitHandler(MRJQuitHandler handler) {
		MRJPriv.registerQuitHandler(handler);
	}

	/**
	 * Registering here also enables the Preferences item.
	 */
	public static void registerPrefsHandler(MRJPrefsHandler handler) {
		MRJPriv.registerPrefsHandler(handler);
	}
}
