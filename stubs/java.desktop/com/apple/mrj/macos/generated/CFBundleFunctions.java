/*
 * Stand-in for the host's CoreFoundation: plain Java, no native code.
 */
package com.apple.mrj.macos.generated;

import java.io.File;

/**
 * CFBundle: the main bundle, the application's folder. The host's part of the start names that
 * folder with setMainBundle before the launcher runs.
 */
public final class CFBundleFunctions {

	private static int sMainBundle = 0;

	private CFBundleFunctions() {
	}

	/**
	 * Makes the folder at path the main bundle. Not a CoreFoundation call: the host's part of the
	 * start calls it.
	 */
	public static synchronized void setMainBundle(String path) {
		sMainBundle = CFBaseFunctions.createConstant(CFBaseFunctions.kBundleTypeID, new File(path).getAbsoluteFile());
	}

	/** The main bundle, not retained for the caller, or 0 if the host has named none. */
	public static synchronized int CFBundleGetMainBundle() {
		return sMainBundle;
	}

	/** A new URL of the bundle's folder. */
	public static int CFBundleCopyBundleURL(int bundle) {
		return CFURLFunctions.createFileURL(folder(bundle));
	}

	/**
	 * A new URL of the resource file resourceName, with the extension resourceType unless that is
	 * 0, in the subfolder subDirName (unless 0) of the bundle's Contents/Resources; 0 if there is
	 * no such file.
	 */
	public static int CFBundleCopyResourceURL(int bundle, int resourceName, int resourceType, int subDirName) {
		// Unlike CoreFoundation, this stub looks in no localization (.lproj) folder.
		File dir = new File(folder(bundle), "Contents/Resources");
		if (subDirName != 0)
			dir = new File(dir, (String) CFBaseFunctions.get(subDirName));
		String name = (String) CFBaseFunctions.get(resourceName);
		if (resourceType != 0)
			name = name + "." + CFBaseFunctions.get(resourceType);
		File file = new File(dir, name);
		return file.exists() ? CFURLFunctions.createFileURL(file) : 0;
	}

	private static File folder(int bundle) {
		return (File) CFBaseFunctions.get(bundle);
	}

}
