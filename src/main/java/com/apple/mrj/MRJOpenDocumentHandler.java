package com.apple.mrj;

import java.io.File;

/**
 * Called on the AWT event thread once for each file of an open-documents Apple event.
 * Registered with MRJAppleMenuHandler.registerOpenDocumentHandler.
 */
public interface MRJOpenDocumentHandler {

	/**
	 * One call per file; the handler is not told which files came together.
	 */
	public void handleOpenFile(File filename);
}
