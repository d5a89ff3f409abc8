package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to Carbon Folder Manager calls. short results are OSErr codes where 0
 * means no error.
 */
public class FolderFunctions extends Linker implements Carbon {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new FolderFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private FolderFunctions() { }

	/**
	 * The found folder is written into foundRef's backing bytes.
	 */
	public static short FSFindFolder(short vRefNum, int folderType, boolean createFolder, FSRefStruct foundRef) {
		// foundRef must not be null, because getArray() is called on it. With createFolder true, a
		// missing folder is created, so the call can change the disk.
		return FSFindFolder(vRefNum, folderType, createFolder, foundRef.getArray());
	}

	public static native short FSFindFolder(short vRefNum, int folderType, boolean createFolder, byte[] foundRef);

}
