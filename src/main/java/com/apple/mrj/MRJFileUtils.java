package com.apple.mrj;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * File, folder, URL and bundle-resource utilities: a file's type and creator, the special folders,
 * opening a URL and finding a resource of the main bundle. The work is done in MRJPriv.
 */
public class MRJFileUtils {

	/** The folder type of the temporary items folder, 'temp'. */
	public static final MRJOSType kTemporaryFolderType = new MRJOSType("temp");

	/** The folder type of the chewable items folder, 'flnt'. */
	public static final MRJOSType kChewableItemsFolderType = new MRJOSType("flnt");

	/**
	 * Only static methods, so the class is never instantiated.
	 */
	private MRJFileUtils() {}

	/**
	 * Reports failure by its boolean result, while the type and creator methods are declared to
	 * throw IOException.
	 */
	public static boolean setFileLastModified(File fileName, long lastModified) {
		return MRJPriv.setFileLastModified(fileName, lastModified);
	}

	/**
	 * Sets a default type and creator, not those of any one file; see setDefaultFileCreator.
	 */
	public static void setDefaultFileType(MRJOSType type) {
		MRJPriv.setDefaultFileType(type);
	}

	public static void setDefaultFileCreator(MRJOSType creator) {
		MRJPriv.setDefaultFileCreator(creator);
	}

	/**
	 * Sets both codes in one call rather than two separate calls.
	 */
	public static final void setFileTypeAndCreator(File file, MRJOSType type, MRJOSType creator) throws IOException {
		MRJPriv.setFileTypeAndCreator(file, type, creator);
	}

	public static final void setFileType(File file, MRJOSType type) throws IOException {
		MRJPriv.setFileType(file, type);
	}

	public static final void setFileCreator(File file, MRJOSType creator) throws IOException {
		MRJPriv.setFileCreator(file, creator);
	}

	public static final MRJOSType getFileType(File file) throws IOException {
		return MRJPriv.getFileType(file);
	}

	public static final MRJOSType getFileCreator(File file) throws IOException {
		return MRJPriv.getFileCreator(file);
	}

	/**
	 * The shorter forms leave the domain, and whether to create a missing folder, to MRJPriv.
	 */
	public static File findFolder(MRJOSType type) throws FileNotFoundException {
		return MRJPriv.findFolder(type);
	}

	public static File findFolder(short domain, MRJOSType type) throws FileNotFoundException {
		return MRJPriv.findFolder(domain, type);
	}

	public static File findFolder(short domain, MRJOSType type, boolean createFolder) throws FileNotFoundException {
		return MRJPriv.findFolder(domain, type, createFolder);
	}

	public static File findApplication(MRJOSType creator) throws FileNotFoundException {
		return MRJPriv.findApplication(creator);
	}

	public static void openURL(String urlS) throws IOException {
		MRJPriv.openURL(urlS);
	}

	/**
	 * Finds a resource of the main bundle by its type and name.
	 */
	public static File getBundleResource(String type, String resName) throws FileNotFoundException {
		return MRJPriv.getBundleResource(type, resName);
	}
}
