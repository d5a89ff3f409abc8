package com.apple.mrj;

import java.io.File;

/**
 * Called on the AWT event thread once for each file of a print-documents Apple event.
 * Registered with MRJAppleMenuHandler.registerPrintDocumentHandler.
 */
public interface MRJPrintDocumentHandler {

	/**
	 * One call per file; the handler is not told which files came together.
	 */
	public void handlePrintFile(File filename);
}
